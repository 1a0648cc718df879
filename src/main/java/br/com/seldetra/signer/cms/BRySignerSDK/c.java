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
public class c
{
	/** Conteúdo encapsulado; nulo em assinatura detached. */
	public byte[] a;
	/** A assinatura decodificada. */
	public CMSSignedData a_2;
	/** Os assinantes. */
	public SignerInformationStore a_4;
	/** Os certificados. */
	public Collection a_5;
	/** As LCRs. */
	public Collection b;

	/**
	 * @param a Assinatura CMS codificada
	 * @throws ExcecaoAssinaturaInvalida Caso os bytes não sejam uma assinatura CMS
	 */
	public c(byte[] a) throws ExcecaoAssinaturaInvalida
	{
		try
		{
			this.a_2 = new CMSSignedData(a);
			CMSProcessable conteudo = this.a_2.getSignedContent();
			this.a = conteudo == null ? null : (byte[]) conteudo.getContent();
			this.a_4 = this.a_2.getSignerInfos();
			CertStore certificadosLCRs = this.a_2.getCertificatesAndCRLs("Collection", "SUN");
			this.a_5 = certificadosLCRs.getCertificates(null);
			this.b = certificadosLCRs.getCRLs(null);
		}
		catch (Exception e)
		{
			throw new ExcecaoAssinaturaInvalida(e);
		}
	}

	/**
	 * @param a Caminho do arquivo com a assinatura CMS
	 * @throws ExcecaoAssinaturaInvalida Caso o arquivo não contenha uma assinatura CMS
	 */
	public c(String a) throws ExcecaoAssinaturaInvalida, IOException, ExcecaoArquivoVazio
	{
		this(SignerUtil.lerArquivo(a));
	}
}
