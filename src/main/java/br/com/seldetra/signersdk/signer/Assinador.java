package br.com.seldetra.signersdk.signer;

import br.com.seldetra.signer.cms.BRySignerSDK.AssinaturaCMS;
import br.com.seldetra.signer.cms.BRySignerSDK.TipoConteudo;
import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.signersdk.excecoes.ExcecaoArquivoVazio;
import br.com.seldetra.signersdk.excecoes.ExcecaoAssinaturaInvalida;
import br.com.seldetra.signersdk.excecoes.ExcecaoCertificado;
import br.com.seldetra.signersdk.excecoes.ExcecaoChavePrivada;
import br.com.seldetra.signersdk.excecoes.ExcecaoDestinoInvalido;
import br.com.seldetra.signersdk.excecoes.ExcecaoSenhaInvalida;
import br.com.seldetra.signersdk.util.SignerUtil;
import br.com.seldetra.x509.cadeia.CadeiaCertificacao;
import br.com.seldetra.x509.cadeia.CertPathReader;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.lcr.BaixadorDeLCR;
import br.com.seldetra.x509.lcr.CRLReader;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.lcr.estrategias.CacheX509LCREmArquivo;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRExpirada;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoAliasNaoEncontrado;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoCarregandoKeyStore;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoCertificadoNaoEncontrado;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoChavePrivadaIrrecuperavel;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoX509Repositorio;
import br.com.seldetra.x509.repositorios.interfaces.IRepositorio;
import br.com.seldetra.x509.util.AlgoritmoHash;
import br.com.seldetra.x509.util.X509Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class Assinador {

	private static String debug = System.getProperty("br.com.seldetra.debug");
	private static boolean depuracao = false;
	static {
		if (debug != null) {
			depuracao = (debug.indexOf("signer") != -1) ? true : depuracao;
			if (!depuracao)
				depuracao = (debug.indexOf("all") != -1) ? true : depuracao;
		}

	}

	public static final int HEXA = 0;
	public static final int BASE64 = 1;
	public static final int BINARIO = 2;
	private byte[] assinaturaBytes;
	private int formato = HEXA;
	private String caminhoCRL;
	private String caminhoCadeia;
	private boolean incluirCRL;// + CRL
	private boolean incluirCaminho;// + CadeiaCertificacao

	private boolean incluirDocumento;
	private boolean carregarCadeia;
	private boolean baixarCRL;

	private Exception excecao;

	private BaixadorDeLCR baixador;
	private final IRepositorio repositorio;
	private Date dataAssinatura;

	/**
	 * Construtor recebe o repositório de certificados
	 * 
	 * @param repositorio
	 */
	public Assinador(IRepositorio repositorio) {
		this.repositorio = repositorio;
		Security.addProvider(new BouncyCastleProvider());
		incluirCRL = false;
		incluirCaminho = false;
		incluirDocumento = true;
		baixarCRL = true;
		carregarCadeia = true;
	}

	/**
	 * Define se a CRL será incluída
	 */
	public void incluirCRL(boolean atual) {
		this.incluirCRL = atual;
	}

	/**
	 * Define se a CRL será incluída
	 */
	public void addLCRs(boolean atual) {
		this.incluirCRL = atual;
	}

	/**
	 * Define se o caminho será incluído
	 */
	public void incluirCaminho(boolean atual) {
		this.incluirCaminho = atual;
	}

	/**
	 * Define se o caminho será incluído
	 */
	public void addCadeiaCertificacao(boolean atual) {
		this.incluirCaminho = atual;
	}

	/**
	 * 
	 * @return Se o caminho será carregado
	 */
	public boolean isCarregarCaminho() {
		return this.carregarCadeia;
	}

	/**
	 * 
	 * @return Se o caminho será carregado
	 */
	public boolean isCarregaCadeiaRepositorio() {
		return this.carregarCadeia;
	}

	/**
	 * 
	 * @return Se o caminho será carregado
	 */
	public boolean isAddCadeiaCertificacao() {
		return this.carregarCadeia;
	}

	/**
	 * Define se o caminho será carregado
	 */
	public void setCarregaCadeiaRepositorio(boolean carregarCadeia) {
		this.carregarCadeia = carregarCadeia;
	}

	/**
	 * 
	 * @return Se a CRL será baixada
	 */
	public boolean isBaixarCRL() {
		return baixarCRL;
	}

	/**
	 * 
	 * @return Se a CRL será baixada
	 */
	public boolean isBaixarLCRs() {
		return baixarCRL;
	}

	/**
	 * 
	 * Define se a CRL deve ser baixada
	 * 
	 */
	public void setBaixaCRL(boolean baixarCRL) {
		this.baixarCRL = baixarCRL;
	}

	/**
	 * Define se a CRL deve ser baixada
	 */
	public void setBaixarLCRs(boolean baixarCRL) {
		this.baixarCRL = baixarCRL;
	}

	/**
	 * 
	 * @param caminhoArquivo para assinar
	 * @param caminhoSaida
	 * @param senha
	 * @param alias From certificate selected user
	 * @return 1 or error code
	 */
	public int assineArquivo(String caminhoArquivo, String caminhoSaida, String senha, String alias) {

		try {
			excecao = null;
			X509Certificado x509cert = this.repositorio.getCertificado(alias);
			if (x509cert == null) {
				return Erros.ALIAS_NAO_ENCONTRADO;
			}
			
			X509Certificate cert = x509cert.getX509Certificate();
			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			ArrayList<Object> certificados = new ArrayList<Object>();
			certificados.add(cert);

			String nomeArquivo = SignerUtil.obterNomeDoArquivo(caminhoArquivo);

			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(x509cert.getX509Certificate());
			}
			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(caminhoCadeia, caminhoCRL, cert, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				certificados.addAll(caminho);
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && caminhoCRL != null) {
					crls = obterCRLs(caminho, x509cert);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					certificados.addAll(crls);
				}
			}
			// Assemble the file signature.
			SignerUtil.escreverArquivo(assinar(alias, SignerUtil.lerArquivo(caminhoArquivo), nomeArquivo, senha, certificados, TipoConteudo.CONTEUDO), caminhoSaida, nomeArquivo + ".p7s");
		} catch (KeyStoreException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INVALIDO;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (UnrecoverableKeyException e) {
			this.excecao = e;
			return Erros.CERTIFICADO_SEM_CHAVE_PRIVADA;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			e.printStackTrace();
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (ExcecaoDestinoInvalido e) {
			this.excecao = e;
			return Erros.DESTINO_INVALIDO;
		} catch (ExcecaoArquivoVazio e) {
			this.excecao = e;
			return Erros.ARQUIVO_VAZIO;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoSenhaInvalida e) {
			this.excecao = e;
			return Erros.SENHA_INVALIDA;
		} catch (ExcecaoChavePrivada e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

		return Erros.SUCESSO;
	}

	/**
	 *
	 * @param caminhoArquivo
	 * @param caminhoSaida
	 * @param senha
	 * @param certX509
	 * @return 1 or error code
	 */
	public int assineArquivo(String caminhoArquivo, String caminhoSaida, String senha, X509Certificado certX509) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(certX509);
			return assineArquivo(caminhoArquivo, caminhoSaida, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * Assine um conteudo em formato Plain Text e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : texto plano
	 * @param senha : valor incluído como atributo assinado
	 * @param alias : alias para o certificado
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(String conteudo, String senha, String alias) {
		return assineMem(conteudo, null, senha, alias);
	}

	/**
	 * Assine um conteudo em formato Plain Text e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : texto plano
	 * @param email : valor incluído como atributo assinado
	 * @param senha : valor incluído como atributo assinado
	 * @param alias : alias para o certificado
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(String conteudo, String email, String senha, String alias) {
		this.excecao = null;
		if (conteudo == null || conteudo.equals("")) {
			return Erros.ERRO_CONTEUDO_VAZIO;
		}
		return assineMem(conteudo.getBytes(), email, senha, alias);
	}

	/**
	 * Assine um conteudo em formato Plain Text e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : texto plano
	 * @param senha : valor incluído como atributo assinado
	 * @param certificado : certificado para assinatura
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(String conteudo, String senha, X509Certificado certificado) {
		return assineMem(conteudo, null, senha, certificado);
	}

	/**
	 * Assine um conteudo em formato Plain Text e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : texto plano
	 * @param email : valor incluído como atributo assinado
	 * @param senha : valor incluído como atributo assinado
	 * @param certX509 : certificado para assinatura
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(String conteudo, String email, String senha, X509Certificado certX509) {
		try {
			excecao = null;
			String alias = this.repositorio.getAlias(certX509);
			return assineMem(conteudo, email, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * Assine um conteudo em formato de byte e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : conteudo em byte
	 * @param senha : valor incluído como atributo assinado
	 * @param alias : alias para o certificado
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(byte[] conteudo, String senha, String alias) {
		return assineMem(conteudo, null, senha, alias);
	}

	/**
	 * Assine um conteudo em formato de byte e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : conteudo em byte
	 * @param email : valor incluído como atributo assinado
	 * @param senha : valor incluído como atributo assinado
	 * @param alias : alias para o certificado
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	@SuppressWarnings("deprecation")
	public int assineMem(byte[] conteudo, String email, String senha, String alias) {
		this.excecao = null;
		if (conteudo == null) {
			return Erros.ERRO_CONTEUDO_VAZIO;
		} 
		
		try {
			X509Certificado x509cert = this.repositorio.getCertificado(alias);
			if (x509cert == null) {
				return Erros.ALIAS_NAO_ENCONTRADO;
			}
			
			X509Certificate cert = x509cert.getX509Certificate();
			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			ArrayList<Object> certificados = new ArrayList<Object>();
			certificados.add(cert);

			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(x509cert.getX509Certificate());
			}
			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(this.caminhoCadeia, this.caminhoCRL, cert, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				certificados.addAll(caminho);
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && caminhoCRL != null) {
					crls = obterCRLs(caminho, x509cert);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					certificados.addAll(crls);
				}
			}

			this.assinaturaBytes = assinar(alias, conteudo, email, senha, certificados, TipoConteudo.CONTEUDO).getEncoded();

			return Erros.SUCESSO;
		} catch (KeyStoreException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INVALIDO;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (UnrecoverableKeyException e) {
			this.excecao = e;
			return Erros.CERTIFICADO_SEM_CHAVE_PRIVADA;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoSenhaInvalida e) {
			this.excecao = e;
			return Erros.SENHA_INVALIDA;
		} catch (ExcecaoChavePrivada e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 * Assine um conteudo em formato de byte e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : conteudo em byte
	 * @param senha : valor incluído como atributo assinado
	 * @param certificado : certificado para assinatura
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(byte[] conteudo, String senha, X509Certificado certificado) {
		return assineMem(conteudo, null, senha, certificado);
	}

	/**
	 * Assine um conteudo em formato de byte e recupere a assinatura com o método retorneAssinaturaMem
	 * 
	 * @param conteudo : conteudo em byte
	 * @param email : valor incluído como atributo assinado
	 * @param senha : valor incluído como atributo assinado
	 * @param certX509 : certificado para assinatura
	 * @return : {@code 1 : assinado com sucesso} ou código de erro.
	 */
	public int assineMem(byte[] conteudo, String email, String senha, X509Certificado certX509) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(certX509);
			return assineMem(conteudo, email, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * 
	 * @param hash
	 * @param senha
	 * @param certX509
	 * @return 1 or error code
	 */
	public int assineMemDetachedComHash(byte[] hash, String senha, X509Certificado certX509) {

		try {
			this.excecao = null;
			
			String alias = this.repositorio.getAlias(certX509);
			return assineMemDetachedComHash(hash, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 *
	 * @param hash
	 * @param senha
	 * @param alias
	 * @return 1 or error code
	 */
	public int assineMemDetachedComHash(byte[] hash, String senha, String alias) {
		this.excecao = null;

		if (hash == null) {
			return Erros.ERRO_CONTEUDO_VAZIO;
		}
		if (hash.length != 20) {
			return Erros.ERRO_HASH_TAMANHO_INVALIDO;
		}

		try {
			X509Certificado x509cert = this.repositorio.getCertificado(alias);
			if (x509cert == null) {
				return Erros.ALIAS_NAO_ENCONTRADO;
			}
			X509Certificate cert = x509cert.getX509Certificate();
			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			ArrayList<Object> certificados = new ArrayList<Object>();
			certificados.add(cert);

			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(x509cert.getX509Certificate());
			}
			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(this.caminhoCadeia, this.caminhoCRL, cert, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				certificados.addAll(caminho);
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && caminhoCRL != null) {
					crls = obterCRLs(caminho, x509cert);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					certificados.addAll(crls);
				}
			}

			this.assinaturaBytes = assinar(alias, hash, null, senha, certificados, TipoConteudo.CONTEUDO_POR_HASH).getEncoded();

			return Erros.SUCESSO;
		} catch (KeyStoreException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INVALIDO;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (UnrecoverableKeyException e) {
			this.excecao = e;
			return Erros.CERTIFICADO_SEM_CHAVE_PRIVADA;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoSenhaInvalida e) {
			this.excecao = e;
			return Erros.SENHA_INVALIDA;
		} catch (ExcecaoChavePrivada e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 *
	 * @param conteudo
	 * @param senha
	 * @param certX509
	 * @return 1 or error code
	 */
	public int assineMemHash(byte[] conteudo, String senha, X509Certificado certX509) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(certX509);
			return assineMemHash(conteudo, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 *
	 * @param hash
	 * @param senha
	 * @param alias
	 * @return 1 or error code
	 */
	@SuppressWarnings("deprecation")
	public int assineMemHash(byte[] hash, String senha, String alias) {
		this.excecao = null;

		if (hash == null) {
			return Erros.ERRO_CONTEUDO_VAZIO;
		}
		if (hash.length != 20) {
			return Erros.ERRO_HASH_TAMANHO_INVALIDO;
		}

		try {
			X509Certificado x509cert = this.repositorio.getCertificado(alias);
			if (x509cert == null) {
				return Erros.ALIAS_NAO_ENCONTRADO;
			}
			X509Certificate cert = x509cert.getX509Certificate();
			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			ArrayList<Object> certificados = new ArrayList<Object>();
			certificados.add(cert);

			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(x509cert.getX509Certificate());
			}
			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(caminhoCadeia, caminhoCRL, cert, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				certificados.addAll(caminho);
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && caminhoCRL != null) {
					crls = obterCRLs(caminho, x509cert);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					certificados.addAll(crls);
				}
			}

			this.assinaturaBytes = assinar(alias, hash, null, senha, certificados, TipoConteudo.HASH).getEncoded();

			return Erros.SUCESSO;
		} catch (KeyStoreException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INVALIDO;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (UnrecoverableKeyException e) {
			this.excecao = e;
			return Erros.CERTIFICADO_SEM_CHAVE_PRIVADA;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoSenhaInvalida e) {
			this.excecao = e;
			return Erros.SENHA_INVALIDA;
		} catch (ExcecaoChavePrivada e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 * 
	 * @param conteudo
	 * @param senha
	 * @param alias
	 * @return 1 or error code
	 */
	public int assineMemDetached(String conteudo, String senha, String alias) {
		this.excecao = null;
		boolean incluirDoc = this.incluirDocumento;
		this.setIncluirDocumento(false);
		int resposta = assineMem(conteudo, senha, alias);
		this.setIncluirDocumento(incluirDoc);
		return resposta;
	}

	/**
	 * 
	 * @param conteudo
	 * @param senha
	 * @param certificado
	 * @return 1 or error code
	 */
	public int assineMemDetached(String conteudo, String senha, X509Certificado certificado) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(certificado);
			return assineMemDetached(conteudo, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * 
	 * @param bytes
	 * @param senha
	 * @param alias
	 * @return 1 or error code
	 */
	public int assineMemDetached(byte[] bytes, String senha, String alias) {
		this.excecao = null;
		boolean incluirDoc = this.incluirDocumento;
		this.setIncluirDocumento(false);
		int resposta = assineMem(bytes, senha, alias);
		this.setIncluirDocumento(incluirDoc);
		return resposta;
	}

	/**
	 * 
	 * @param bytes
	 * @param senha
	 * @param certificado
	 * @return 1 or error code
	 */
	public int assineMemDetached(byte[] bytes, String senha, X509Certificado certificado) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(certificado);
			return assineMemDetached(bytes, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * Define se o conteúdo deve ser incluído na assinatura
	 * 
	 * @param incluirDocumento caso false, o documento ficará desacoplado da sua assinatura.
	 */
	public void setIncluirDocumento(boolean incluirDocumento) {
		this.incluirDocumento = incluirDocumento;
	}

	/**
	 * Retorna a assinatura do documento em memória
	 * 
	 * @return Assinatura codificada
	 */
	public byte[] retorneAssinaturaMem() {
		byte[] aux = this.assinaturaBytes;
		if (this.assinaturaBytes != null) {
			switch (this.formato) {
				case HEXA:
					aux = Hex.encode(this.assinaturaBytes);
				break;
				case BASE64:
					aux = Base64.encode(this.assinaturaBytes);
				break;
			}
		}
		return aux;
	}

	/**
	 * Co-assine o arquivo utilizando um certificado do repositório. Caso o arquivo não possua uma assinatura, esta função é equivalente à {@code assineArquivo}
	 * <p>
	 * Retorno: 1 em caso de sucesso ou código de erro.
	 * 
	 * @param caminhoArquivo Ex: C:/nome_diretorio/arquivo.txt
	 * @param caminhoSaida Ex: C:/nome_diretorio
	 * @param senha
	 * @param alias
	 */
	public int coAssineArquivo(String caminhoArquivo, String caminhoSaida, String senha, String alias) {

		try {
			this.excecao = null;
			X509Certificado certCarregado = this.repositorio.getCertificado(alias);
			if (certCarregado == null) {
				throw new ExcecaoCertificadoNaoEncontrado();
			}
			X509Certificate certX509 = certCarregado.getX509Certificate();
			AssinaturaCMS signedData;
			
			try {
				signedData = new AssinaturaCMS(caminhoArquivo);
			} catch (ExcecaoAssinaturaInvalida ex) {
				// Arquivo sem assinatura CMS válida: realiza uma assinatura simples.
				return assineArquivo(caminhoArquivo, caminhoSaida, senha, alias);
			}

			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			HashSet<Object> assinaturas = new HashSet<Object>();
			assinaturas.addAll(signedData.certificados);
			assinaturas.addAll(signedData.lcrs);
			// Adiciona o certificado do assinador.
			adicionarSeNovo(assinaturas, certX509);

			String nomeArquivo = SignerUtil.obterNomeDoArquivo(caminhoArquivo);
			
			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(certCarregado.getX509Certificate());
			}

			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(caminhoCadeia, certX509, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				assinaturas.addAll(caminho);
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (this.baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && this.caminhoCRL != null) {
					crls = obterCRLs(caminho, certCarregado);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					for (X509CRL l : crls) {
						adicionarSeNovo(assinaturas, l);
					}
				}
			}
		
			// Co-assemble the signature for the file.
			nomeArquivo = SignerUtil.obterNomeDoArquivo(caminhoArquivo);
			SignerUtil.escreverArquivo(coassinar(signedData.dadosAssinados.getEncoded(), senha, alias, nomeArquivo, assinaturas), caminhoSaida, nomeArquivo + ".p7s");
		} catch (ExcecaoCertificado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCertificadoNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoAssinaturaInvalida e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (ExcecaoArquivoVazio e) {
			this.excecao = e;
			return Erros.ARQUIVO_VAZIO;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (ExcecaoDestinoInvalido e) {
			this.excecao = e;
			return Erros.DESTINO_INVALIDO;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

		return Erros.SUCESSO;
	}

	/**
	 * Co-assine o arquivo utilizando um certificado do repositório. Caso o arquivo não possua uma assinatura, esta função é equivalente à {@code assineArquivo}
	 * <p>
	 * Retorno: 1 em caso de sucesso ou código de erro.
	 * 
	 * @param caminhoArquivo Ex: C:/nome_diretorio/arquivo.txt
	 * @param caminhoSaida Ex: C:/nome_diretorio
	 * @param senha
	 * @param cert
	 */
	public int coAssineArquivo(String caminhoArquivo, String caminhoSaida, String senha, X509Certificado cert) {
		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(cert);
			return coAssineArquivo(caminhoArquivo, caminhoSaida, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 * Co-assina os dados em memória utilizando uma das chaves privadas do repositório. Caso os dados não possuam uma assinatura,
	 * esta função é equivalente à {@code assineMem}.
	 *
	 * <p>
	 * Retorno: 1 em caso de sucesso ou código de erro.
	 * 
	 * @param dadosEntrada : Array de bytes que contenha uma assinatura ou não.
	 * @param senha
	 * @param alias : Alias para a chave privada do assinador no repositório
	 */
	public int coAssineMem(byte[] dadosEntrada, String senha, String alias) {
		this.excecao = null;
		if (dadosEntrada == null || dadosEntrada.length == 0) {
			return Erros.ERRO_CONTEUDO_VAZIO;
		}
		try {
			X509Certificado certCarregado = this.repositorio.getCertificado(alias);
			if (certCarregado == null) {
				return Erros.ALIAS_NAO_ENCONTRADO;
			}
			X509Certificate certX509 = certCarregado.getX509Certificate();

			AssinaturaCMS signedData;
			
			try {
				signedData = new AssinaturaCMS(dadosEntrada);
			} catch (ExcecaoAssinaturaInvalida ex) {
				// Dados sem assinatura CMS válida: realiza uma assinatura simples.
				return assineMem(dadosEntrada, senha, alias);
			}
			List<X509Certificate> caminho = new ArrayList<X509Certificate>();
			HashSet<Object> assinaturas = new HashSet<Object>();
			assinaturas.addAll(signedData.certificados);
			assinaturas.addAll(signedData.lcrs);
			// Adiciona o certificado do assinador.
			adicionarSeNovo(assinaturas, certX509);
			if (carregarCadeia) {
				List<X509Certificado> cadeiaCert = this.repositorio.getCadeiaCertificacao(alias);
				for (X509Certificado certificado : cadeiaCert) {
					caminho.add(certificado.getX509Certificate());
				}
				caminho.add(certCarregado.getX509Certificate());
			}
			if (caminhoCadeia != null && caminho.size() == 0) {
				caminho = new CertPathReader(caminhoCadeia, certX509, null).getCadeiaCertificacao();
			}
			if (incluirCaminho) {
				if (caminho.size() == 0) {
					return Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				}
				for (X509Certificate x509ca : caminho) {
					adicionarSeNovo(assinaturas, x509ca);
				}
			}
			if (incluirCRL) {
				List<X509CRL> crls = null;
				if (baixarCRL) {
					try {
						crls = this.baixarLCRs(caminho);
					} catch (ExcecaoLCR e) {
						this.excecao = e;
						return Erros.ERRO_BAIXANDO_CRL;
					}
				}
				if (crls == null && caminhoCRL != null) {
					crls = obterCRLs(caminho, certCarregado);
					if (crls.size() == 0) {
						return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
					}
				}
				if (crls != null) {
					for (X509CRL l : crls) {
						adicionarSeNovo(assinaturas, l);
					}
				}
			}

			// Co-assemble the signature for the file.
			this.assinaturaBytes = coassinar(signedData.dadosAssinados.getEncoded(), senha, alias, null, assinaturas).getEncoded();

			return Erros.SUCESSO;
		} catch (ExcecaoCertificado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoAssinaturaInvalida e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (FileNotFoundException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (InvalidAlgorithmParameterException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (IllegalArgumentException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (ExcecaoAliasNaoEncontrado e) {
			this.excecao = e;
			return Erros.ALIAS_NAO_ENCONTRADO;
		} catch (ExcecaoCarregandoKeyStore e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		} catch (ExcecaoChavePrivadaIrrecuperavel e) {
			this.excecao = e;
			return Erros.ERRO_ACESSANDO_CHAVE_PRIVADA;
		} catch (ExcecaoX509Repositorio e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}

	}

	/**
	 * Adiciona o certificado ao conjunto caso ainda não exista um certificado idêntico (comparado pelo hash SHA-1).
	 * 
	 * @param listaAssinaturas
	 * @param cert
	 * @return true se o certificado não existia no conjunto
	 */
	private static boolean adicionarSeNovo(HashSet listaAssinaturas, X509Certificate cert) {
		boolean existe = false;
		byte[] certHash1 = null;
		byte[] certHash2 = null;
		try {
			certHash1 =X509Util.calcularHash(AlgoritmoHash.SHA1, cert.getEncoded());
			for(Object object : listaAssinaturas) {
				if(!(object instanceof X509Certificate)) {
					continue;
				}
				X509Certificate cert2 = (X509Certificate) object;
				certHash2 =X509Util.calcularHash(AlgoritmoHash.SHA1, cert2.getEncoded());
				if (Arrays.equals(certHash1,certHash2) ) {
					existe = true;
					break;
				}
			}
			if(!existe) {
				// Adiciona o certificado na lista
				listaAssinaturas.add(cert);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!existe) { // Certificado não existe na lista
			return true;
		}

		return false;
	}

	/**
	 * Adiciona a LCR ao conjunto caso ainda não exista uma LCR idêntica (comparada pelo hash SHA-1).
	 * 
	 * @param listaAssinaturas
	 * @param crl
	 * @return true se a LCR não existia no conjunto
	 */
	private static boolean adicionarSeNovo(HashSet listaAssinaturas, X509CRL crl) {
		boolean existe = false;
		byte[] certHash1 = null;
		byte[] certHash2 = null;
		try {
			certHash1 =X509Util.calcularHash(AlgoritmoHash.SHA1, crl.getEncoded());
			for(Object object : listaAssinaturas) {
				if(!(object instanceof X509CRL)) {
					continue;
				}

				X509CRL crl2 = (X509CRL) object;
				certHash2 =X509Util.calcularHash(AlgoritmoHash.SHA1, crl2.getEncoded());
				if (Arrays.equals(certHash1,certHash2) ) {
					existe = true;
					break;
				}
			}
			if(!existe) {
				// Adiciona a LCR na lista
				listaAssinaturas.add(crl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!existe) { // LCR não existe na lista
			return true;
		}

		return false;
	}

	/**
	 * Co-assina os dados em memória utilizando uma das chaves privadas do repositório. Caso os dados não possuam uma assinatura,
	 * esta função é equivalente à {@code assineMem}.
	 *
	 * <p>
	 * Retorno: 1 em caso de sucesso ou código de erro.
	 * 
	 * @param dadosEntrada : Array de bytes que contenha uma assinatura ou não.
	 * @param senha
	 * @param cert : Certificado que contenha a referência para a chave privada do assinador.
	 */
	public int coAssineMem(byte[] dadosEntrada, String senha, X509Certificado cert) {

		try {
			this.excecao = null;
			String alias = this.repositorio.getAlias(cert);
			return coAssineMem(dadosEntrada, senha, alias);
		} catch (ExcecaoAliasNaoEncontrado ex) {
			this.excecao = ex;
			return Erros.ERRO_CERTIFICADO_NAO_ENCONTRADO;
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = ex;
			return Erros.ERRO_CARREGANDO_KEY_STORE;
		}
	}

	/**
	 * Função interna para realizar a co-assinatura utilizando um certificado do repositório.
	 *
	 * @param entrada: assinatura CMS já existente.
	 * @param senha
	 * @param alias para a chave privada
	 * @param nome
	 * @param assinaturas: Coleção com os certificados e LCRs a incluir.
	 * @return assinatura do dado conjunto de dados.
	 */
	private CMSSignedData coassinar(byte[] entrada, String senha, String alias, String nome, HashSet assinaturas) throws ExcecaoCertificado, CertStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchProviderException, CMSException, ExcecaoAssinaturaInvalida, ExcecaoChavePrivadaIrrecuperavel, ExcecaoX509Repositorio {

		this.excecao = null;
		X509Certificate cert;
		try {
			cert = this.repositorio.getCertificado(alias).getX509Certificate();
		} catch (Exception e) {
			excecao = new ExcecaoCertificado("Certificado não foi encontrado no repositório", e);
			throw (ExcecaoCertificado)excecao;
		}

		AssinaturaCMS signedData;
		signedData = new AssinaturaCMS(entrada);
		// Gerar assinatura do arquivo.
		CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
		AttributeTable atributos;
		PrivateKey chavePrivada;
		
		atributos = criarAtributos(nome, senha, null, ContentInfo.data);
		chavePrivada = this.repositorio.getChavePrivada(alias, null);
		
		if (chavePrivada == null) {
			throw new ExcecaoChavePrivadaIrrecuperavel();
		}
		
		gerador.addSigner(chavePrivada, cert, CMSSignedDataGenerator.DIGEST_SHA1, atributos, null);
		gerador.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(assinaturas), "BC"));

		CMSSignedData resultado = gerador.generate(new CMSProcessableByteArray(signedData.conteudo), incluirDocumento, this.repositorio.getProvider(alias));
		/*
		 * Substitui os signers pelos da assinatura anterior somados ao novo signer.
		 */
		Vector assinantes = new Vector();
		assinantes.addAll(signedData.assinantes.getSigners());
		assinantes.addAll(resultado.getSignerInfos().getSigners());

		return CMSSignedData.replaceSigners(resultado, new SignerInformationStore(assinantes));
	}

	private AttributeTable criarAtributos(String nome, String senha, byte[] hashMessage, DERObjectIdentifier tipoDado) {
		ASN1EncodableVector atributosCompostos = new ASN1EncodableVector();

		if (hashMessage != null && hashMessage.length > 0) {
			// Adicionando o message digest
			DERSet valor = new DERSet(new DEROctetString(hashMessage));
			Attribute messageDigest = new Attribute(CMSAttributes.messageDigest, valor);
			Attribute contentType = new Attribute(CMSAttributes.contentType, new DERSet(tipoDado));
			atributosCompostos.add(messageDigest);
			atributosCompostos.add(contentType);
		}

		if (senha != null && !(senha.trim().equals(""))) {
			DERObjectIdentifier email_oid = new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.2");
			DERSet email = new DERSet(new DEROctetString(SignerUtil.intercalaComZero(senha.getBytes())));
			atributosCompostos.add(new Attribute(email_oid, email));
		}
		if (nome != null && !(nome.trim().equals(""))) {
			DERObjectIdentifier nomeCompleto_oid = new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1");
			DERSet nomeCompleto = new DERSet(new DEROctetString(SignerUtil.intercalaComZero(nome.getBytes())));
			atributosCompostos.add(new Attribute(nomeCompleto_oid, nomeCompleto));
		}
		
		if(this.dataAssinatura != null) {
			DERSet tempodeAssinatura = new DERSet(new DERUTCTime(this.dataAssinatura));
			atributosCompostos.add(new Attribute(CMSAttributes.signingTime, tempodeAssinatura));
		}

		return new AttributeTable(atributosCompostos);
	}

	/**
	 * Calcula o digest do conteudo
	 * 
	 * @param conteudo
	 * @return Hex da função de hash SHA-1
	 */
	public String hashDados(byte[] conteudo) {
		if (conteudo == null || conteudo.length == 0) {
			return "";
		}
		byte[] resumo = new byte[20];
		SHA1Digest sha1 = new SHA1Digest();
		sha1.update(conteudo, 0, conteudo.length);
		sha1.doFinal(resumo, 0);
		return SignerUtil.toHexString(resumo);
	}

	/**
	 * Calcula o digest de um arquivo
	 * 
	 * @param caminhoArquivo
	 * @return Hex da função de hash SHA-1
	 */
	public String hashDoArquivo(String caminhoArquivo) {
		try {
			return hashDados(SignerUtil.lerArquivo(caminhoArquivo));
		} catch (IOException e) {
			this.excecao = e;
		} catch (ExcecaoArquivoVazio e) {
			this.excecao = e;
		}
		return "";
	}

	/**
	 * Se a assinatura for em memória este parâmetro define o formato de saída da assinatura
	 * 
	 * @param formato Assinador.HEXA, Assinador.BASE64 or Assinador.BINARIO.
	 * @return 1 if success or -30127 for invalid format
	 */
	public int setFormatoDadosMemoria(int formato) {
		if (formato != HEXA && formato != BASE64 && formato != BINARIO) {
			return Erros.ERRO_FORMATO_DADOS_MEMORIA_INVALIDO;
		}
		this.formato = formato;
		return Erros.SUCESSO;
	}

	/**
	 * Caminho para uma cadeia de certificado
	 * 
	 * @param caminhoCadeia Ex: C:/nome_diretorio
	 */
	public void setCaminho(String caminhoCadeia) {
		this.caminhoCadeia = caminhoCadeia;
	}

	/**
	 * Caminho para uma cadeia de certificado
	 * 
	 * @param caminhoCadeia Ex: C:/nome_diretorio
	 */
	public void setCaminhoCadeiaCertificacao(String caminhoCadeia) {
		this.caminhoCadeia = caminhoCadeia;
	}

	/**
	 * Caminho para uma CRL
	 * 
	 * @param caminhoCRL Ex: C:/nome_diretorio
	 */
	public void setCRL(String caminhoCRL) {
		this.caminhoCRL = caminhoCRL;
	}

	/**
	 * Caminho para uma CRL
	 * 
	 * @param caminhoCRL Ex: C:/nome_diretorio
	 */
	public void setCaminhoLCRs(String caminhoCRL) {
		this.caminhoCRL = caminhoCRL;
	}

	/**
	 * Caminho para uma CRL e para uma cadeia de certificados
	 * 
	 * @param caminhoCRL
	 * @param caminhoCadeia
	 *            Ex: C:/nome_diretorio
	 */
	public void setCRLeCaminho(String caminhoCRL, String caminhoCadeia) {
		this.caminhoCRL = caminhoCRL;
		this.caminhoCadeia = caminhoCadeia;
	}

	/**
	 * Caminho para uma CRL e para uma cadeia de certificados
	 * 
	 * @param caminhoCRL
	 * @param caminhoCadeia
	 *            Ex: C:/nome_diretorio
	 */
	public void setCaminhoLCRsCadeiaCertificacao(String caminhoCRL, String caminhoCadeia) {
		this.caminhoCRL = caminhoCRL;
		this.caminhoCadeia = caminhoCadeia;
	}

	/**
	 * Assina o conteudo
	 * 
	 * @param alias
	 * @param conteudo
	 * @param nome
	 * @param senha
	 * @param assinaturas
	 *            Lista de certificados e LCRs
	 * @param tipoConteudo
	 * @return
	 * @throws ExcecaoSenhaInvalida
	 * @throws IllegalArgumentException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 * @throws CertStoreException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws CMSException
	 * @throws ExcecaoChavePrivada
	 * @throws ExcecaoChavePrivadaIrrecuperavel
	 * @throws ExcecaoX509Repositorio
	 */
	@SuppressWarnings("deprecation")
	private CMSSignedData assinar(String alias, byte[] conteudo, String nome, String senha, ArrayList assinaturas, TipoConteudo tipoConteudo) throws IllegalArgumentException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, CertStoreException, InvalidAlgorithmParameterException, NoSuchProviderException, CMSException, ExcecaoSenhaInvalida, ExcecaoChavePrivada, ExcecaoChavePrivadaIrrecuperavel
			, ExcecaoX509Repositorio {

		PrivateKey chavePrivada = this.repositorio.getChavePrivada(alias, null);
		if (chavePrivada == null) {
			throw new ExcecaoChavePrivada();
		}
		CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
		CMSProcessableByteArray dadoParaProcessar = new CMSProcessableByteArray(conteudo);
		AttributeTable atributos = null;
		String OID_CMS_SIGN_DATA = null;
		Boolean attach = true;

		boolean incluirDoc = this.incluirDocumento;
		
		if (TipoConteudo.HASH.equals(tipoConteudo)) {
			atributos = criarAtributos(nome, senha, conteudo, ContentInfo.digestedData);
			OID_CMS_SIGN_DATA = PKCSObjectIdentifiers.digestedData.getId();
			attach = false;

		} else if (TipoConteudo.CONTEUDO.equals(tipoConteudo)) {
			atributos = criarAtributos(nome, senha, null, ContentInfo.data);
			OID_CMS_SIGN_DATA = PKCSObjectIdentifiers.data.getId();

		} else if (TipoConteudo.CONTEUDO_POR_HASH.equals(tipoConteudo)) {
			atributos = criarAtributos(nome, senha, conteudo, ContentInfo.data);
			OID_CMS_SIGN_DATA = PKCSObjectIdentifiers.data.getId();
			this.incluirDocumento = false;
		}

		try {
			gerador.addSigner(chavePrivada, this.repositorio.getCertificado(alias).getX509Certificate(), CMSSignedDataGenerator.DIGEST_SHA1, atributos, null);
			gerador.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(assinaturas)));

			return gerador.generate(OID_CMS_SIGN_DATA, dadoParaProcessar, this.incluirDocumento, this.repositorio.getProvider(alias), attach);
		} finally {
			this.incluirDocumento = incluirDoc;
		}
	}

	private ArrayList<X509CRL> obterCRLs(HashSet cadeiaCertificado) {
		return obterCRLs(cadeiaCertificado, new Date());
	}

	private ArrayList<X509CRL> obterCRLs(List<X509Certificate> caminho, X509Certificado cert) {
		return obterCRLs(caminho, cert, new Date());
	}

	private List<X509CRL> obterCRLs(List<X509Certificate> cadeiaCertificado) throws ExcecaoLCR {
		return baixarLCRs(cadeiaCertificado);
	}

	private List<X509CRL> baixarLCRs(List<X509Certificate> cadeia) throws ExcecaoLCR {
		List<X509CRL> crls = new ArrayList<X509CRL>();
		int qtdPDLCR;
		X509CRL crl = null;
		for (Object certRaw : cadeia) {
			if(certRaw instanceof CadeiaCertificacao) {
				certRaw = ((CadeiaCertificacao) certRaw).getCertificate();
			}
			Certificado cert = new Certificado((Certificate) certRaw);
			qtdPDLCR = cert.getQuantidadePontosDeDistribuicaoLCR();
			for(int i = 0; i < qtdPDLCR; i++) {
				try {
					crl = baixarLCR(cert).getX509crl();
				} catch (Exception e) {
					throw new ExcecaoLCR(e);
				}
			}
			if(crl != null && !crls.contains(crl)) {
				crls.add(crl);
			}
		}
		return crls;
	}

	private X509LCR baixarLCR(X509Certificado cert) {
		X509LCR lcr = null;
		if (baixador == null) {
			baixador = new BaixadorDeLCR(new CacheX509LCREmArquivo());
		}
		for (int i = 0; i < cert.getQuantidadePontosDeDistribuicaoLCR() && lcr == null; i++) {
			String pdlcr = cert.getPontoDeDistribuicaoLCR(i);
			if (pdlcr == null) {
				continue;
			}
			try {
				URL pontoDistribuicaoLCR = new URL(pdlcr);
				lcr = baixador.baixarLCR(pontoDistribuicaoLCR);
			} catch (Exception ex) {
				if (depuracao) {
					ex.printStackTrace();
					System.out.println("[DEBUG] Erro ao baixar LCR");
				}
			}
		}
		return lcr;

	}

	private ArrayList<X509CRL> obterCRLs(HashSet cadeiaCertificado, Date dataVerificacao) {
		ArrayList<X509CRL> r = new ArrayList<X509CRL>();
		CRLReader reader = new CRLReader(caminhoCRL, caminhoCadeia);
		if (dataVerificacao != null) {
			reader.setDataVerificacao(dataVerificacao);
		}
		Iterator iter = cadeiaCertificado.iterator();
		X509CRL crl = null;
		while (iter.hasNext()) {
			try {
				crl = reader.getCRL((Certificate) iter.next());
			} catch (ExcecaoLCRExpirada e) {
				// LCR expirada é desconsiderada.
				crl = null;
			}
			if (crl != null) {
				r.add(crl);
			}
		}
		return r;
	}

	private ArrayList<X509CRL> obterCRLs(List<X509Certificate> caminho, X509Certificado x509Cert, Date dataVerificacao) {
		ArrayList<X509CRL> r = new ArrayList<X509CRL>();
		CRLReader reader = new CRLReader(caminhoCRL, caminhoCadeia, x509Cert);
		if (dataVerificacao != null) {
			reader.setDataVerificacao(dataVerificacao);
		}
		Iterator iter = caminho.iterator();
		X509CRL crl = null;
		while (iter.hasNext()) {
			try {
				crl = reader.getCRL((Certificate) iter.next());
			} catch (ExcecaoLCRExpirada e) {
				// LCR expirada é desconsiderada.
				crl = null;
			}
			if (crl != null) {
				r.add(crl);
			}
		}
		return r;
	}

	private static HashSet<Certificate> cadeiaParaConjunto(ArrayList cadeia) {
		HashSet<Certificate> r = new HashSet<Certificate>();
		for (CadeiaCertificacao ce : (ArrayList<CadeiaCertificacao>) cadeia) {
			r.add(ce.getCertificate());
		}
		return r;
	}

	@SuppressWarnings("deprecation")
	private SignerInformation obterSignerInfo(CMSSignedData assinaturaCMS, String alias) throws KeyStoreException, IOException, ExcecaoAliasNaoEncontrado {
		SignerInformationStore signers = assinaturaCMS.getSignerInfos();
		SignerId signerId = new SignerId();
		X509Certificate certificado;
		try {
			certificado = this.repositorio.getCertificado(alias).getX509Certificate();
		} catch (ExcecaoX509Repositorio ex) {
			this.excecao = new KeyStoreException(ex);
			throw (KeyStoreException) this.excecao;
		}
		signerId.setSerialNumber(certificado.getSerialNumber());
		signerId.setIssuer(certificado.getIssuerX500Principal().getEncoded());
		return signers.get(signerId);
	}

	/**
	 * Retorna a última exceção
	 * 
	 * @return Exceção
	 */
	public Exception getExcecao() {
		return this.excecao;
	}

	/**
	 * Define a data de assinatura incluída como atributo assinado
	 * 
	 * @param date
	 */
	public void setDataAssinatura(Date date) {
		this.dataAssinatura = date;
	}

	/**
	 * Retorna a data de assinatura incluída como atributo assinado
	 * 
	 * @return DataAssinatura
	 */
	public Date getDataAssinatura() {
		return this.dataAssinatura;
	}
}
