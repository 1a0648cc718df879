package br.com.seldetra.signersdk.cert;

import br.com.seldetra.signersdk.signer.Erros;
import br.com.seldetra.x509.cadeia.CertPathReader;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.certificado.X509CertificadoICPBrasil;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoAindaNaoValido;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoExpirado;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoInvalido;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoRevogado;
import br.com.seldetra.x509.excecoes.ExcecaoX509;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRAindaNaoValida;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRAssinaturaInvalida;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRCaminhoInvalido;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRExpirada;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRNaoDefinida;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Classe que representa um certificado x509 compatível com os certificados da cadeia da ICPBrasil
 * 
 * A classe Certificado permite verificar a cadeia e o status de cada certificado manipulado.
 * 
 * 
 * Podem ser criados objetos dessa classe através de:
 * =================================================
 * 
 *     - caminho de um arquivo dentro do disco rígido       ( Certificado (String path) )
 *     - certificado java.security                          ( Certificado (Certificate cert) )
 *     - stream de um arquivo                               ( Certificado (InputStream is) )
 * 
 */
public class Certificado extends X509CertificadoICPBrasil
{
	private String caminho;
	/**
	 * Null until a verificarCadeiaCertificados overload runs. Until then the chain getters return
	 * fixed fallback values.
	 */
	private CertPathReader leitorCadeia;

	public Certificado()
	{
	}

	public Certificado(X509Certificate cert)
	{
		super(cert);
	}

	/**
	 * A generic Certificate is first turned into an X509Certificate through X509Certificado.
	 */
	public Certificado(Certificate cert)
	{
		super(new X509Certificado(cert).getX509Certificate());
	}

	public Certificado(X509Certificado cert)
	{
		super(cert.getX509Certificate());
	}

	public Certificado(String path_certificate) throws ExcecaoX509
	{
		super(path_certificate);
	}

	public Certificado(InputStream is) throws ExcecaoX509
	{
		super(new X509Certificado(is).getX509Certificate());
	}
	
	/*
	 * ====================================================================================
	 * ================================= CADEIA ===========================================
	 * ====================================================================================
	 */

	/**
	 * Inicia a verificacao das assinaturas dos certificados da cadeia de certificação.
	 * 
	 * @param caminho
	 *            Caminho para o arquivo contendo a cadeia de certificação
	 * @return Codigo de verificacao da cadeia de certificação
	 */
	public int verificarCadeiaCertificados(String caminho)
	{
		this.caminho = caminho;
		// Each call replaces the previous reader, so positions queried later refer to the latest
		// chain. No verification date is passed.
		this.leitorCadeia = new CertPathReader(this.caminho, this.getX509Certificate(), null);
		return this.leitorCadeia.getErroCadeia();
	}
	
	/**
	 * Inicia a verificacao das assinaturas dos certificados da cadeia de certificação.
	 * 
	 * @param caminho
	 *            Caminho para o arquivo contendo a cadeia de certificação
	 * @param senhaResourceCacerts
	 *            Senha repassada ao leitor da cadeia
	 * @return Codigo de verificacao da cadeia de certificação
	 */
	public int verificarCadeiaCertificados(String caminho, String senhaResourceCacerts)
	{
		this.caminho = caminho;
		// The password is passed unchanged to CertPathReader.
		this.leitorCadeia = new CertPathReader(this.caminho, senhaResourceCacerts, this.getX509Certificate(), null);
		return this.leitorCadeia.getErroCadeia();
	}
	
	/**
	 * Inicia a verificacao das assinaturas dos certificados da cadeia de certificação.
	 * 
	 * @param caminho Caminho para o arquivo com a Cadeia de Certificados
	 * @param data Data para a verificação
	 * @return Codigo de verificacao da cadeia de certificação
	 */
	public int verificarCadeiaCertificados(String caminho, Date data)
	{
		this.caminho = caminho;
		// Same as the single-argument overload, but with the given date handed to the reader.
		this.leitorCadeia = new CertPathReader(this.caminho, this.getX509Certificate(), data);
		return this.leitorCadeia.getErroCadeia();
	}
	
	/**
	 * Obtém o status de um certificado dentro da Cadeia de certificados
	 * 
	 * @param posicao
	 *            Posição do certificado dentro da cadeia
	 * @return O status do certificado dentro da cadeia
	 */
	public int getStatusCadeiaCertificacao(int posicao)
	{
		try
		{
			// Only NullPointerException is caught. It yields -102, for example when no chain was
			// verified yet. Other exceptions reach the caller.
			return this.leitorCadeia.getStatusPosicao(posicao);
		}
		catch (NullPointerException e)
		{
			return Erros.ERRO_POSICAO_INVALIDA;
		}
	}

