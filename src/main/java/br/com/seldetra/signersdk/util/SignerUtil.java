/*
 * Static helpers for CMS/PKCS#7 SignedData: hex and SHA-1 conversions, small byte-array and string
 * utilities, and reading or replacing the certificates and CRLs in a signature. They also attach
 * or detach the signed content, merge two signatures over the same content, handle file I/O, and
 * map signer and timestamp-authority identifiers to timestamp dates. The class keeps no state, so
 * each method parses the bytes it receives. High-level reads go through BouncyCastle's
 * CMSSignedData, while rebuilding a structure goes through lerSignedData at the ASN.1 level.
 * Several methods return null on failure instead of throwing, so callers must check the result.
 */
package br.com.seldetra.signersdk.util;

import br.com.seldetra.signersdk.carimbo.Carimbo;
import br.com.seldetra.signersdk.excecoes.ExcecaoAlgoritmosHashDiferentes;
import br.com.seldetra.signersdk.excecoes.ExcecaoArquivoVazio;
import br.com.seldetra.signersdk.excecoes.ExcecaoAssinaturaInvalida;
import br.com.seldetra.signersdk.excecoes.ExcecaoCarimboInvalido;
import br.com.seldetra.signersdk.excecoes.ExcecaoContentTypeDiferentes;
import br.com.seldetra.signersdk.excecoes.ExcecaoConteudoAssinatura;
import br.com.seldetra.signersdk.excecoes.ExcecaoDestinoInvalido;
import br.com.seldetra.signersdk.excecoes.ExcecaoHashsDiferentes;
import br.com.seldetra.x509.certificado.EmissorSerial;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.certificado.X509DistinguishedName;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.util.AlgoritmoHash;
import br.com.seldetra.x509.util.X509Util;
import br.com.seldetra.x509.util.excecoes.ExcecaoX509UtilCalcularHash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.encoders.Hex;

/**
 * Funcionalidades acessórias para a manipulação de assinaturas CMS.
 */
public class SignerUtil {
		
	/**
	 * Converte um array de bytes para uma string hexadecimal correspondente aos dados.
	 * 
	 * @param dados
	 */
	public static String toHexString(byte[] dados)
	{
		// Builds an uppercase hex string with no separators by converting each byte through
		// toHexString(byte); for example {0x0A, 0xFF} gives "0AFF", and an empty array gives "".
		StringBuffer buffer = new StringBuffer();

		for (byte x : dados) {
			buffer.append(SignerUtil.toHexString(x));
		}
		return buffer.toString().trim();
	}
	
		
	/**
	 * Gera o SHA1 de um conteúdo especificado.
	 * 
	 * @param dados
	 */
	public static byte[] sha1(byte[] dados)
	{
		// Stays null when X509Util throws, so callers get null instead of an exception.
		byte[] hash = null;
		try { hash = X509Util.calcularHash(AlgoritmoHash.SHA1, dados); } catch (ExcecaoX509UtilCalcularHash e) { }
		
		return hash;
	}
	
	/**
	 * Gera o hash SHA1 de um conteúdo especificado, e o devolve no formato String
	 * de bytes em hexadecimal.
	 * 
	 * @param dados
	 */
	public static String hexSHA1(byte[] dados)
	{
		// Same pattern as sha1, except X509Util formats the hash as a string; null means hashing
		// failed.
		String hash = null;
		try { hash = X509Util.calcularHashString(AlgoritmoHash.SHA1, dados); } catch (ExcecaoX509UtilCalcularHash e) { }
		
		return hash;
	}

	/**
	 * &Eacute; utilizado para converter o conte&uacute;do de dados de uma
	 * String hexadecimal para um array de bytes.
	 * 
	 * @param dados
	 */
	public static byte[] toHexBytes(String dados) {
		// Hex.decode turns the text into raw bytes, two characters per byte, so "0AFF" becomes
		// {0x0A, 0xFF}.
		return Hex.decode(dados);
	}

	/**
	 * &Eacute; utilizado para converter um array de bytes para a sua
	 * representa&ccedil;&atilde;o hexadecimal em bytes.
	 * 
	 * @param dados
	 */
	public static byte[] toHexBytes(byte[] dados) {
		// Returns the ASCII bytes of the hex text, so the result is twice as long as the input.
		return Hex.encode(dados);
	}

