/*
 * Wraps a PKCS#12 key store that is loaded once from a file and password, then answers lookups by
 * alias. For each alias, the first entry of the stored chain is the certificate itself and the
 * remaining entries form its certification chain. The private key is read with the password given
 * to the call or, when that is null, with the store password. Missing aliases raise
 * ExcecaoAliasNaoEncontrado, and KeyStoreException is wrapped as ExcecaoCarregandoKeyStore.
 */
package br.com.seldetra.signersdk.exemplo;

import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoAliasNaoEncontrado;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoCarregandoKeyStore;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoChavePrivadaIrrecuperavel;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoX509Repositorio;
import br.com.seldetra.x509.repositorios.interfaces.IRepositorio;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Repositório de certificados sobre um key store PKCS#12 (arquivo e senha): o que o usuário da biblioteca entrega ao
 * Assinador e ao Verificador.
 */
public class RepositorioPkcs12 implements IRepositorio
{
	private final KeyStore keyStore;
	/**
	 * Kept after loading because getChavePrivada uses it as the key password when the caller
	 * passes null.
	 */
	private final String senha;

	public RepositorioPkcs12(String arquivo, String senha) throws ExcecaoCarregandoKeyStore
	{
		this.senha = senha;
		try (InputStream entrada = new FileInputStream(arquivo))
		{
			this.keyStore = KeyStore.getInstance("PKCS12");
			// Any failure here (missing file, wrong password, bad format) becomes
			// ExcecaoCarregandoKeyStore; a null senha throws NullPointerException inside the try
			// and is wrapped the same way.
			this.keyStore.load(entrada, senha.toCharArray());
		}
		catch (Exception e)
		{
			throw new ExcecaoCarregandoKeyStore(e);
		}
	}

	public X509Certificado getCertificado(String alias) throws ExcecaoX509Repositorio
	{
		return new X509Certificado(this.getCadeia(alias)[0]);
	}

	public String getAlias(X509Certificado certificado) throws ExcecaoX509Repositorio
	{
		try
		{
			// getCertificateAlias returns null when no entry holds this certificate.
			String alias = this.keyStore.getCertificateAlias(certificado.getX509Certificate());
			if(alias == null)
			{
				throw new ExcecaoAliasNaoEncontrado();
			}
			return alias;
		}
		catch (KeyStoreException e)
		{
			throw new ExcecaoCarregandoKeyStore(e);
		}
	}

	public List<X509Certificado> getCadeiaCertificacao(String alias) throws ExcecaoX509Repositorio
	{
		List<X509Certificado> cadeia = new ArrayList<X509Certificado>();
		Certificate[] certificados = this.getCadeia(alias);
		// Starts at index 1 to skip the end-entity certificate, so [leaf, intermediate, root]
		// yields [intermediate, root] and a one-element chain yields an empty list.
		for(int i = 1; i < certificados.length; i++)
		{
			cadeia.add(new X509Certificado(certificados[i]));
		}
		return cadeia;
	}

	public List<X509Certificado> getCadeiaCertificacao(X509Certificado certificado) throws ExcecaoX509Repositorio
	{
		return this.getCadeiaCertificacao(this.getAlias(certificado));
	}

	public PrivateKey getChavePrivada(String alias, String senha) throws ExcecaoX509Repositorio
	{
		// Called only for its check, so an unknown alias fails as ExcecaoAliasNaoEncontrado before
		// the key lookup.
		this.getCadeia(alias);
		try
		{
			// A wrong password, or an entry that is not a private key, fails the cast or the
			// lookup and is reported as ExcecaoChavePrivadaIrrecuperavel.
			return (PrivateKey) this.keyStore.getKey(alias, (senha == null ? this.senha : senha).toCharArray());
		}
		catch (Exception e)
		{
			throw new ExcecaoChavePrivadaIrrecuperavel(e);
		}
	}

	public Provider getProvider(String alias) throws ExcecaoX509Repositorio
	{
		// A new provider instance is returned on every call, whatever the alias.
		return new BouncyCastleProvider();
	}

	private Certificate[] getCadeia(String alias) throws ExcecaoX509Repositorio
	{
		try
		{
			// Returns null when the alias is absent or is not a key entry.
			Certificate[] cadeia = this.keyStore.getCertificateChain(alias);
			if(cadeia == null)
			{
				throw new ExcecaoAliasNaoEncontrado();
			}
			return cadeia;
		}
		catch (KeyStoreException e)
		{
			throw new ExcecaoCarregandoKeyStore(e);
		}
	}
}
