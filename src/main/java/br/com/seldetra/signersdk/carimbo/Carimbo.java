/*
 * Decodes one CMS attribute that holds a timestamp token, checks the token's signature against its
 * embedded certificate, and exposes the token's data. The constructor encodes the attribute's
 * first value once, parses it as CMSSignedData, runs validar, and then reads InfoCarimbo from the
 * same sequence. Any failure along that path becomes ExcecaoCarimboInvalido. validar fills
 * certificado, possuiOIDTimeStamp and hashCertificado as side effects, so those fields have values
 * only after construction.
 */
package br.com.seldetra.signersdk.carimbo;

import br.com.seldetra.signer.cms.BRySignerSDK.InfoCarimbo;
import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.signersdk.excecoes.ExcecaoCarimboInvalido;
import br.com.seldetra.signersdk.signer.Erros;
import br.com.seldetra.signersdk.util.SignerUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Carimbo implements Comparable<Carimbo>
{
	private InfoCarimbo tstInfo;
	/**
	 * Kept so that getBytes can rewind and reread the encoded token on every call.
	 */
	private InputStream datacms;
	/**
	 * Holds one of the Erros codes returned by validar.
	 */
	private int status;
	/**
	 * Stays null unless the certificate's signature algorithm is SHA-1 or MD5 with RSA and the
	 * digest succeeds.
	 */
	private byte[] hashCertificado;
	private boolean possuiOIDTimeStamp;
	private Certificado certificado;
	private Date dataCarimbo;

	public Carimbo(Attribute attr) throws ExcecaoCarimboInvalido
	{
		// Installs Bouncy Castle process-wide only when no provider named BC is registered yet.
		if(Security.getProvider("BC") == null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
		try
		{
			DERSet valores = (DERSet) attr.getAttrValues();
			DERSequence ss = (DERSequence) valores.getObjectAt(0);
			// The same encoding feeds both the stream behind getBytes and the parser below.
			this.datacms = new ByteArrayInputStream(ss.getEncoded());
			
			ASN1InputStream buff = new ASN1InputStream(ss.getEncoded());
			CMSSignedData signedCarimbo = new CMSSignedData(buff);
			// A failed signature check only sets status; construction continues.
			this.status = this.validar(signedCarimbo);
			
			// Obtém o TSTInfo a partir do segundo elemento da sequência (objeto com tag)
			DERTaggedObject taggedObjComp = (DERTaggedObject) ss.getObjectAt(1);
			DERSequence ssTag = (DERSequence) taggedObjComp.getObject();
			// Index 2 of the tagged sequence is handed to InfoCarimbo. Any other layout fails and ends up in
			// the catch below.
			DERSequence ssTmbInfo = (DERSequence) ssTag.getObjectAt(2);
			tstInfo = new InfoCarimbo(ssTmbInfo);
			
			/*
			 * Pega a data do carimbo do tempo
			 */
			this.dataCarimbo = this.tstInfo.dataGeracao;
		}
		catch (Exception e)
		{
			// Any decoding or cast failure, including a signer without a matching certificate,
			// ends here with the underlying message appended.
			throw new ExcecaoCarimboInvalido("Erro durante a decodificacao: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @return Um objeto java.util.Date contendo a data de emissão do carimbo do tempo
	 */
	public Date getDataCarimbo()
	{
		return dataCarimbo;
	}

	/**
	 * Retorna o hash da assinatura correspondente ao carimbo
	 * 
	 * a hash da assinatura está codificado em hexadecimal
	 */
	public String getHashDaAssinatura()
	{
		// The constructor either assigns tstInfo or throws, so a built object always reaches this
		// branch.
		if(this.tstInfo != null)
		{
			return SignerUtil.toHexString(this.tstInfo.hashMensagem);
		}
		return null;
	}

	public InfoCarimbo getTSTInfo()
	{
		return this.tstInfo;
	}

	public int getStatus()
	{
		return this.status;
	}

	public byte[] getHashCertificado()
	{
		return hashCertificado;
	}
	
	public Certificado getCertificado()
	{
		return this.certificado;
	}

	public byte[] getBytes() throws IOException
	{
		byte[] buff = null;
		// No mark is ever set, so reset returns to offset 0 and available() then equals the full
		// encoded length; for example, a 1500-byte token gives a 1500-byte array on each call.
		this.datacms.reset();
		buff = new byte[this.datacms.available()];
		this.datacms.read(buff);
		return buff;
	}

	/**
	 * Ordena os carimbos pela data de emissão, do mais antigo ao mais recente.
	 */
	public int compareTo(Carimbo outro)
	{
		return this.getDataCarimbo().compareTo(outro.getDataCarimbo());
	}

	public boolean possuiOIDTimeStamp()
	{
		return possuiOIDTimeStamp;
	}

	/**
	 * Only the first signer's first certificate is examined, because every path inside the inner
	 * loop returns. If that signer has no matching certificate, indexing [0] throws past these
	 * catches and the constructor reports it. With no signers at all, the initial
	 * ERRO_CARREGANDO_DADOS is returned.
	 */
	private int validar(CMSSignedData signedCarimbo)
	{
		// Valor retornado quando nenhum assinante possui certificado
		int resultado = Erros.ERRO_CARREGANDO_DADOS;
		Certificate cert = null;
		try
		{
			// Certificates come from the SUN Collection store, while the verify call below uses a
			// fresh Bouncy Castle instance.
			CertStore certStoreCarimbo = signedCarimbo.getCertificatesAndCRLs("Collection", "SUN");
			SignerInformationStore signersCarimbo = signedCarimbo.getSignerInfos();

			for (Iterator it = signersCarimbo.getSigners().iterator(); it.hasNext();)
			{
				SignerInformation signer = (SignerInformation) it.next();
				Collection certCollection = certStoreCarimbo.getCertificates(signer.getSID());

				// Becomes certificado even when verification later fails.
				this.certificado = new Certificado((Certificate)certCollection.toArray()[0]);
				
				Iterator certIt = certCollection.iterator();
				while (certIt.hasNext())
				{
					cert = (Certificate) certIt.next();
					X509Certificate c = (X509Certificate) cert;
					this.possuiOIDTimeStamp = possuiExtensaoTimeStamp(c);
					try
					{
						// Any other signature algorithm leaves hashCertificado unchanged.
						if(c.getSigAlgOID().equalsIgnoreCase(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId()))
						{
							this.hashCertificado = calcularHash("SHA1", cert.getEncoded());
						}
						else if(c.getSigAlgOID().equalsIgnoreCase(PKCSObjectIdentifiers.md5WithRSAEncryption.getId()))
						{
							this.hashCertificado = calcularHash("MD5", cert.getEncoded());
						}
					}
					catch (CertificateEncodingException e)
					{
						return Erros.ERRO_DECODIFICANDO_CERTIFICADO;
					}

					// verify can throw for a certificate outside its validity period; the catches
					// below give each case its own code.
					if(signer.verify(c, new BouncyCastleProvider()))
					{
						return Erros.SUCESSO;
					}
					else
					{
						return Erros.ERRO_ASSINATURA_CARIMBO;
					}
				}
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			resultado = Erros.ERRO_INTERNO_CRYPTO;
		}
		catch(NoSuchProviderException np)
		{
			resultado = Erros.ERRO_INTERNO_CRYPTO;
		}
		catch(CMSException e)
		{
			resultado = Erros.ERRO_ASSINATURA_CARIMBO;
		}
		catch(CertStoreException e)
		{
			resultado = Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		}
		catch(CertificateNotYetValidException nye)
		{
			resultado = Erros.ERRO_CERTIFICADO_AINDA_NAO_VALIDO;
		}
		catch(CertificateExpiredException ex)
		{
			resultado = Erros.ERRO_CERTIFICADO_EXPIRADO;
		}
		return resultado;
	}
	
    /**
     * Calcula o valor do hash do conteudo informado
     * 
     * @param algoritmoHash - algoritmo de hash a ser utilizado
     * @param conteudo - conteudo de input
     * @return o hash do conteudo
     */
    private static byte[] calcularHash(String algoritmoHash, byte[] conteudo)
    {
    	byte[] resultado = null;
        try
        {
            // Any failure, such as an unknown algorithm name, is swallowed and leaves the result
            // null.
            MessageDigest md = MessageDigest.getInstance(algoritmoHash);

            md.update(conteudo);

            resultado = md.digest();
        }
        catch (Exception e){}
        return resultado;
    }
	
	/**
	 * True only when the extended key usage extension of the certificate lists
	 * id-kp-timeStamping. An extension that cannot be parsed gives false.
	 */
	private static boolean possuiExtensaoTimeStamp(X509Certificate c)
    {
    	boolean possuiOIDTimeStamp = false;
    	try
    	{
    		// A certificate without this extension yields null, which counts as false.
    		List<String> usos = c.getExtendedKeyUsage();
    		if(usos != null && usos.contains(KeyPurposeId.id_kp_timeStamping.getId()))
    		{
    			possuiOIDTimeStamp = true;
    		}
    	}
    	catch (CertificateParsingException e) {}
    	return possuiOIDTimeStamp;
    }
}