	/**
	 * Obtém o código de erro gerado na verificação da Cadeia de Certificados
	 * 
	 * @param posicao
	 *            Posição do certificado dentro da cadeia
	 * @return Código de erro gerado
	 */
	public int getErrorCadeiaCertificacao(int posicao)
	{
		try
		{
			// Any exception, including no chain verified yet, yields -899.
			return this.leitorCadeia.getError(posicao);
		}
		catch (Exception e)
		{
			return Erros.ERRO_CADEIA_INCOMPLETA;
		}
	}

	/**
	 * Obtém a quantidade de certificados dentro da Cadeia de Certificados
	 * 
	 * @return Quantidade de certificados
	 */
	public int getCountCertificadosCadeia()
	{
		try
		{
			// 0 when no chain was verified yet or the reader fails.
			return this.leitorCadeia.getCountCertificados();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Obtém o status de um certificado
	 * 
	 * @return O status do certificado
	 */
	public int getStatus()
	{
		// 1 means status() returned normally. Each exception maps to a fixed code; -903, -902 and
		// -936 match the codes Carimbo uses. Keep this mapping in step with getStatus(Date).
		try
		{
			this.status();
			return Erros.SUCESSO;
		}
		catch (ExcecaoCertificadoExpirado e)
		{
			return Erros.ERRO_CERTIFICADO_EXPIRADO;
		}
		catch (ExcecaoCertificadoAindaNaoValido e)
		{
			return Erros.ERRO_CERTIFICADO_AINDA_NAO_VALIDO;
		}
		catch (ExcecaoLCRNaoDefinida e)
		{
			return Erros.ERRO_CRL_NAO_DEFINIDA;
		}
		catch (ExcecaoLCRCaminhoInvalido e)
		{
			return Erros.ERRO_CAMINHO_CRL_INVALIDO;
		}
		catch (ExcecaoLCRExpirada e)
		{
			return Erros.ERRO_CRL_EXPIRADA;
		}
		catch (ExcecaoLCRAindaNaoValida e)
		{
			return Erros.ERRO_CRL_AINDA_NAO_VALIDA;
		}
		catch (ExcecaoCertificadoRevogado e)
		{
			return Erros.ERRO_CERTIFICADO_REVOGADO;
		}
		catch (ExcecaoLCRAssinaturaInvalida e)
		{
			return Erros.ERRO_ASSINATURA_CRL_INVALIDA;
		}
		catch (ExcecaoCertificadoInvalido e)
		{
			return Erros.ERRO_DECODIFICANDO_CERTIFICADO;
		}
		catch (ExcecaoLCR e)
		{
			return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
		}
	}
	
	/**
	 * Obtém o status de um certificado, em uma data
	 * 
	 * @return O status do certificado
	 */
	public int getStatus(Date data)
	{
		// Same mapping as getStatus(), applied to the check at the given date.
		try
		{
			this.status(data);
			return Erros.SUCESSO;
		}
		catch (ExcecaoCertificadoExpirado e)
		{
			return Erros.ERRO_CERTIFICADO_EXPIRADO;
		}
		catch (ExcecaoCertificadoAindaNaoValido e)
		{
			return Erros.ERRO_CERTIFICADO_AINDA_NAO_VALIDO;
		}
		catch (ExcecaoLCRNaoDefinida e)
		{
			return Erros.ERRO_CRL_NAO_DEFINIDA;
		}
		catch (ExcecaoLCRCaminhoInvalido e)
		{
			return Erros.ERRO_CAMINHO_CRL_INVALIDO;
		}
		catch (ExcecaoLCRExpirada e)
		{
			return Erros.ERRO_CRL_EXPIRADA;
		}
		catch (ExcecaoLCRAindaNaoValida e)
		{
			return Erros.ERRO_CRL_AINDA_NAO_VALIDA;
		}
		catch (ExcecaoCertificadoRevogado e)
		{
			return Erros.ERRO_CERTIFICADO_REVOGADO;
		}
		catch (ExcecaoLCRAssinaturaInvalida e)
		{
			return Erros.ERRO_ASSINATURA_CRL_INVALIDA;
		}
		catch (ExcecaoCertificadoInvalido e)
		{
			return Erros.ERRO_DECODIFICANDO_CERTIFICADO;
		}
		catch (ExcecaoLCR e)
		{
			return Erros.ERRO_CRL_VALIDA_NAO_DEFINIDA;
		}
	}
	
	/**
	 * Obtem o certificado de uma posicao determinada na cadeia de certificacao
	 * 
	 * @param posicao
	 *            Posicao do certificado dentro da cadeia
	 * @return O certificado na posicao informada
	 */
	public Certificado getCertificadoCadeiaCertificacao(int posicao)
	{
		try
		{
			// Null both for an empty position and for any failure, including no chain verified
			// yet.
			Certificate cert = this.leitorCadeia.getCertificatePosicao(posicao);
			if(cert == null)
			{
				return null;
			}
			else
			{
				return new Certificado(cert);
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

}
