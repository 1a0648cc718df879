package br.com.seldetra.signersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.signer.Verificador;
import br.com.seldetra.signersdk.util.SignerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LCRs baixadas do ponto de distribuição (servido em 127.0.0.1) e lidas de pastas.
 */
public class LCRTest
{
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	/**
	 * Holds the Pkis with a running server, so every server started in a test is stopped after it.
	 */
	private final List<Pki> servidas = new ArrayList<Pki>();

	private Pki servida(boolean revogado) throws Exception
	{
		// The user certificate is valid from one day ago until 365 days ahead. When revogado is
		// set, the served CRL lists the user's serial.
		Pki pki = new Pki(pasta.newFolder(), true, null, Pki.dias(-1), Pki.dias(365), revogado);
		servidas.add(pki);
		return pki;
	}

	@After
	public void parar()
	{
		for(Pki pki : servidas)
		{
			// Stops right away, with no wait for open exchanges.
			pki.servidor.stop(0);
		}
	}

	@Test
	public void statusDoCertificadoPelaLCRBaixada() throws Exception
	{
		assertEquals(1, new Certificado(servida(false).usuario).getStatus());
		assertEquals(-901, new Certificado(servida(true).usuario).getStatus());
		Pki pki = new Pki(pasta.newFolder());
		// A Pki that is not served has no CRL distribution point in its user certificate. Its
		// status is -711.
		assertEquals(-711, new Certificado(pki.usuario).getStatus());
		// The date 400 days ahead lies past the certificate's end at 365 days, and the status is
		// -903.
		assertEquals(-903, new Certificado(pki.usuario).getStatus(Pki.dias(400)));
	}

	@Test
	public void statusComPontoQueNaoRespondeOuLCRExpirada() throws Exception
	{
		Pki semResposta = servida(false);
		// The URL still points at the stopped server, so the download fails with -713.
		semResposta.servidor.stop(0);
		assertEquals(-713, new Certificado(semResposta.usuario).getStatus());
		Pki expirada = servida(false);
		// The server reads the file on each request, so overwriting it means the next download is
		// a CRL whose next update was five days ago.
		Pki.gravar(expirada.pastaLCRs, "raiz.crl", Pki.lcr(expirada.raiz, expirada.chavesRaiz.getPrivate(), Pki.dias(-30), Pki.dias(-5), null).getEncoded());
		assertEquals(-704, new Certificado(expirada.usuario).getStatus());
	}

	@Test
	public void verificadorBaixaALCRDoAssinante() throws Exception
	{
		Pki pki = servida(false);
		File documento = pasta.newFile("doc.txt");
		FileUtils.writeStringToFile(documento, "documento", "UTF-8");
		assertEquals(1, new Assinador(pki.repositorio).assineArquivo(documento.getPath(), pasta.getRoot().getPath(), "d", Pki.ALIAS));
		// Only the chain folder is given, with no CRL folder. So the status depends on the
		// download setting that follows.
		Verificador verificador = new Verificador(pki.pastaCadeia.getPath());
		verificador.setConfiaveis(new String[] {pki.hashRaiz()});
		// Downloading is off, so the verifier has no CRL and returns -711.
		assertEquals(-711, verificador.verifiqueAssinatura(documento.getPath() + ".p7s"));
		verificador.setBaixarLCRs(true);
		assertEquals(1, verificador.verifiqueAssinatura(documento.getPath() + ".p7s"));
	}

	@Test
	public void assinadorIncluiLCRBaixadaOuDaPasta() throws Exception
	{
		Pki pki = servida(false);
		Assinador assinador = new Assinador(pki.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assinador.incluirCRL(true);
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		// The CRL put into the signature must equal, byte for byte, the file the server serves.
		assertArrayEquals(FileUtils.readFileToByteArray(new File(pki.pastaLCRs, "raiz.crl")), SignerUtil.getLCRs(assinador.retorneAssinaturaMem()).get(0).getX509crl().getEncoded());
		Pki semResposta = servida(false);
		semResposta.servidor.stop(0);
		assinador = new Assinador(semResposta.repositorio);
		assinador.incluirCRL(true);
		// With the server stopped and downloading left on, signing with a CRL fails with -714.
		assertEquals(-714, assinador.assineMem("conteudo", "d", Pki.ALIAS));

		Pki local = new Pki(pasta.newFolder());
		assinador = new Assinador(local.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assinador.incluirCRL(true);
		// Turning the download off makes the signer read the CRL from the folder set on the next
		// line.
		assinador.setBaixaCRL(false);
		assinador.setCRLeCaminho(local.pastaLCRs.getPath(), local.pastaCadeia.getPath());
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		assertEquals(local.raiz.getSubjectX500Principal(), SignerUtil.getLCRs(assinador.retorneAssinaturaMem()).get(0).getX509crl().getIssuerX500Principal());
		assinador.setCRLeCaminho(pasta.newFolder().getPath(), local.pastaCadeia.getPath());
		// An empty CRL folder leaves no CRL to include, so signing fails with -712.
		assertEquals(-712, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		assinador = new Assinador(local.repositorio);
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assinador.incluirCaminho(true);
		assinador.incluirCRL(true);
		assinador.setBaixaCRL(false);
		// Only the CRL folder is set here. The two certificates of the chain still end up in the
		// signature.
		assinador.setCRL(local.pastaLCRs.getPath());
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		assertEquals(2, SignerUtil.getCadeias(assinador.retorneAssinaturaMem()).size());
		assertEquals(local.raiz.getSubjectX500Principal(), SignerUtil.getLCRs(assinador.retorneAssinaturaMem()).get(0).getX509crl().getIssuerX500Principal());
	}
}
