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
public class InfoCarimbo
{
	/** Hash da mensagem carimbada (message imprint). */
	public byte[] hashMensagem;
	/** Data de geração do carimbo (genTime). */
	public Date dataGeracao;

	/**
	 * @param conteudoEncapsulado Conteúdo encapsulado do token: tipo do conteúdo e [0] com o OCTET STRING do TSTInfo em DER
	 */
	public InfoCarimbo(DERSequence conteudoEncapsulado) throws IOException, ParseException
	{
		ASN1OctetString conteudo = ASN1OctetString.getInstance((DERTaggedObject) conteudoEncapsulado.getObjectAt(1), true);
		TSTInfo info = TSTInfo.getInstance(ASN1Object.fromByteArray(conteudo.getOctets()));
		this.dataGeracao = info.getGenTime().getDate();
		this.hashMensagem = info.getMessageImprint().getHashedMessage();
	}
}
