/*
 * Builds small Pki hierarchies in a temporary folder, signs a file with the user key through
 * Assinador, and checks the codes that Verificador and Certificado return. The cases cover chain,
 * trust, CRL and validity. The verificar helper signs and verifies in one call and returns the
 * verifier, so tests can read status for each signer or verify again after swapping CRLs. Valid
 * cases expect 1, and each failure asserts its own negative code.
 */
package br.com.seldetra.signersdk;

import static org.junit.Assert.assertEquals;

import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.signer.Verificador;
import br.com.seldetra.x509.lcr.X509LCR;

import java.io.File;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Cadeias de certificação e LCRs: pelo Verificador, sobre assinaturas do Assinador, e pelo Certificado.
 */
public class CadeiaTest
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * Each call gets a new subfolder, so several Pki instances in one test never share files;
	 * inicio and fim are passed through Pki.dias.
	 */
	private Pki pki(String politica, int inicio, int fim, boolean revogado) throws Exception
	{
		return new Pki(pasta.newFolder(), false, politica, Pki.dias(inicio), Pki.dias(fim), revogado);
	}

	/**
	 * Assina um arquivo com o usuário e o verifica com a pasta da cadeia, a pasta de LCRs (ou nenhuma) e, se pedido,
	 * a raiz como confiável.
	 */
	private Verificador verificar(Pki pki, boolean lcrs, boolean confiar, boolean icp, int esperado) throws Exception
	{
		// The document sits beside the chain folder and the signature is written next to it, so
		// doc.txt.p7s is read back from that same parent.
		File documento = new File(pki.pastaCadeia.getParentFile(), "doc.txt");
		FileUtils.writeStringToFile(documento, "documento", "UTF-8");
		assertEquals(1, new Assinador(pki.repositorio).assineArquivo(documento.getPath(), documento.getParent(), "d", Pki.ALIAS));
		Verificador verificador = new Verificador(pki.pastaCadeia.getPath());
		// Without lcrs, a new empty folder stands in for the CRL folder, so no CRL file is
		// available.
		verificador.setCaminhoLCRsCadeiaCertificacao((lcrs ? pki.pastaLCRs : pasta.newFolder()).getPath(), pki.pastaCadeia.getPath());
		// Trust is given as the uppercase hashRaiz value; null passes no trusted entry.
		verificador.setConfiaveis(confiar ? new String[] {pki.hashRaiz().toUpperCase()} : null);
		verificador.setIcpBrasil(icp);
		// The helper asserts the overall code itself and returns the verifier for further status
		// queries or re-verification.
		assertEquals(esperado, verificador.verifiqueAssinatura(documento.getPath() + ".p7s"));
		return verificador;
	}

	@Test
	public void verificaAssinaturaComCadeiaELCRDasPastas() throws Exception
	{
		Pki pki = pki(null, -1, 365, false);
		Verificador verificador = verificar(pki, true, true, false, 1);
		// Index 0 is the only signer: its signature, chain and certificate status must each be 1,
		// and its certificate must be this Pki's user.
		assertEquals(1, verificador.getStatusAssinatura(0));
		assertEquals(1, verificador.getStatusCadeia(0));
		assertEquals(1, verificador.getStatusCertificado(0));
		assertEquals(pki.usuario, verificador.getCertificado(0).getX509Certificate());
	}

	@Test
	public void cadaFalhaDaCadeiaTemSeuCodigo() throws Exception
	{
		// The same setup changes one factor at a time: no trusted root gives -910, a revoked user
		// gives -901, an empty CRL folder gives -711, and a window from -30 to -10 gives -903.
		// Each time getStatusCadeia(0) repeats the overall code.
		assertEquals(-910, verificar(pki(null, -1, 365, false), true, false, false, -910).getStatusCadeia(0));
		assertEquals(-901, verificar(pki(null, -1, 365, true), true, true, false, -901).getStatusCadeia(0));
		assertEquals(-711, verificar(pki(null, -1, 365, false), false, true, false, -711).getStatusCadeia(0));
		assertEquals(-903, verificar(pki(null, -30, -10, false), true, true, false, -903).getStatusCadeia(0));
	}

	@Test
	public void validadeForaDaDataOuForaDaDoEmissorELCRVencidaOuAntiga() throws Exception
	{
		// A user window starting at 1 gives -902, and one ending at 4000 gives -802.
		verificar(pki(null, 1, 365, false), true, true, false, -902);
		verificar(pki(null, -1, 4000, false), true, true, false, -802);
		Pki pki = pki(null, -1, 365, false);
		// The first pass has no CRL and gives -711; setLCRs then replaces the CRL source on the
		// same verifier, and the stored signature is checked again.
		Verificador verificador = verificar(pki, false, true, false, -711);
		// A root CRL built with the dates -30 and -5 gives -900, while one built with -1 and 30
		// lets verification return 1.
		verificador.setLCRs(Collections.singletonList(new X509LCR(Pki.lcr(pki.raiz, pki.chavesRaiz.getPrivate(), Pki.dias(-30), Pki.dias(-5), null))));
		assertEquals(-900, verificador.verifiqueAssinatura(new File(pki.pastaCadeia.getParentFile(), "doc.txt.p7s").getPath()));
		verificador.setLCRs(Collections.singletonList(new X509LCR(Pki.lcr(pki.raiz, pki.chavesRaiz.getPrivate(), Pki.dias(-1), Pki.dias(30), null))));
		assertEquals(1, verificador.verifiqueAssinatura(new File(pki.pastaCadeia.getParentFile(), "doc.txt.p7s").getPath()));
		// A LCR mais recente do emissor prevalece sobre a antiga levada na assinatura.
		Pki revogado = pki(null, -1, 365, true);
		// The old CRL is built with the dates -40 and 30 and is the only file in its own folder.
		File antiga = Pki.gravar(pasta.newFolder(), "antiga.crl", Pki.lcr(revogado.raiz, revogado.chavesRaiz.getPrivate(), Pki.dias(-40), Pki.dias(30), null).getEncoded());
		Assinador assinador = new Assinador(revogado.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assinador.incluirCRL(true);
		// With downloading off, the signer takes its CRL from that file and the chain folder.
		assinador.setBaixaCRL(false);
		assinador.setCRLeCaminho(antiga.getPath(), revogado.pastaCadeia.getPath());
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		verificador = revogado.verificador();
		verificador.setFormatoDadosMemoria(Verificador.BINARIO);
		// The signer's certificate was built revoked, and the result is the same -901 as the
		// revoked case above.
		assertEquals(-901, verificador.verifiqueAssinaturaMem(assinador.retorneAssinaturaMem()));
	}

	@Test
	public void modoICPBrasilExigePoliticaNaEntidadeFinal() throws Exception
	{
		// In ICP mode, a user certificate without Pki.POLITICA_ICP gives -904, and one with it
		// verifies.
		verificar(pki(null, -1, 365, false), true, true, true, -904);
		verificar(pki(Pki.POLITICA_ICP, -1, 365, false), true, true, true, 1);
	}

	@Test
	public void assinaturaSemCertificadoDeACEmLugarAlgum() throws Exception
	{
		Pki pki = pki(null, -1, 365, false);
		Assinador assinador = new Assinador(pki.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		Verificador verificador = new Verificador();
		verificador.setFormatoDadosMemoria(Verificador.BINARIO);
		// A Verificador with no chain folder returns -809; Certificado returns the same code for
		// an empty folder below.
		assertEquals(-809, verificador.verifiqueAssinaturaMem(assinador.retorneAssinaturaMem()));
	}

	@Test
	public void certificadoVerificaCadeiaDePastaEDeKeyStore() throws Exception
	{
		Pki pki = pki(null, -1, 365, false);
		Certificado certificado = new Certificado(pki.usuario);
		// The chain check gives -800 both from the chain folder and from the PKCS#12 file with its
		// password.
		assertEquals(-800, certificado.verificarCadeiaCertificados(pki.pastaCadeia.getPath()));
		assertEquals(2, certificado.getCountCertificadosCadeia());
		assertEquals(pki.raiz, certificado.getCertificadoCadeiaCertificacao(1).getX509Certificate());
		assertEquals(1, certificado.getStatusCadeiaCertificacao(1));
		assertEquals(-800, certificado.getErrorCadeiaCertificacao(0));
		// The chain has two entries: index 1 is the root with status 1, index 0 has error -800,
		// and index 2, past the end, yields -851 rather than throwing.
		assertEquals(-851, certificado.getStatusCadeiaCertificacao(2));
		assertEquals(-800, certificado.verificarCadeiaCertificados(pki.p12.getPath(), Pki.SENHA));
		assertEquals(-809, certificado.verificarCadeiaCertificados(pasta.newFolder().getPath()));
	}

	@Test
	public void certificadoApontaRaizAusenteAssinaturaInvalidaEExpirado() throws Exception
	{
		Pki pki = pki(null, -1, 365, false);
		KeyPair outras = Pki.chaves();
		// Two certificates are issued with the outras private key, one named CN=Outra Raiz and one
		// named CN=Raiz Teste, each alone in its folder.
		File semRaiz = Pki.gravar(pasta.newFolder(), "outra.cer", Pki.emitir("CN=Outra Raiz", outras.getPublic(), null, outras.getPrivate(), Pki.dias(-10), Pki.dias(10), "AC", null, null).getEncoded());
		File falsa = Pki.gravar(pasta.newFolder(), "falsa.cer", Pki.emitir("CN=Raiz Teste", outras.getPublic(), null, outras.getPrivate(), Pki.dias(-3650), Pki.dias(3650), "AC", null, null).getEncoded());
		Certificado certificado = new Certificado(pki.usuario);
		// The CN=Outra Raiz folder gives -899, and the CN=Raiz Teste folder gives -807.
		assertEquals(-899, certificado.verificarCadeiaCertificados(semRaiz.getPath()));
		assertEquals(-807, certificado.verificarCadeiaCertificados(falsa.getPath()));
		Pki vencida = pki(null, -30, -10, false);
		Certificado expirado = new Certificado(vencida.usuario);
		// A user window from -30 to -10 makes the chain check return -801, while position 0
		// reports -903, the code Verificador gave for the same window.
		assertEquals(-801, expirado.verificarCadeiaCertificados(vencida.pastaCadeia.getPath()));
		assertEquals(-903, expirado.getStatusCadeiaCertificacao(0));
	}
}
