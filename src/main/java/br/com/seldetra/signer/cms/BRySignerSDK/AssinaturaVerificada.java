package br.com.seldetra.signer.cms.BRySignerSDK;

import br.com.seldetra.signersdk.carimbo.Carimbo;
import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.x509.certificado.X509Certificado;

import java.util.Date;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.SignerInformation;

/**
 * Resultado da verificação de um assinante.
 */
public class AssinaturaVerificada
{
	/** Certificado do assinante. */
	public X509Certificado certificado;
	/** Nome do arquivo assinado. */
	public String nomeArquivo;
	/** Descrição do arquivo assinado. */
	public String descricao;
	/** Hash do documento assinado. */
	public byte[] hashDocumento;
	/** Data do atributo assinado signingTime; nula sem ele. */
	public Date dataAssinatura;
	/** Status da assinatura. */
	public int statusAssinatura;
	/** Status da verificação. */
	public int statusVerificacao;
	/** Status da cadeia. */
	public int statusCadeia;
	/** Status do certificado. */
	public int statusCertificado;
	/** Status do carimbo do tempo. */
	public int statusCarimbo;
	/** Carimbo do tempo. */
	public Carimbo carimbo;

	public AssinaturaVerificada(Certificado certificado, String nomeArquivo, String descricao, SignerInformation assinante, byte[] hashDocumento)
	{
		this.certificado = certificado;
		this.nomeArquivo = nomeArquivo;
		this.descricao = descricao;
		this.hashDocumento = hashDocumento;
		AttributeTable atributos = assinante.getSignedAttributes();
		Attribute atributoData = atributos == null ? null : atributos.get(CMSAttributes.signingTime);
		if(atributoData != null)
		{
			this.dataAssinatura = Time.getInstance(atributoData.getAttrValues().getObjectAt(0)).getDate();
		}
	}
}