	/**
	 * Converte um valor especificado em <code>byte</code> para uma string hexadecimal.
	 * 
	 * @param x
	 */
	public static String toHexString(byte x) {
		StringBuffer buffer = new StringBuffer();
		char c;

		// The shift sign-extends negative bytes, but the mask keeps only the high nibble; values
		// 10..15 map to 'a'..'f' (0x61 onward) and 0..9 map to '0'..'9' (0x30 onward).
		if ((c = (char) ((x >> 4) & 0x0F)) > 9)
			c = (char) ((c - 10) + 0x61);
		else
			c = (char) (c + 0x30);

		buffer.append(c);

		// Same mapping applied to the low nibble; for x = (byte) 0xA3 the two steps give 'a' and
		// '3'.
		if ((c = (char) (x & 0x0F)) > 9)
			c = (char) ((c - 10) + 0x61);
		else
			c = (char) (c + 0x30);

		buffer.append(c);
		
		// Uppercasing turns the lowercase letters produced above into "A3" for 0xA3, and -1 gives
		// "FF".
		return buffer.toString().toUpperCase();
	}

	/**
	 * Adiciona cadeia de certificados e LCRs ao conjunto de atributos do pacote PKCS#7.
	 * 
	 * @param signature
	 * @param certificados
	 * @param lcrs
	 */
	public static byte[] addCadeiaCertificacaoLCR(byte[] signature, List<X509Certificado> certificados, List<X509LCR> lcrs) {
		// Keeps the certificates and CRLs already in the signature and adds the given ones.
		return montarCadeiaLCR(signature, certificados, lcrs, false);
	}

	/**
	 * Remove certificados e lcrs originais e grava <code>certificados</code> e <code>lcrs</code> na assinatura.
	 * 
	 * @param signature
	 * @param certificados
	 * @param lcrs
	 */
	public static byte[] setCadeiaCertificacaoLCR(byte[] signature, List<X509Certificado> certificados, List<X509LCR> lcrs) {
		// Discards the certificates already in the signature and writes the given ones; see
		// montarCadeiaLCR for how CRLs are handled in this mode.
		return montarCadeiaLCR(signature, certificados, lcrs, true);
	}

