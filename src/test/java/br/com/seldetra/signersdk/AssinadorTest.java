/*
 * Exercises Assinador over a fresh Pki built in a temporary folder for each test. The tests cover
 * in-memory signing with three output encodings, the negative return codes for bad input, signing
 * a file into an output folder, detached versus attached signatures, and SHA-1 hashing. Each test
 * builds its own signer over the Pki repository, so a format set in one test never reaches
 * another.
 */
package br.com.seldetra.signersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.seldetra.signersdk.excecoes.ExcecaoConteudoAssinatura;
import br.com.seldetra.signersdk.exemplo.RepositorioPkcs12;
import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.util.SignerUtil;
import br.com.seldetra.x509.certificado.X509Certificado;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Assinaturas em memória e em arquivo, formatos de saída e hashes.
 */
public class AssinadorTest
{
	/**
	 * JUnit deletes this folder after each test, so the Pki files and outputs never leak between
	 * tests.
	 */
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private Pki pki;
	private Assinador assinador;

	@Before
	public void preparar() throws Exception
	{
		pki = new Pki(pasta.getRoot());
		assinador = new Assinador(pki.repositorio);
	}

	@Test
	public void assinaEmMemoriaNosTresFormatos() throws Exception
	{
		assertEquals(1, assinador.assineMem("conteudo", "descricao", Pki.ALIAS));
		// The later comparisons show that each read returns the same last signature in the current
		// format; this first read, taken before any setter, is decoded as hex.
		byte[] hexa = assinador.retorneAssinaturaMem();
		assinador.setFormatoDadosMemoria(Assinador.BASE64);
		byte[] base64 = assinador.retorneAssinaturaMem();
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		byte[] binario = assinador.retorneAssinaturaMem();
		// Both text forms must decode to exactly the binary bytes.
		assertArrayEquals(binario, Hex.decode(hexa));
		assertArrayEquals(binario, Base64.decode(base64));
		// The default signature is attached, so the signed text comes back out of the CMS.
		assertEquals("conteudo", new String(SignerUtil.extrairConteudoCMS(binario)));
	}

	@Test
	public void recusaConteudoVazioAliasDesconhecidoEFormatoInvalido() throws Exception
	{
		// Failures return negative codes instead of throwing: empty content gives -30125, and an
		// unknown alias gives -40117.
		assertEquals(-30125, assinador.assineMem("", "d", Pki.ALIAS));
		assertEquals(-40117, assinador.assineMem("conteudo", "d", "outro"));
		// The override returns null for every alias, so the certificate lookup fails even though
		// the key store holds the alias; this yields the same -40117 as an unknown alias.
		Assinador semCertificado = new Assinador(new RepositorioPkcs12(pki.p12.getPath(), Pki.SENHA)
		{
			public X509Certificado getCertificado(String alias)
			{
				return null;
			}
		});
		assertEquals(-40117, semCertificado.coAssineMem("conteudo".getBytes(), "d", Pki.ALIAS));
		// The format setter also answers with a code: the value 7 gives -30127.
		assertEquals(-30127, assinador.setFormatoDadosMemoria(7));
	}

	@Test
	public void assinaArquivoNaPastaDeSaida() throws Exception
	{
		File documento = pasta.newFile("doc.txt");
		FileUtils.writeStringToFile(documento, "documento", "UTF-8");
		File saida = pasta.newFolder("saida");
		assertEquals(1, assinador.assineArquivo(documento.getPath(), saida.getPath(), "d", Pki.ALIAS));
		// The output name is the input name plus .p7s, written into the output folder.
		byte[] p7s = FileUtils.readFileToByteArray(new File(saida, "doc.txt.p7s"));
		assertEquals("documento", new String(SignerUtil.extrairConteudoCMS(p7s)));
		assertEquals(-30101, assinador.assineArquivo(new File(pasta.getRoot(), "nao-existe.txt").getPath(), saida.getPath(), "d", Pki.ALIAS));
		// A name without an extension still just gets .p7s appended, so LEIAME becomes LEIAME.p7s.
		File semExtensao = pasta.newFile("LEIAME");
		FileUtils.writeStringToFile(semExtensao, "leia", "UTF-8");
		assertEquals(1, assinador.assineArquivo(semExtensao.getPath(), saida.getPath(), "d", Pki.ALIAS));
		assertEquals("leia", new String(SignerUtil.extrairConteudoCMS(FileUtils.readFileToByteArray(new File(saida, "LEIAME.p7s")))));
	}

	@Test
	public void assinaturaDetachedSemConteudoQueJuntarDevolve() throws Exception
	{
		// The binary format stays set for the rest of the test, so both reads below return raw CMS
		// bytes.
		assinador.setFormatoDadosMemoria(Assinador.BINARIO);
		assertEquals(1, assinador.assineMemDetached("conteudo", "d", Pki.ALIAS));
		byte[] detached = assinador.retorneAssinaturaMem();
		try
		{
			// A detached signature has no content to extract, so ExcecaoConteudoAssinatura must be
			// thrown; reaching the AssertionError means content was found.
			SignerUtil.extrairConteudoCMS(detached);
			throw new AssertionError("assinatura detached com conteúdo");
		}
		catch (ExcecaoConteudoAssinatura e)
		{
			// esperado
		}
		assertEquals(1, assinador.assineMem("conteudo", "d", Pki.ALIAS));
		// Strips the content from an attached signature, then juntar puts it back, and the round
		// trip must restore the original text.
		byte[] semConteudo = SignerUtil.extrairAssinaturaCMS(assinador.retorneAssinaturaMem());
		assertEquals("conteudo", new String(SignerUtil.extrairConteudoCMS(SignerUtil.juntar("conteudo".getBytes(), semConteudo))));
	}

	@Test
	public void calculaHashSha1DeDadosEDeArquivo() throws Exception
	{
		File arquivo = pasta.newFile("abc.txt");
		FileUtils.writeStringToFile(arquivo, "abc", "UTF-8");
		// A9993E36…D89D is the standard SHA-1 test vector for abc, so the data hash and the file
		// hash must both give it as uppercase hex.
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", assinador.hashDados("abc".getBytes()));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", assinador.hashDoArquivo(arquivo.getPath()));
		// Empty input gives an empty string, not the 40-character SHA-1 of zero bytes.
		assertTrue(assinador.hashDados(new byte[0]).isEmpty());
	}
}
