package br.com.seldetra.signer.cms.BRySignerSDK;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.tsp.TSTInfo;

/**
 * TSTInfo de um carimbo do tempo, lido do conteúdo encapsulado do token.
 */
public class b
{
	/** Hash da mensagem carimbada (message imprint). */
	public byte[] a_4;
	/** Data de geração do carimbo (genTime). */
	public Date a_9;

	/**
	 * @param a Conteúdo encapsulado do token: tipo do conteúdo e [0] com o OCTET STRING do TSTInfo em DER
	 */
	public b(DERSequence a) throws IOException, ParseException
	{
		ASN1OctetString conteudo = ASN1OctetString.getInstance((DERTaggedObject) a.getObjectAt(1), true);
		TSTInfo info = TSTInfo.getInstance(ASN1Object.fromByteArray(conteudo.getOctets()));
		this.a_9 = info.getGenTime().getDate();
		this.a_4 = info.getMessageImprint().getHashedMessage();
	}
}
