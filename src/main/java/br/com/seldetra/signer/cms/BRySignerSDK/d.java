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
public class d
{
	/** Certificado do assinante. */
	public X509Certificado a;
	/** Nome do arquivo assinado. */
	public String a_2;
	/** Descrição do arquivo assinado. */
	public String b;
	/** Hash do documento assinado. */
	public byte[] a_6;
	/** Data do atributo assinado signingTime; nula sem ele. */
	public Date a_7;
	/** Status da assinatura. */
	public int a_4;
	/** Status da verificação. */
	public int b_2;
	/** Status da cadeia. */
	public int c;
	/** Status do certificado. */
	public int d;
	/** Status do carimbo do tempo. */
	public int e;
	/** Carimbo do tempo. */
	public Carimbo a_8;

	public d(Certificado a, String a_2, String b, SignerInformation assinante, byte[] a_6)
	{
		this.a = a;
		this.a_2 = a_2;
		this.b = b;
		this.a_6 = a_6;
		AttributeTable atributos = assinante.getSignedAttributes();
		Attribute dataAssinatura = atributos == null ? null : atributos.get(CMSAttributes.signingTime);
		if(dataAssinatura != null)
		{
			this.a_7 = Time.getInstance(dataAssinatura.getAttrValues().getObjectAt(0)).getDate();
		}
	}
}
