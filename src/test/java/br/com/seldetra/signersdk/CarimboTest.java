/*
 * Tests how signature verification uses time stamps, and the CMS helpers in SignerUtil. Each test
 * builds a fresh Pki in a temporary folder and signs "conteudo" in memory through assinar.
 * Pki.carimbar then adds a stamp token as an unsigned attribute of the first signer, and verificar
 * checks the result with the Pki's chain, CRL folder and trusted root. The assertions read back
 * the stamp, the signers and the certificates, and join, replace or extract CMS parts.
 */
package br.com.seldetra.signersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.seldetra.signersdk.carimbo.Carimbo;
import br.com.seldetra.signersdk.excecoes.ExcecaoHashsDiferentes;
import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.signer.Verificador;
import br.com.seldetra.signersdk.util.SignerUtil;
import br.com.seldetra.x509.certificado.EmissorSerial;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.certificado.X509DistinguishedName;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Carimbos do tempo na verificação e as funções do SignerUtil.
 */
public class CarimboTest
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	/**
	 * Drops the milliseconds so the date read back from the token can equal this one exactly. For
	 * example, 1234567 ms becomes 1234000 ms. The stamp falls 15 days back, inside the user window
	 * of -30 to -10 days in the first test.
	 */
	private static final Date DATA_CARIMBO = new Date((Pki.dias(-15).getTime() / 1000) * 1000);

	/**
	 * Signs the fixed text "conteudo" in binary form and fails the test unless the signer returns
	 * 1. The pki argument is not used; the Assinador already holds its repository.
	 */
	private byte[] assinar(Pki pki, Assinador assinador) throws Exception
	{
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		return assinador.retorneAssinaturaMem();
	}

	/**
	 * Verifies binary signature bytes against the Pki's chain, CRL folder and root, and asserts
	 * the return code. It returns the verifier so per-signer results can be read afterwards.
	 */
	private Verificador verificar(Pki pki, byte[] assinatura, int esperado) throws Exception
	{
		Verificador verificador = pki.verificador();
		verificador.setFormatoDadosMemoria(Verificador.BINARIO);
		assertEquals(esperado, verificador.verifiqueAssinaturaMem(assinatura));
		return verificador;
	}

	@Test
	public void carimboValidoVerificaACadeiaNaDataDoCarimbo() throws Exception
	{
		// The user certificate expired ten days ago, so the unstamped signature gets -903. A stamp
		// dated inside its validity turns the result into 1.
		Pki pki = new Pki(pasta.newFolder(), false, null, Pki.dias(-30), Pki.dias(-10), false);
		byte[] assinatura = assinar(pki, new Assinador(pki.repositorio));
		verificar(pki, assinatura, -903);
		Verificador verificador = verificar(pki, Pki.carimbar(assinatura, DATA_CARIMBO, null), 1);
		assertEquals(1, verificador.getStatusCarimbo(0));
		Carimbo carimbo = verificador.getCarimbo(0);
		assertEquals(DATA_CARIMBO, carimbo.getDataCarimbo());
		assertTrue(carimbo.possuiOIDTimeStamp());
		// Pki.carimbar hashes the first signer's signature value. So the stamp's hash must be the
		// hex SHA-1 of that value.
		byte[] valorAssinatura = ((SignerInformation) new CMSSignedData(assinatura).getSignerInfos().getSigners().iterator().next()).getSignature();
		assertEquals(SignerUtil.toHexString(MessageDigest.getInstance("SHA-1").digest(valorAssinatura)), carimbo.getHashDaAssinatura());
		byte[] token = carimbo.getBytes();
		// Calling getBytes twice must give equal arrays.
		assertArrayEquals(token, carimbo.getBytes());
		// The token must decode as CMS signed data whose content type is the time-stamp token info
		// OID.
		assertEquals("1.2.840.113549.1.9.16.1.4", new CMSSignedData(token).getSignedContentTypeOID());
	}

	@Test
	public void carimboDeOutrosBytesOuAusente() throws Exception
	{
		Pki pki = new Pki(pasta.newFolder());
		byte[] assinatura = assinar(pki, new Assinador(pki.repositorio));
		// With no stamp, the whole verification still returns 1, but the signer's stamp status is
		// -50105.
		assertEquals(-50105, verificar(pki, assinatura, 1).getStatusCarimbo(0));
		// A stamp over bytes other than the signature value fails both the verification and the
		// signer's stamp status with -50109.
		assertEquals(-50109, verificar(pki, Pki.carimbar(assinatura, DATA_CARIMBO, "outros".getBytes()), -50109).getStatusCarimbo(0));
	}

	@Test
	public void emissoresEDatasDoAssinanteEDaACT() throws Exception
	{
		Pki pki = new Pki(pasta.newFolder());
		// The map has one entry per issuer and serial pair, keyed from the stamped signature.
		Map<EmissorSerial, Date> emissoresDatas = SignerUtil.getEmissoresDatas(Pki.carimbar(assinar(pki, new Assinador(pki.repositorio)), DATA_CARIMBO, null));
		assertEquals(2, emissoresDatas.size());
		// The user certificate is keyed by the root's name and the user's serial, and maps to the
		// stamp date.
		assertEquals(DATA_CARIMBO, emissoresDatas.get(new EmissorSerial(new X509DistinguishedName("CN=Raiz Teste"), pki.usuario.getSerialNumber())));
		// Copying the values into a set shows that both entries hold the stamp date.
		assertEquals(Collections.singleton(DATA_CARIMBO), new HashSet<Date>(emissoresDatas.values()));
	}

	@Test
	public void juntaAssinaturasDoMesmoConteudo() throws Exception
	{
		Pki pki = new Pki(pasta.newFolder());
		byte[] primeira = assinar(pki, new Assinador(pki.repositorio));
		// The second signature comes from another user issued by the same root, over the same
		// content.
		byte[] segunda = assinar(pki, new Assinador(pki.outroUsuario(pasta.getRoot())));
		byte[] juntas = SignerUtil.juntarAssinados(primeira, segunda);
		assertEquals(2, verificar(pki, juntas, 1).getCountAssinaturas());
		Assinador outroConteudo = new Assinador(pki.repositorio);
		outroConteudo.setFormatoDadosMemoria(Assinador.BINARIO);
		outroConteudo.assineMem("outro", "d", Pki.ALIAS);
		// The AssertionError is not an ExcecaoHashsDiferentes, so the catch does not swallow it.
		// The test fails if the join succeeds.
		try
		{
			SignerUtil.juntarAssinados(primeira, outroConteudo.retorneAssinaturaMem());
			throw new AssertionError("conteúdos diferentes juntados");
		}
		catch (ExcecaoHashsDiferentes e)
		{
			// esperado
		}
	}

	@Test
	public void trocaCertificadosSeparaEntidadesFinaisEExtraiConteudo() throws Exception
	{
		Pki pki = new Pki(pasta.newFolder());
		Assinador assinador = new Assinador(pki.repositorio);
		// Puts the certificate chain into the signature, so the signature carries more than the
		// end-entity certificate.
		assinador.incluirCaminho(true);
		byte[] assinatura = assinar(pki, assinador);
		// Only the user certificate counts as final. The root, which is a CA, is left out.
		assertEquals(1, SignerUtil.extrairCertificadosFinais(assinatura).size());
		assertEquals(pki.usuario, SignerUtil.extrairCertificadosFinais(assinatura).get(0).getX509Certificate());
		// Replaces the carried certificates with the root alone and passes null CRLs.
		byte[] soRaiz = SignerUtil.setCadeiaCertificacaoLCR(assinatura, Collections.singletonList(new X509Certificado(pki.raiz)), null);
		assertEquals(1, SignerUtil.getCadeias(soRaiz).size());
		assertEquals(pki.raiz, SignerUtil.getCadeias(soRaiz).get(0).getX509Certificate());
		// gravar returns the folder, not the file. So the p7s path is rebuilt inside it, and the
		// extracted content goes to the same folder.
		File p7s = Pki.gravar(pasta.newFolder(), "a.p7s", assinatura);
		File saida = new File(p7s, "conteudo.txt");
		assertTrue(SignerUtil.extrairConteudoCMS(new File(p7s, "a.p7s").getPath(), saida.getPath()));
		assertEquals("conteudo", FileUtils.readFileToString(saida, "UTF-8"));
	}
}
