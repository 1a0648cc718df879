package br.com.seldetra.x509.cadeia;

import br.com.seldetra.signersdk.signer.Erros;
import br.com.seldetra.x509.certificado.StatusCertificadoEnum;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.util.X509Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Lê os certificados de AC de um diretório ou de um key store e verifica com eles a cadeia de um certificado,
 * informando os códigos de erro e de situação de cada posição.
 */
public class CertPathReader
{
	private List<CadeiaCertificacao> posicoes = new ArrayList<CadeiaCertificacao>();
	private int erroCadeia = Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;

	public CertPathReader(String caminho, X509Certificate certificado, Date data)
	{
		this(caminho, null, certificado, data);
	}

	/**
	 * @param caminho Diretório de certificados ou arquivo de key store
	 * @param senha Senha do key store; ignorada para um diretório
	 * @param certificado Certificado cuja cadeia é verificada
	 * @param data Data da verificação; nula para a data atual
	 */
	public CertPathReader(String caminho, String senha, X509Certificate certificado, Date data)
	{
		List<X509Certificado> certificados = caminho != null && new File(caminho).isFile() ? lerKeyStore(caminho, senha) : X509Util.listarCertificados(caminho);
		if(certificados.isEmpty() || certificado == null)
		{
			return;
		}
		try
		{
			VerificadorCadeia verificador = new VerificadorCadeia();
			verificador.addCertificados(certificados);
			this.posicoes = verificador.verificarCadeia(new X509Certificado(certificado), data == null ? new Date() : data).getCadeia();
		}
		catch (Exception e)
		{
			return;
		}
		this.erroCadeia = Erros.CADEIA_SEM_ERRO;
		for(int i = 0; i < this.posicoes.size() && this.erroCadeia == Erros.CADEIA_SEM_ERRO; i++)
		{
			this.erroCadeia = this.getError(i);
		}
		if(this.posicoes.get(this.posicoes.size() - 1).getStatusCertificado() == StatusCertificadoEnum.CADEIA_CERTIFICACAO_INCOMPLETA)
		{
			this.erroCadeia = Erros.ERRO_CADEIA_INCOMPLETA;
		}
	}

	private static List<X509Certificado> lerKeyStore(String caminho, String senha)
	{
		List<X509Certificado> certificados = new ArrayList<X509Certificado>();
		for(String tipo : new String[] {"PKCS12", "JKS"})
		{
			try (InputStream entrada = new FileInputStream(caminho))
			{
				KeyStore keyStore = KeyStore.getInstance(tipo);
				keyStore.load(entrada, senha == null ? null : senha.toCharArray());
				for(Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
				{
					String alias = aliases.nextElement();
					Certificate[] cadeia = keyStore.isKeyEntry(alias) ? keyStore.getCertificateChain(alias) : new Certificate[] {keyStore.getCertificate(alias)};
					for(Certificate cert : cadeia == null ? new Certificate[0] : cadeia)
					{
						certificados.add(new X509Certificado(cert));
					}
				}
				return certificados;
			}
			catch (Exception e)
			{
				certificados.clear();
			}
		}
		return certificados;
	}

	/**
	 * @return -809 sem certificados, -899 sem raiz, o primeiro erro de posição, ou -800 sem erro
	 */
	public int getErroCadeia()
	{
		return this.erroCadeia;
	}

	/**
	 * @param posicao Posição na cadeia, a entidade final em 0
	 * @return -807 assinatura inválida, -801 fora da validade, -802 validade não aninhada, ou -800
	 */
	public int getError(int posicao)
	{
		switch(this.posicoes.get(posicao).getStatusCertificado())
		{
			case CERTIFICADO_ASSINATURA_INVALIDA:
				return Erros.ERRO_CADEIA_ASSINATURA_INVALIDA;
			case CERTIFICADO_EXPIRADO:
			case CERTIFICADO_AINDA_NAO_VALIDO:
				return Erros.ERRO_CADEIA_TEMPO_INVALIDO;
			case CERTIFICADO_DESANINHADO:
				return Erros.ERRO_CADEIA_TEMPO_NAO_ANINHADO;
			default:
				return Erros.CADEIA_SEM_ERRO;
		}
	}

	/**
	 * @param posicao Posição na cadeia, a entidade final em 0
	 * @return -903 expirado, -902 ainda não válido, 1 nos demais casos, -851 fora da cadeia
	 */
	public int getStatusPosicao(int posicao)
	{
		if(posicao < 0 || posicao >= this.posicoes.size())
		{
			return Erros.ERRO_POSICAO_CERT_INEXISTENTE;
		}
		switch(this.posicoes.get(posicao).getStatusCertificado())
		{
			case CERTIFICADO_EXPIRADO:
				return Erros.ERRO_CERTIFICADO_EXPIRADO;
			case CERTIFICADO_AINDA_NAO_VALIDO:
				return Erros.ERRO_CERTIFICADO_AINDA_NAO_VALIDO;
			default:
				return Erros.SUCESSO;
		}
	}

	public int getCountCertificados()
	{
		return this.posicoes.size();
	}

	/**
	 * @return O certificado da posição, ou null fora da cadeia
	 */
	public Certificate getCertificatePosicao(int posicao)
	{
		return posicao < 0 || posicao >= this.posicoes.size() ? null : this.posicoes.get(posicao).getCertificate();
	}

	/**
	 * @return Os certificados de todas as posições, a entidade final primeiro
	 */
	public List<X509Certificate> getCadeiaCertificacao()
	{
		List<X509Certificate> cadeia = new ArrayList<X509Certificate>();
		for(CadeiaCertificacao posicao : this.posicoes)
		{
			cadeia.add((X509Certificate) posicao.getCertificate());
		}
		return cadeia;
	}
}