	// Com isSet, os certificados já presentes na assinatura são descartados.
	private static byte[] montarCadeiaLCR(byte[] signature, List<X509Certificado> certificados, List<X509LCR> lcrs, boolean isSet) {

		CMSSignedData cmsSignedData = null;
		try {
			// Input that does not parse as CMS makes the method return null before anything is
			// built.
			cmsSignedData = new CMSSignedData(signature);
		} catch (CMSException e) {
			return null;
		}

		// Holds certificates and CRLs together, because CollectionCertStoreParameters takes one
		// mixed collection; containsCertificate and containsCRL skip entries of the other kind.
		ArrayList<Object> certsList = new ArrayList<Object>();
		List<X509Certificado> certificadosExistentes;
		if (!isSet) {
			// In add mode the existing certificates go in first, so a given certificate equal to
			// one of them is not added twice.
			certificadosExistentes = getCadeias(signature);
			if (certificadosExistentes != null) {
				Iterator<X509Certificado> itcc = certificadosExistentes.iterator();
				while (itcc.hasNext()) {
					certsList.add(itcc.next().getX509Certificate());
				}
			}
		}

		if (certificados != null && !certificados.isEmpty()) {
			Iterator<X509Certificado> itcc = certificados.iterator();
			while (itcc.hasNext()) {
				X509Certificado next = itcc.next();
				// Equality is X509Certificate.equals, so only an identical certificate counts as a
				// duplicate.
				if (!containsCertificate(certsList, next.getX509Certificate())) {
					certsList.add(next.getX509Certificate());
				}
			}
		}

		// Read in both modes, because the block below also needs it when isSet is true.
		List<X509LCR> lcrsExistentes = getLCRs(signature);
		if (!isSet) {
			// As LCRs da assinatura ficam, como os certificados; cada uma entra uma vez.
			List<X509LCR> lcrsMantidas = new ArrayList<X509LCR>();
			if (lcrsExistentes != null) {
				lcrsMantidas.addAll(lcrsExistentes);
			}
			if (lcrs != null) {
				lcrsMantidas.addAll(lcrs);
			}
			Iterator<X509LCR> itlcr = lcrsMantidas.iterator();
			while (itlcr.hasNext()) {
				X509CRL crl = itlcr.next().getX509crl();
				// Uses equals on the CRL objects, so the same CRL supplied both in the signature
				// and in lcrs is listed once.
				if (!certsList.contains(crl)) {
					certsList.add(crl);
				}
			}
		}

		// New CRLs are appended only when both the existing list and lcrs are non-null. A CRL is
		// then skipped if the list already holds one with the same issuer name, so in add mode the
		// CRLs added above are not repeated.
		if (!(lcrsExistentes == null && lcrs == null)) {
			if (lcrsExistentes != null && lcrs != null) {
				Iterator<X509LCR> itlcr = lcrs.iterator();
				while (itlcr.hasNext()) {
					X509LCR next = itlcr.next();
					if (!containsCRL(certsList, next.getX509crl())) {
						certsList.add(next.getX509crl());
					}
				}
			}
		}

		try {
			// Replaces both the certificate and CRL sets of the signature with certsList. If this
			// throws, the exception is swallowed and the unchanged parsed signature is encoded
			// below.
			cmsSignedData = CMSSignedData.replaceCertificatesAndCRLs(cmsSignedData, CertStore.getInstance("Collection", new CollectionCertStoreParameters(certsList)));
		} catch (InvalidAlgorithmParameterException e) {
		} catch (CMSException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		byte[] resultado = null;

		try {
			// Stays null if encoding fails, which the caller receives as the result.
			resultado = cmsSignedData.getEncoded();
		} catch (IOException e) {
		}

		return resultado;
	}

	/**
	 * Extrai a cadeia de certificados de um pacote de assinatura.
	 * 
	 * @param signature
	 */
	public static List<X509Certificado> getCadeias(byte[] signature) {
		// Stays null when parsing or reading the store fails; an empty list means the signature
		// parsed but carries no certificates.
		List<X509Certificado> certificados = null;
		try {
			CMSSignedData cmsSignedData = new CMSSignedData(signature);
			// The certificate store is read with the "SUN" provider, and a missing provider falls
			// into the NoSuchProviderException branch.
			CertStore certsAndCrls = cmsSignedData.getCertificatesAndCRLs("Collection", "SUN");

			// An empty X509CertSelector matches every certificate in the store.
			Iterator<? extends Certificate> it = certsAndCrls.getCertificates(new X509CertSelector()).iterator();

			certificados = new ArrayList<X509Certificado>();
			while (it.hasNext()) {
				Certificate next = it.next();
				certificados.add(new X509Certificado(next));
			}
		} catch (NoSuchAlgorithmException e) {
		} catch (CMSException e) {
		} catch (NoSuchProviderException e) {
		} catch (CertStoreException e) {
		}
		return certificados;
	}

	/**
	 * Extrai a lista de LCRs de um pacote de assinatura.
	 * 
	 * @param signature
	 */
	public static List<X509LCR> getLCRs(byte[] signature) {
		// Returns null if parsing fails before the list is created; an exception inside the loop
		// returns the CRLs read so far.
		List<X509LCR> lcrs = null;
		try {
			CMSSignedData cmsSignedData = new CMSSignedData(signature);
			CertStore certsAndCrls = cmsSignedData.getCertificatesAndCRLs("Collection", "SUN");

			// An empty selector matches every CRL; each one is cast to X509CRL before wrapping.
			Iterator<? extends CRL> it = certsAndCrls.getCRLs(new X509CRLSelector()).iterator();

			lcrs = new ArrayList<X509LCR>();
			while (it.hasNext()) {
				X509CRL next = (X509CRL) it.next();
				lcrs.add(new X509LCR(next));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lcrs;
	}

	/**
	 * Duplica o tamanho do array inserindo um byte zero intercalado.
	 * 
	 * @param value
	 */
	public static byte[] intercalaComZero(byte[] value) {
		// The output is twice the input length; for example {0x41, 0x42} becomes {0x41, 0x00,
		// 0x42, 0x00}, and an empty array stays empty.
		int tam = value.length << 1;
		byte[] newValue = new byte[tam];

		int i = 0, count = 0;
		while (i < tam) {
			// Even positions take the next input byte in order, and odd positions stay zero.
			if (i % 2 == 0) {
				newValue[i] = value[count++];
			} else {
				newValue[i] = 0;
			}
			i++;
		}
		return newValue;
	}

	/**
	 * Acrescenta um byte de valor 0 ao array recebido por parâmetro.
	 * 
	 * @param value
	 */
	public static byte[] acrescentaZero(byte[] value) {

		// The new array is one byte longer; the trailing slot is already zero from allocation, and
		// the assignment below sets it explicitly.
		byte[] newValue = new byte[value.length + 1];
		int i = 0;
		while (i < value.length) {
			newValue[i] = value[i];
			i++;
		}
		newValue[newValue.length - 1] = 0;
		return newValue;
	}

	/**
	 * Concatena dois arrays de byte em um terceiro.
	 * 
	 * @param array1
	 * @param array2
	 */
	public static byte[] concatena(byte[] array1, byte[] array2) {
		// Sized for both inputs; array1 fills positions 0..n-1 and array2 follows from n, so {1,2}
		// and {3} give {1,2,3}.
		byte[] newValue = new byte[array1.length + array2.length];
		int count = 0;
		while (count < array1.length) {
			newValue[count] = array1[count];
			count++;
		}

		for (int j = 0; j < array2.length; j++) {
			newValue[count++] = array2[j];
		}
		return newValue;
	}

	/**
	 * Inverte a ordem dos elementos separados por vírgula na String recebida como parâmetro.
	 * 
	 * @param value
	 */
	public static String inverte(String value) {
		// Splits on bare commas without trimming, so surrounding spaces stay with each part.
		String[] nomes = value.split(",");
		StringBuffer string = new StringBuffer();
		// Walks the parts backwards with a trailing comma each time; "CN=a,O=b,C=c" becomes
		// "CN=a,O=b,C=c" reversed as "C=c,O=b,CN=a".
		for (int i = nomes.length - 1; i >= 0; i--) {
			string.append(nomes[i] + ",");
		}
		// Drops the final comma added by the loop; for an empty string split yields one empty
		// part, so the result is "".
		string.deleteCharAt(string.lastIndexOf(","));
		return string.toString();
	}

	/**
	 * Junta um conteúdo original com um SignedData: assinado ou não, com dados ou não dados.
	 * 
	 * @param conteudoOriginal
	 * @param conteudoPkcs7
	 */
	public static byte[] juntar(byte[] conteudoOriginal, byte[] conteudoPkcs7) {
		try {
			// Parses the PKCS#7 at the ASN.1 level so its parts can be reused unchanged in a new
			// SignedData.
			SignedData signedData = lerSignedData(conteudoPkcs7);

			// The original bytes become encapsulated content of type data, whatever content type
			// the input had.
			ContentInfo info = new ContentInfo(CMSObjectIdentifiers.data, new BERConstructedOctetString(conteudoOriginal));
			// Digest algorithms, certificates, CRLs and signer infos are carried over as they are;
			// only the encapsulated content changes.
			SignedData signedData2 = new SignedData(signedData.getDigestAlgorithms(), info, signedData.getCertificates(), signedData.getCRLs(), signedData.getSignerInfos());

			ContentInfo signedContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData2);

			// Any failure while parsing or encoding is swallowed and the method returns null.
			return signedContentInfo.getDEREncoded();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Extrai o conteúdo de um SignedData. Se a assinatura for detached, lançará exceção.
	 * 
	 * @param signature
	 * @throws ExcecaoConteudoAssinatura
	 */
	public static byte[] extrairConteudoCMS(byte[] signature) throws ExcecaoConteudoAssinatura {
		try {
			// Extrai o conteúdo original do PKCS7
			CMSSignedData cmsSignedData = new CMSSignedData(signature);
			// For a detached signature getSignedContent returns null, so the write below throws
			// the NullPointerException that is mapped to the detached-signature message.
			CMSProcessableByteArray conteudo = (CMSProcessableByteArray) cmsSignedData.getSignedContent();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			conteudo.write(os);

			return os.toByteArray();
		} catch (CMSException e) {
			throw new ExcecaoConteudoAssinatura(e);
		} catch (IOException e) {
			throw new ExcecaoConteudoAssinatura(e);
		} catch (NullPointerException e) {
			throw new ExcecaoConteudoAssinatura("Não é possível extrair conteúdo de assinatura detached.", e);
		}

	}

	/**
	 * Extrai o conteúdo assinado de um SignedData. Em caso de assinatura detached, lançará exceção.
	 * 
	 * @param signature
	 * @param outputFilePath
	 * @throws ExcecaoConteudoAssinatura
	 */
	public static boolean extrairConteudoCMS(String signature, String outputFilePath) throws ExcecaoConteudoAssinatura {
		try {
			// Extrai o conteúdo original do PKCS7
			CMSSignedData cmsSignedData = new CMSSignedData(FileUtils.readFileToByteArray(new File(signature)));

			// The signature is read from the path given in signature and the content streams
			// straight to outputFilePath; the stream is closed even when writing fails.
			CMSProcessableByteArray conteudo = (CMSProcessableByteArray) cmsSignedData.getSignedContent();
			try (FileOutputStream fos = new FileOutputStream(outputFilePath)) {
				conteudo.write(fos);
			}

			// Only returns true; every failure is reported as ExcecaoConteudoAssinatura.
			return true;
		} catch (CMSException e) {
			throw new ExcecaoConteudoAssinatura(e);
		} catch (IOException e) {
			throw new ExcecaoConteudoAssinatura(e);
		} catch (NullPointerException e) {
			throw new ExcecaoConteudoAssinatura("Não é possível extrair conteúdo de assinatura detached.", e);
		}
	}

	/**
	 * Remove o conteúdo de uma assinatura CMS (convertendo-a para assinatura detached,
	 * se já não for).
	 * 
	 * @param signature
	 * @throws ExcecaoAssinaturaInvalida
	 */
	public static byte[] extrairAssinaturaCMS(byte[] signature) throws ExcecaoAssinaturaInvalida {
		try {
			SignedData signedData = lerSignedData(signature);

			// Keeps the original content type but sets the content to null, which turns the result
			// into a detached signature.
			ContentInfo info = new ContentInfo(signedData.getEncapContentInfo().getContentType(), null);
			ASN1Set digestAlgorithms = signedData.getDigestAlgorithms();
			SignedData signedData2 = new SignedData(digestAlgorithms, info, signedData.getCertificates(), signedData.getCRLs(), signedData.getSignerInfos());

			ContentInfo signedContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData2);

			return signedContentInfo.getDEREncoded();
		} catch (IOException e) {
			throw new ExcecaoAssinaturaInvalida(e);
		}
	}

	/**
	 * Copia signerInfo de um para o outro SignedData.
	 * 
	 * Restri&ccedil;es de uso do m&eacute;todo:
	 * 
	 * <ol>
	 *  <li>Ambos os signedData devem ser correspondentes ao mesmo conte&uacute;do;</li>
	 *  <li>O conte&uacute;do n&atilde;o dever&aacute; se embutido em mais de uma assinatura, pois os CRLs e cadeias
	 *      de certificados ser&atilde;o juntados.</li>
	 * </ol>
	 * 
	 * @param signedData1Bytes
	 * @param signedData2Bytes
	 * @throws ExcecaoHashsDiferentes 
	 * @throws ExcecaoContentTypeDiferentes 
	 * @throws ExcecaoAlgoritmosHashDiferentes 
	 */
	public static byte[] juntarAssinados(byte[] signedData1Bytes, byte[] signedData2Bytes) throws ExcecaoContentTypeDiferentes, ExcecaoHashsDiferentes, ExcecaoAlgoritmosHashDiferentes {
		try {
			SignedData signedData1 = lerSignedData(signedData1Bytes);
			SignedData signedData2 = lerSignedData(signedData2Bytes);

			ContentInfo contentInfo1 = signedData1.getEncapContentInfo();
			ContentInfo contentInfo2 = signedData2.getEncapContentInfo();

			// Content types are compared first, so signatures over different kinds of content are
			// rejected before their hashes are checked.
			if(!contentInfo1.getContentType().getDERObject().equals(contentInfo2.getContentType().getDERObject()))
				throw new ExcecaoContentTypeDiferentes();
			
			// Each list holds the encoded messageDigest attribute of every signer in that
			// signature.
			List<byte[]> hashBytesList1 = obterHashsAtributos(signedData1Bytes);
			List<byte[]> hashBytesList2 = obterHashsAtributos(signedData2Bytes);

			// Every digest of the first signature must equal every digest of the second, so a
			// signature whose own signers disagree is also rejected here.
			for (byte[] hashBytes1 : hashBytesList1) {
				for (byte[] hashBytes2 : hashBytesList2) {
					if(!Arrays.equals(hashBytes1, hashBytes2))
						throw new ExcecaoHashsDiferentes();
				}
			}

			// Compares the two digest algorithm sets as ASN.1 sets; any difference raises
			// ExcecaoAlgoritmosHashDiferentes.
			if (!signedData1.getDigestAlgorithms().equals(signedData2.getDigestAlgorithms()))
				throw new ExcecaoAlgoritmosHashDiferentes();

			ASN1Set digestAlgorithms = signedData1.getDigestAlgorithms();
			// Certificates, CRLs and signer infos from both inputs are merged, dropping entries of
			// the second whose DER encoding already appears in the first.
			ASN1Set certificados = mesclarConjuntos(signedData1.getCertificates(), signedData2.getCertificates());

			ASN1Set crls = mesclarConjuntos(signedData1.getCRLs(), signedData2.getCRLs());

			ASN1Set signerInfos = mesclarConjuntos(signedData1.getSignerInfos(), signedData2.getSignerInfos());

			// The encapsulated content of the first signature is the one kept.
			SignedData signedData3 = new SignedData(digestAlgorithms, contentInfo1, certificados, crls, signerInfos);
			return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData3).getDEREncoded();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads each signer's signed messageDigest attribute in encoded form; parse or encoding errors
	 * are printed and end the loop, returning the digests gathered so far.
	 */
	private static List<byte[]> obterHashsAtributos(byte[] signedDataBytes) {
		List<byte[]> hashBytesList = new ArrayList<byte[]>();
		CMSSignedData signedData = null;
		try {
			signedData = new CMSSignedData(signedDataBytes);
			SignerInformationStore signerInfos = signedData.getSignerInfos();
			for (Object object : signerInfos.getSigners()) {
				SignerInformation signer = (SignerInformation) object;
				hashBytesList.add(signer.getSignedAttributes().get(CMSAttributes.messageDigest).getEncoded());
			}
		} catch (CMSException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashBytesList;
	}
	
	/**
	 * If either set is null the other is returned as it is; if both are null the result is null.
	 */
	private static ASN1Set mesclarConjuntos(ASN1Set conj1, ASN1Set conj2) {
		if (conj1 == null)
			return conj2;

		if (conj2 == null)
			return conj1;

		ASN1EncodableVector vector = new ASN1EncodableVector();
		Enumeration<?> e1 = conj1.getObjects();
		Enumeration<?> e2 = conj2.getObjects();

		// The first set's elements are added unconditionally, so duplicates already inside it
		// remain.
		while (e1.hasMoreElements()) {
			vector.add((DEREncodable) e1.nextElement());
		}

		while (e2.hasMoreElements()) {
			adicionarSemDuplicata((DEREncodable) e2.nextElement(), vector);
		}

		// The merged elements are wrapped in a BERSet in the order they were added.
		return new BERSet(vector);
	}

	/**
	 * Compares d with each element by full DER encoding, a linear scan per call; if encoding
	 * fails, d is not added.
	 */
	private static void adicionarSemDuplicata(DEREncodable d, DEREncodableVector vector) {
		boolean contem = false;
		for (int i = 0; i < vector.size(); i++) {
			DEREncodable encodable = vector.get(i);
			try {
				if (Arrays.equals(d.getDERObject().getEncoded(), encodable.getDERObject().getEncoded()))
					contem = true;
			} catch (IOException e) {
				return;
			}
		}
		if (!contem)
			vector.add(d);
	}
	
	/**
	 * Faz a leitura de um arquivo e retorna o seu conteúdo em um array de bytes.
	 * 
	 * @param arquivo
	 * @throws IOException
	 * @throws ExcecaoArquivoVazio 
	 */
	public static byte[] lerArquivo(String arquivo) throws IOException, ExcecaoArquivoVazio {
		File file = new File(arquivo);
		// The file length is cast to int, which sets the size of the buffer below.
		int size = (int) file.length();
		
		// Only an existing empty file raises ExcecaoArquivoVazio; a missing file reaches
		// FileInputStream, which throws FileNotFoundException.
		if(file.exists() && size == 0){
			throw new ExcecaoArquivoVazio();
		}
		
		byte[] bytes = new byte[size];
		try (FileInputStream fis = new FileInputStream(file)) {
			// readFully throws if the file yields fewer bytes than the length measured above.
			IOUtils.readFully(fis, bytes);
		}
		
		return bytes;
	}
	
	/**
	 * Writes the encoded signature into the directory caminhoDestino under nomeArquivo, replacing
	 * any file with that name.
	 */
	public static void escreverArquivo(CMSSignedData conteudoSigned, String caminhoDestino, String nomeArquivo) throws IOException, ExcecaoDestinoInvalido{
		File destino = new File(caminhoDestino);
		
		// Rejects a destination that does not exist or is not a directory before anything is
		// written.
		if(!destino.isDirectory()){
			throw new ExcecaoDestinoInvalido();
		}
		
		// Adds the platform separator only when the path does not already end with one, so "out"
		// becomes "out/" on a system whose separator is "/", while "out/" stays unchanged.
		if (caminhoDestino.lastIndexOf(System.getProperty("file.separator")) != caminhoDestino.length() - 1){
			caminhoDestino += System.getProperty("file.separator");
			}
			
		String resultFilePath = caminhoDestino + nomeArquivo;
		try (FileOutputStream fos = new FileOutputStream(resultFilePath)) {
			fos.write(conteudoSigned.getEncoded());
		}
	}
	
	/**
	 * Returns the last path component without a .p7s suffix; "dir/doc.pdf.p7s" gives "doc.pdf",
	 * and "doc.P7S" gives "doc" because the check ignores case.
	 */
	public static String obterNomeDoArquivo(String caminho){
		try{
			String nomeCompleto = new File(caminho).getName();
			String nomeArquivo = nomeCompleto;
			
			if(nomeCompleto.toLowerCase().endsWith(".p7s")){
				nomeArquivo = nomeCompleto.substring(0,nomeCompleto.lastIndexOf("."));
			}
			
			return nomeArquivo;
		}catch(Exception e){
			// On any exception the input path is returned unchanged.
			return caminho;
		}
		
	}
	
	/**
	 * Formats the date as dd/MM/yyyy HH:mm:ss at zero offset, so the output does not depend on the
	 * JVM's default zone; null gives "".
	 */
	public static String converterParaDataUTC(Date date) {
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			SimpleTimeZone gmt = new SimpleTimeZone(0, "Z");
			sdf.setTimeZone(gmt);
			return sdf.format(date);
		}
		return "";
	}
	
	/**
	 * Scans the mixed list; CRL entries fail the cast and are skipped, so only certificates are
	 * compared.
	 */
	private static boolean containsCertificate(ArrayList<?> certsList, X509Certificate x509Certificate) {

		Iterator<?> iterator = certsList.iterator();

		while (iterator.hasNext()) {

			try {

				X509Certificate cert = (X509Certificate) iterator.next();

				if (cert.equals(x509Certificate)) {
					return true;
				}
			} catch (ClassCastException cce) {
				// do nothing...

			}
		}

		return false;
	}
	
	/**
	 * Certificate entries fail the cast and are skipped, so only CRLs are compared.
	 */
	private static boolean containsCRL(ArrayList<?> certsList, X509CRL x509CRL) {

		Iterator<?> iterator = certsList.iterator();
		
		while (iterator.hasNext()) {

			try {
				
				X509CRL crl = (X509CRL) iterator.next();

				// An entry with the same issuer name counts as a match even when the CRL differs,
				// so at most one CRL per issuer is added this way.
				if(crl.getIssuerDN().getName().equals(x509CRL.getIssuerDN().getName())){
					return true;
				}
				
				if (crl.equals(x509CRL)) {
					return true;
				}
			} catch (ClassCastException cce) {
				// do nothing...

			}
		}

		return false;
	}

	/**
	 * Expects the top-level object to be a DERSequence ContentInfo whose content is a SignedData
	 * sequence; a different structure causes a ClassCastException from the casts.
	 */
	private static SignedData lerSignedData(byte[] content) throws IOException {
		ASN1InputStream inputStream = new ASN1InputStream(content);
		DERSequence sequence = (DERSequence) inputStream.readObject();
		ContentInfo contentInfo = new ContentInfo(sequence);
		return new SignedData((ASN1Sequence) contentInfo.getContent());
	}
	
	/**
	 * Filters the result of getCadeias down to end-entity certificates; null is passed through
	 * when the signature cannot be read.
	 */
	public static List<X509Certificado> extrairCertificadosFinais(byte[] conteudoComAssinatura) {
		List<X509Certificado> cadeias = SignerUtil.getCadeias(conteudoComAssinatura);
		if (cadeias == null) {
			return null;
		}
		for (Iterator<X509Certificado> iterator = cadeias.iterator(); iterator.hasNext();) {
			X509Certificado x509Certificado = iterator.next();
			if (!x509Certificado.isEntidadeFinal()) {
				iterator.remove();
			}
		}
		return cadeias;
	}
	
	/**
	 * Keys each signer, and each signer's first timestamp authority, by issuer and serial, with
	 * the timestamp date as the value. putAll lets a later signer with the same key replace an
	 * earlier entry.
	 */
	public static HashMap<EmissorSerial, Date> getEmissoresDatas(byte[] conteudoSigned) throws ExcecaoAssinaturaInvalida {
		HashMap<EmissorSerial, Date> map;
		try {
			map = new HashMap<EmissorSerial, Date>();
			CMSSignedData cmsSignedData = new CMSSignedData(conteudoSigned);
			SignerInformationStore signer = cmsSignedData.getSignerInfos();
			for (Object object : signer.getSigners()) {
				SignerInformation signerInformation = (SignerInformation) object;
				map.putAll(obterEmissoresDatasCarimbo(signerInformation));
			}
		} catch (CMSException e) {
			throw new ExcecaoAssinaturaInvalida(e);
		}
		return map;
	}

	/**
	 * Falls back to the current time when there are no unsigned attributes, no timestamps, or a
	 * timestamp cannot be read.
	 */
	private static HashMap<EmissorSerial, Date> obterEmissoresDatasCarimbo(SignerInformation signerInformation) {
		HashMap<EmissorSerial, Date> map = new HashMap<EmissorSerial, Date>();
		List<Carimbo> carimbos = null;
		Date dataGerada = null;
		try {
			AttributeTable attributeTable = signerInformation.getUnsignedAttributes();
			carimbos = SignerUtil.getCarimbos(attributeTable);
			// With an empty list, get(0) throws and is caught, so dataGerada becomes now while
			// carimbos stays an empty list.
			dataGerada = carimbos.get(0).getDataCarimbo();
		} catch (Exception e) {
			dataGerada = new Date();
		}

		// The signer entry is always added, whether or not a timestamp was found.
		X509DistinguishedName emissor = new X509DistinguishedName(signerInformation.getSID().getIssuer().getName());
		BigInteger serial = signerInformation.getSID().getSerialNumber();

		map.put(new EmissorSerial(emissor, serial), dataGerada);

		if (carimbos != null && carimbos.size() > 0) {
			// a lista de carimbos vem ordenada; usa-se o primeiro
			X509Certificado certificatedaTsa = carimbos.get(0).getCertificado();
			X509DistinguishedName emissorTsa = certificatedaTsa.getX509EmissorDN();
			BigInteger serialTsa = certificatedaTsa.getNumeroSerial(); 

			// The timestamp authority's certificate gets the same date as the signer it stamped.
			map.put(new EmissorSerial(emissorTsa, serialTsa), dataGerada);
		}
		
		return map;
	}
	
	/**
	 * Wraps every signatureTimeStampToken attribute as a Carimbo and sorts the list by Carimbo's
	 * natural ordering; with no such attributes the result is an empty list.
	 */
	public static List<Carimbo> getCarimbos(AttributeTable table) throws ExcecaoCarimboInvalido {
		List<Carimbo> carimboList = new ArrayList<Carimbo>();

		ASN1EncodableVector vector = table.getAll(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		for (int i = 0; i < vector.size(); i++) {
			carimboList.add(new Carimbo((Attribute) vector.get(i)));
		}
		Collections.sort(carimboList);
		return carimboList;
	}
}
