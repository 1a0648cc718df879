package br.com.seldetra.signer.cms.BRySignerSDK;

import br.com.seldetra.signersdk.excecoes.ExcecaoArquivoVazio;
import br.com.seldetra.signersdk.excecoes.ExcecaoAssinaturaInvalida;
import br.com.seldetra.signersdk.util.SignerUtil;

import java.io.IOException;
import java.security.cert.CertStore;
import java.util.Collection;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * Assinatura CMS decodificada, com o conteúdo, os assinantes, os certificados e as LCRs.
 */
public class AssinaturaCMS
{
	/** Conteúdo encapsulado; nulo em assinatura detached. */
	public byte[] conteudo;
	/** A assinatura decodificada. */
	public CMSSignedData dadosAssinados;
	/** Os assinantes. */
	public SignerInformationStore assinantes;
	/** Os certificados. */
	public Collection certificados;
	/** As LCRs. */
	public Collection lcrs;

	/**
	 * @param assinatura Assinatura CMS codificada
	 * @throws ExcecaoAssinaturaInvalida Caso os bytes não sejam uma assinatura CMS
	 */
	public AssinaturaCMS(byte[] assinatura) throws ExcecaoAssinaturaInvalida
	{
		try
		{
			this.dadosAssinados = new CMSSignedData(assinatura);
			CMSProcessable conteudo = this.dadosAssinados.getSignedContent();
			this.conteudo = conteudo == null ? null : (byte[]) conteudo.getContent();
			this.assinantes = this.dadosAssinados.getSignerInfos();
			CertStore certificadosLCRs = this.dadosAssinados.getCertificatesAndCRLs("Collection", "SUN");
			this.certificados = certificadosLCRs.getCertificates(null);
			this.lcrs = certificadosLCRs.getCRLs(null);
		}
		catch (Exception e)
		{
			throw new ExcecaoAssinaturaInvalida(e);
		}
	}

	/**
	 * @param caminho Caminho do arquivo com a assinatura CMS
	 * @throws ExcecaoAssinaturaInvalida Caso o arquivo não contenha uma assinatura CMS
	 */
	public AssinaturaCMS(String caminho) throws ExcecaoAssinaturaInvalida, IOException, ExcecaoArquivoVazio
	{
		this(SignerUtil.lerArquivo(caminho));
	}
}
