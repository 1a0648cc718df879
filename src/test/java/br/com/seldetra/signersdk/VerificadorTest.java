/*
 * Tests co-signing, hash-only and detached signatures, memory verification in each input format,
 * extracting the signed document, and signatures that carry their own chain and CRL. Before each
 * test, a fresh Pki, a binary memory signer over its key store and a one-line document in the
 * temporary folder are prepared. Most checks sign with that signer and then verify with the Pki's
 * verifier. The numbers asserted are the return codes and per-signer statuses for each case.
 */
package br.com.seldetra.signersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.signer.Verificador;
import br.com.seldetra.signersdk.util.SignerUtil;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.lcr.X509LCR;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Co-assinatura, assinaturas de hash, verificação em memória e detached, extração do documento e cadeia e LCR
 * levadas na assinatura.
 */
public class VerificadorTest
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private Pki pki;
	private Assinador assinador;
	private File documento;

	@Before
	public void preparar() throws Exception
	{
		pki = new Pki(pasta.newFolder());
		assinador = new Assinador(pki.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		documento = pasta.newFile("doc.txt");
		FileUtils.writeStringToFile(documento, "documento", "UTF-8");
	}

	private static byte[] sha1(String conteudo) throws Exception
	{
		// Gives the 20-byte SHA-1 of the UTF-8 text. The hash-signing methods are fed this value.
		return MessageDigest.getInstance("SHA-1").digest(conteudo.getBytes("UTF-8"));
	}

	@Test
	public void coAssinaArquivoAssinadoOuSimples() throws Exception
	{
		File primeira = pasta.newFolder(), segunda = pasta.newFolder();
		assertEquals(1, assinador.assineArquivo(documento.getPath(), primeira.getPath(), "d", Pki.ALIAS));
		Assinador outro = new Assinador(pki.outroUsuario(pasta.getRoot()));
		// Co-signing a .p7s adds a second signer to the existing signature.
		assertEquals(1, outro.coAssineArquivo(new File(primeira, "doc.txt.p7s").getPath(), segunda.getPath(), "d", Pki.ALIAS));
		Verificador verificador = pki.verificador();
		assertEquals(1, verificador.verifiqueAssinatura(new File(segunda, "doc.txt.p7s").getPath()));
		assertEquals(2, verificador.getCountAssinaturas());
		assertEquals(1, verificador.getStatusVerificacao(0));
		assertEquals(1, verificador.getStatusVerificacao(1));
		// Co-signing the plain document instead writes a new single-signer file at the same output
		// path. So the next verification sees one signer.
		assertEquals(1, outro.coAssineArquivo(documento.getPath(), segunda.getPath(), "d", Pki.ALIAS));
		assertEquals(1, verificador.verifiqueAssinatura(new File(segunda, "doc.txt.p7s").getPath()));
		assertEquals(1, verificador.getCountAssinaturas());
	}

	@Test
	public void coAssinaEmMemoria() throws Exception
	{
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		Assinador outro = new Assinador(pki.outroUsuario(pasta.getRoot()));
		outro.setFormatoDadosMemoria(Assinador.BINARIO);
		// The co-signer takes the first signer's binary output and adds its own signer to it.
		assertEquals(1, outro.coAssineMem(assinador.retorneAssinaturaMem(), "d", Pki.ALIAS));
		Verificador verificador = pki.verificador();
		verificador.setFormatoDadosMemoria(Verificador.BINARIO);
		assertEquals(1, verificador.verifiqueAssinaturaMem(outro.retorneAssinaturaMem()));
		assertEquals(2, verificador.getCountAssinaturas());
		assertEquals("conteudo", new String(verificador.extrairDocumento()));
	}

	@Test
	public void assinaturasDeHash() throws Exception
	{
		Verificador verificador = pki.verificador();
		verificador.setFormatoDadosMemoria(Verificador.BINARIO);
		assertEquals(1, assinador.assineMemHash(sha1("conteudo"), "d", Pki.ALIAS));
		assertEquals(1, verificador.verifiqueAssinaturaMem(assinador.retorneAssinaturaMem()));
		// A 16-byte array is rejected with -30124, while the valid case used the 20-byte SHA-1.
		assertEquals(-30124, assinador.assineMemHash(new byte[16], "d", Pki.ALIAS));

		assertEquals(1, assinador.assineMemDetachedComHash(sha1("conteudo"), "d", Pki.ALIAS));
		byte[] detached = assinador.retorneAssinaturaMem();
		assertEquals(1, verificador.verifiqueAssinaturaMemDetached(SignerUtil.toHexString(sha1("conteudo")), detached));
		// The return is not asserted here. Only the signer's status for a hash of other content is
		// checked, and it is -30111.
		verificador.verifiqueAssinaturaMemDetached(SignerUtil.toHexString(sha1("outro")), detached);
		assertEquals(-30111, verificador.getStatusAssinatura(0));
		// "xyz" is not a hex hash, and both detached verification methods return -30120.
		assertEquals(-30120, verificador.verifiqueAssinaturaMemDetached("xyz", detached));
		assertEquals(-30120, verificador.verifiqueCompletaAssinaturaMemDetached("xyz", detached));
	}

	@Test
	public void verificacaoCompletaLevaCadeiaELCRs() throws Exception
	{
		assertEquals(1, assinador.assineMemDetachedComHash(sha1("conteudo"), "d", Pki.ALIAS));
		Verificador verificador = pki.verificador();
		// The signature is passed hex-encoded, with no input format set on this verifier.
		byte[] hexa = Hex.encode(assinador.retorneAssinaturaMem());
		assertEquals(1, verificador.verifiqueCompletaAssinaturaMemDetached(SignerUtil.toHexString(sha1("conteudo")), hexa));
		// The full signature adds the user certificate and the root to what was signed.
		assertEquals(2, SignerUtil.getCadeias(verificador.getAssinaturaCompleta()).size());
		assertEquals(pki.raiz.getSubjectX500Principal(), SignerUtil.getLCRs(verificador.getAssinaturaCompleta()).get(0).getX509crl().getIssuerX500Principal());
		// Acrescentar mantém as LCRs da assinatura, cada uma uma vez.
		byte[] completa = verificador.getAssinaturaCompleta();
		List<X509LCR> lcrs = new ArrayList<X509LCR>(SignerUtil.getLCRs(completa));
		lcrs.add(new X509LCR(Pki.lcr(pki.raiz, pki.chavesRaiz.getPrivate(), Pki.dias(-60), Pki.dias(-30), null)));
		// A null CRL list keeps the single CRL already in the signature.
		assertEquals(1, SignerUtil.getLCRs(SignerUtil.addCadeiaCertificacaoLCR(completa, new ArrayList<X509Certificado>(), null)).size());
		// The list repeats the existing CRL and adds an older one. Only one new CRL appears,
		// giving 2.
		assertEquals(2, SignerUtil.getLCRs(SignerUtil.addCadeiaCertificacaoLCR(completa, new ArrayList<X509Certificado>(), lcrs)).size());
	}

	@Test
	public void verificaEmMemoriaNosTresFormatosEDevolveOsAtributos() throws Exception
	{
		// A fixed signing date, so the date read back can be compared exactly.
		Date data = new Date(1700000000000L);
		assinador.setDataAssinatura(data);
		assertEquals(1, assinador.assineMem("conteudo".getBytes(), "nome.txt", "descricao", Pki.ALIAS));
		byte[] binario = assinador.retorneAssinaturaMem();
		Verificador verificador = pki.verificador();
		byte[][] formas = {Hex.encode(binario), Base64.encode(binario), binario};
		// The array is indexed by the format constant. So this loop needs HEXA, the Base64 format
		// and BINARIO to be 0, 1 and 2, in that order.
		for(int formato = Verificador.HEXA; formato <= Verificador.BINARIO; formato++)
		{
			verificador.setFormatoDadosMemoria(formato);
			assertEquals(1, verificador.verifiqueAssinaturaMem(formas[formato]));
			assertEquals("conteudo", new String(verificador.extrairDocumento()));
		}
		verificador.setFormatoDadosMemoria(Verificador.HEXA);
		// "abc" has an odd length, so it cannot be decoded as hex and gives -30120.
		assertEquals(-30120, verificador.verifiqueAssinaturaMem("abc".getBytes()));
		assertEquals(1, verificador.verifiqueAssinaturaMem(formas[Verificador.HEXA]));
		assertEquals("nome.txt", verificador.getNomeArquivo(0));
		assertEquals("descricao", verificador.getDescricao(0));
		assertEquals(SignerUtil.toHexString(sha1("conteudo")), verificador.getHashDocumentoOriginal(0));
		assertEquals(data, verificador.getDataAssinatura(0));
		// Index 5 has no signer. The status getters return -851 and -102, and getCertificado
		// returns null.
		assertEquals(-851, verificador.getStatusAssinatura(5));
		assertEquals(-102, verificador.getStatusCadeia(5));
		assertNull(verificador.getCertificado(5));
	}

	@Test
	public void extraiDocumentoComONomeGuardado() throws Exception
	{
		assertEquals(1, assinador.assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
		String p7s = documento.getPath() + ".p7s";
		File saida = pasta.newFolder();
		Verificador verificador = pki.verificador();
		// With the third argument true, the document is written under the name stored in the
		// signature, doc.txt.
		assertEquals(1, verificador.extrairDocumento(p7s, saida.getPath(), true, false));
		assertEquals("documento", FileUtils.readFileToString(new File(saida, "doc.txt"), "UTF-8"));
		// The same call, with doc.txt now in the folder and both flags false, returns -30108.
		assertEquals(-30108, verificador.extrairDocumento(p7s, saida.getPath(), false, false));
		assertEquals(1, verificador.extrairDocumento(p7s, saida.getPath(), false, true));
		// An output folder that does not exist gives -30116.
		assertEquals(-30116, verificador.extrairDocumento(p7s, new File(saida, "nao-existe").getPath(), false, true));
		assinador.setIncluirDocumento(false);
		assertEquals(1, assinador.assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
		// The signature just written over the same p7s carries no document, so extraction returns
		// -30123.
		assertEquals(-30123, verificador.extrairDocumento(p7s, saida.getPath(), false, true));
	}

	@Test
	public void cadeiaELCRDaAssinaturaBastamAoVerificador() throws Exception
	{
		assinador.incluirCaminho(true);
		assinador.incluirCRL(true);
		assinador.setBaixaCRL(false);
		assinador.setCRLeCaminho(pki.pastaLCRs.getPath(), pki.pastaCadeia.getPath());
		assertEquals(1, assinador.assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
		// This verifier has no chain or CRL folder. It relies only on what the signature carries
		// and on the trusted root.
		Verificador verificador = new Verificador();
		verificador.setConfiaveis(new String[] {pki.hashRaiz()});
		assertEquals(1, verificador.verifiqueAssinatura(documento.getPath() + ".p7s"));
		assertTrue(SignerUtil.getLCRs(FileUtils.readFileToByteArray(new File(documento.getPath() + ".p7s"))).size() > 0);
		// Even without the repository chain, the certificates still come from the chain folder,
		// and verification stays at 1.
		assinador.setCarregaCadeiaRepositorio(false);
		assertEquals(1, assinador.assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
		assertEquals(1, verificador.verifiqueAssinatura(documento.getPath() + ".p7s"));
		assinador.setCRLeCaminho(pki.pastaLCRs.getPath(), pasta.newFolder().getPath());
		// An empty chain folder leaves the signer no path to the root, and signing fails with
		// -809.
		assertEquals(-809, assinador.assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
	}
}
