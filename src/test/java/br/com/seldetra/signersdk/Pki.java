/*
 * Builds a small PKI in code for the tests: RSA keys, a self-signed root, a user certificate
 * issued by it, the root's CRL, a PKCS#12 store, time-stamp tokens and an optional HTTP CRL
 * server. The constructor writes everything under one base folder: the root certificate in
 * "cadeia", the CRL in "lcrs" and the user key store in "usuario.p12". The static helpers are also
 * used on their own by the tests, to issue expired CRLs, write files and stamp signatures. Every
 * certificate takes its serial from one shared counter. All signing goes through the BouncyCastle
 * provider, which is registered when the class loads.
 */
package br.com.seldetra.signersdk;

import br.com.seldetra.signersdk.exemplo.RepositorioPkcs12;
import br.com.seldetra.signersdk.signer.Verificador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.sun.net.httpserver.HttpServer;

/**
 * Gera em código, para os testes, chaves, certificados, LCRs, key stores PKCS#12, carimbos do tempo e um servidor de
 * LCR em 127.0.0.1.
 */
public class Pki
{
	/**
	 * SENHA protects both the PKCS#12 store and its key entry. ALIAS is the single entry name that
	 * the tests pass when they sign.
	 */
	public static final String SENHA = "senha", ALIAS = "usuario", POLITICA_ICP = "2.16.76.1.2.1.1";
	/**
	 * Starts at the current time and is incremented for each certificate. So certificates issued
	 * in one JVM run never share a serial.
	 */
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	static
	{
		// The generators below sign with the "BC" provider. It must be registered before the first
		// certificate, CRL or token is made.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Field initializers run before the constructor body, so both key pairs exist before any
	 * certificate is issued.
	 */
	public KeyPair chavesRaiz = chaves(), chavesUsuario = chaves();
	public X509Certificate raiz, usuario;
	public File pastaCadeia, pastaLCRs, p12;
	public HttpServer servidor;
	public RepositorioPkcs12 repositorio;

	/**
	 * Raiz (gravada em pastaCadeia), usuário emitido por ela, key store do usuário e LCR da raiz em pastaLCRs. Com
	 * servir, essa LCR é servida em 127.0.0.1 e o certificado do usuário traz o seu endereço.
	 */
	public Pki(File base, boolean servir, String politica, Date inicio, Date fim, boolean revogado) throws Exception
	{
		// The server starts first because the user certificate embeds its URL. The CRL file it
		// serves is only written a few steps later, but it is read on each request, so nothing is
		// fetched before it exists.
		this.servidor = servir ? servir(new File(base, "lcrs/raiz.crl")) : null;
		this.raiz = emitir("CN=Raiz Teste", chavesRaiz.getPublic(), null, chavesRaiz.getPrivate(), dias(-3650), dias(3650), "AC", null, null);
		this.usuario = emitir("CN=Usuario Teste", chavesUsuario.getPublic(), raiz, chavesRaiz.getPrivate(), inicio, fim, null, servir ? url(servidor) : null, politica);
		// gravar returns the folder, so pastaCadeia and pastaLCRs name directories.
		this.pastaCadeia = gravar(new File(base, "cadeia"), "raiz.cer", raiz.getEncoded());
		// The root CRL runs from 30 days ago to 30 days ahead. When revogado is set, it lists the
		// user's serial.
		this.pastaLCRs = gravar(new File(base, "lcrs"), "raiz.crl", lcr(raiz, chavesRaiz.getPrivate(), dias(-30), dias(30), revogado ? usuario.getSerialNumber() : null).getEncoded());
		this.p12 = p12(new File(base, "usuario.p12"), chavesUsuario.getPrivate(), usuario, raiz);
		this.repositorio = new RepositorioPkcs12(p12.getPath(), SENHA);
	}

	public Pki(File base) throws Exception
	{
		// A plain Pki has no server, no policy, no revocation, and a user valid from one day ago
		// until 365 days ahead.
		this(base, false, null, dias(-1), dias(365), false);
	}

	public String hashRaiz()
	{
		// The root's hex SHA-1 is the value the verifier takes as a trusted root.
		return hash(raiz);
	}

	/**
	 * Verificador com a pasta da cadeia, a pasta de LCRs e a raiz confiável.
	 */
	public Verificador verificador() throws Exception
	{
		Verificador verificador = new Verificador(pastaCadeia.getPath());
		verificador.setCaminhoLCRsCadeiaCertificacao(pastaLCRs.getPath(), pastaCadeia.getPath());
		// Without the trusted root hash, the chain could not end in an accepted root.
		verificador.setConfiaveis(new String[] {hashRaiz()});
		return verificador;
	}

	/**
	 * Outro usuário emitido pela mesma raiz, com o seu próprio key store.
	 */
	public RepositorioPkcs12 outroUsuario(File pasta) throws Exception
	{
		KeyPair chaves = chaves();
		X509Certificate outro = emitir("CN=Outro Usuario", chaves.getPublic(), raiz, chavesRaiz.getPrivate(), dias(-1), dias(365), null, null, null);
		return new RepositorioPkcs12(p12(new File(pasta, "outro.p12"), chaves.getPrivate(), outro, raiz).getPath(), SENHA);
	}

	public static KeyPair chaves()
	{
		try
		{
			KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
			// 1024-bit keys keep the generation fast for the tests.
			gerador.initialize(1024);
			return gerador.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Date dias(int dias)
	{
		// The long literal keeps the multiplication from overflowing int. For example, 400 days is
		// 400 * 86400000 = 34,560,000,000, far above the int maximum of 2,147,483,647.
		return new Date(System.currentTimeMillis() + dias * 86400000L);
	}

	public static String hash(X509Certificate certificado)
	{
		try
		{
			// Hashes the DER encoding and gives lowercase hex.
			return new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(certificado.getEncoded())));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Emite um certificado; sem emissor, autoassinado. Tipo "AC" (keyCertSign e cRLSign), "ACT" (uso de carimbo do
	 * tempo) ou null (entidade final).
	 */
	public static X509Certificate emitir(String nome, PublicKey chave, X509Certificate emissor, PrivateKey chaveEmissor, Date inicio, Date fim, String tipo, String url, String politica) throws Exception
	{
		X509V3CertificateGenerator gerador = new X509V3CertificateGenerator();
		gerador.setSerialNumber(BigInteger.valueOf(SERIAL.incrementAndGet()));
		gerador.setSubjectDN(new X500Principal(nome));
		// A self-signed certificate has the same issuer and subject, and the caller must pass its
		// own private key as chaveEmissor.
		gerador.setIssuerDN(emissor == null ? new X500Principal(nome) : emissor.getSubjectX500Principal());
		gerador.setNotBefore(inicio);
		gerador.setNotAfter(fim);
		gerador.setPublicKey(chave);
		gerador.setSignatureAlgorithm("SHA256WithRSAEncryption");
		if("ACT".equals(tipo))
		{
			gerador.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		if("AC".equals(tipo))
		{
			// The CA extensions are critical, so verifiers must understand them to accept the
			// root.
			gerador.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
			gerador.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		}
		if(url != null)
		{
			GeneralNames nomes = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url));
			// A single distribution point with the URL as its name. The reasons and the CRL issuer
			// are left empty.
			gerador.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(nomes), null, null)}));
		}
		if(politica != null)
		{
			// Writes a CertificatePolicies sequence holding one policy OID.
			gerador.addExtension(X509Extensions.CertificatePolicies, false, new DERSequence(new PolicyInformation(new DERObjectIdentifier(politica))));
		}
		return gerador.generate(chaveEmissor, "BC");
	}

	public static X509CRL lcr(X509Certificate emissor, PrivateKey chave, Date inicio, Date proxima, BigInteger revogado) throws Exception
	{
		X509V2CRLGenerator gerador = new X509V2CRLGenerator();
		gerador.setIssuerDN(emissor.getSubjectX500Principal());
		gerador.setThisUpdate(inicio);
		gerador.setNextUpdate(proxima);
		gerador.setSignatureAlgorithm("SHA256WithRSAEncryption");
		if(revogado != null)
		{
			// The entry is dated two days ago with reason code 0.
			gerador.addCRLEntry(revogado, dias(-2), 0);
		}
		return gerador.generate(chave, "BC");
	}

	public static File gravar(File pasta, String nome, byte[] conteudo) throws Exception
	{
		// Commons IO creates missing parent folders, so base subfolders need not exist.
		FileUtils.writeByteArrayToFile(new File(pasta, nome), conteudo);
		// Returns the folder, not the written file, and callers depend on this.
		return pasta;
	}

	public static File p12(File arquivo, PrivateKey chave, X509Certificate... cadeia) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loading with null sets up an empty store before the entry is added.
		keyStore.load(null, null);
		// The first certificate of cadeia must be the one that matches the key. The rest form its
		// chain.
		keyStore.setKeyEntry(ALIAS, chave, SENHA.toCharArray(), cadeia);
		try (OutputStream saida = new FileOutputStream(arquivo))
		{
			keyStore.store(saida, SENHA.toCharArray());
		}
		return arquivo;
	}

	/**
	 * Serve o conteúdo atual do arquivo, em qualquer caminho, numa porta livre de 127.0.0.1.
	 */
	public static HttpServer servir(final File arquivo) throws Exception
	{
		// Port 0 lets the system pick a free port. Every path falls under the "/" context.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", troca -> {
			// The file is read on each request, so overwriting it changes what the next download
			// returns. A missing or empty file becomes a 404.
			byte[] conteudo = arquivo.isFile() ? FileUtils.readFileToByteArray(arquivo) : new byte[0];
			// A length of -1 sends no body with the 404. The write of the empty array that follows
			// adds nothing.
			troca.sendResponseHeaders(conteudo.length > 0 ? 200 : 404, conteudo.length > 0 ? conteudo.length : -1);
			troca.getResponseBody().write(conteudo);
			troca.close();
		});
		servidor.start();
		return servidor;
	}

	/**
	 * Um endereço novo no servidor, para que o cache de LCRs nunca o conheça.
	 */
	public static String url(HttpServer servidor)
	{
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/" + UUID.randomUUID() + ".crl";
	}

	/**
	 * Acrescenta ao primeiro assinante um carimbo do tempo emitido em data, por uma ACT gerada aqui, sobre o SHA-1
	 * de carimbado (nulo: o valor da assinatura desse assinante).
	 */
	public static byte[] carimbar(byte[] assinatura, Date data, byte[] carimbado) throws Exception
	{
		CMSSignedData cms = new CMSSignedData(assinatura);
		// Copied into a list so the first signer can be replaced while the others stay in place.
		List<SignerInformation> assinantes = new ArrayList<SignerInformation>(cms.getSignerInfos().getSigners());
		KeyPair chavesACT = chaves();
		// Each call creates a new self-signed stamp authority with the time-stamping key usage. So
		// each token carries its own certificate.
		X509Certificate act = emitir("CN=ACT Teste", chavesACT.getPublic(), null, chavesACT.getPrivate(), dias(-3650), dias(3650), "ACT", null, null);
		TimeStampTokenGenerator carimbador = new TimeStampTokenGenerator(chavesACT.getPrivate(), act, TSPAlgorithms.SHA1, "1.2.3");
		carimbador.setCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Arrays.asList(act)), "BC"));
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(carimbado == null ? assinantes.get(0).getSignature() : carimbado);
		TimeStampRequestGenerator pedido = new TimeStampRequestGenerator();
		// Asking for the certificate makes the token include the stamp authority's certificate
		// from the CertStore set above.
		pedido.setCertReq(true);
		// The token's serial is always 1, and its generation time is the given date.
		byte[] token = carimbador.generate(pedido.generate(TSPAlgorithms.SHA1, hash), BigInteger.ONE, data, "BC").getEncoded();
		ASN1EncodableVector atributos = new ASN1EncodableVector();
		atributos.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Object.fromByteArray(token))));
		// Replaces all unsigned attributes of the first signer with just this token attribute.
		assinantes.set(0, SignerInformation.replaceUnsignedAttributes(assinantes.get(0), new AttributeTable(atributos)));
		return CMSSignedData.replaceSigners(cms, new SignerInformationStore(assinantes)).getEncoded();
	}
}
