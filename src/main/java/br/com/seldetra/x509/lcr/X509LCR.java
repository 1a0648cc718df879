package br.com.seldetra.x509.lcr;

import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRAindaNaoValida;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRCaminhoInvalido;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRExpirada;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Lista de certificados revogados (LCR) X.509.
 */
public class X509LCR
{
	private final X509CRL x509crl;

	public X509LCR(X509CRL x509crl)
	{
		this.x509crl = x509crl;
	}

	/**
	 * Lê uma LCR, em DER ou PEM, de um arquivo.
	 * 
	 * @param caminho Caminho do arquivo
	 * @throws ExcecaoLCR ExcecaoLCRCaminhoInvalido caso o arquivo não possa ser lido como LCR
	 */
	public X509LCR(String caminho) throws ExcecaoLCR
	{
		try (InputStream entrada = new FileInputStream(caminho))
		{
			this.x509crl = ler(entrada);
		}
		catch (Exception e)
		{
			throw new ExcecaoLCRCaminhoInvalido(e);
		}
	}

	/**
	 * Lê uma LCR, em DER ou PEM, de um stream.
	 */
	static X509CRL ler(InputStream entrada) throws Exception
	{
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(entrada);
	}

	public X509CRL getX509crl()
	{
		return this.x509crl;
	}

	/**
	 * @param emissor Certificado do possível emissor
	 * @return true quando o emissor da LCR é o titular do certificado e a chave dele verifica a assinatura da LCR
	 */
	public boolean isEmitida(X509Certificado emissor)
	{
		if(!this.x509crl.getIssuerX500Principal().equals(emissor.getX509Certificate().getSubjectX500Principal()))
		{
			return false;
		}
		try
		{
			this.x509crl.verify(emissor.getX509Certificate().getPublicKey());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * @param certificado Certificado
	 * @param data Data da verificação
	 * @return true quando a LCR revoga o certificado em uma data igual ou anterior à da verificação
	 */
	public boolean isRevogado(X509Certificate certificado, Date data)
	{
		X509CRLEntry revogacao = this.x509crl.getRevokedCertificate(certificado.getSerialNumber());
		return revogacao != null && !revogacao.getRevocationDate().after(data);
	}

	/**
	 * Verifica a validade da LCR na mais antiga das duas datas.
	 * 
	 * @param data Data da verificação
	 * @param dataTermino Data de término do certificado verificado; pode ser nula
	 * @return true quando a LCR é válida
	 * @throws ExcecaoLCRAindaNaoValida Quando a LCR foi emitida depois da data
	 * @throws ExcecaoLCRExpirada Quando a próxima atualização da LCR é anterior à data
	 */
	public boolean isValida(Date data, Date dataTermino) throws ExcecaoLCRAindaNaoValida, ExcecaoLCRExpirada
	{
		Date referencia = dataTermino != null && dataTermino.before(data) ? dataTermino : data;
		if(this.x509crl.getThisUpdate().after(referencia))
		{
			throw new ExcecaoLCRAindaNaoValida();
		}
		if(this.x509crl.getNextUpdate() != null && this.x509crl.getNextUpdate().before(referencia))
		{
			throw new ExcecaoLCRExpirada();
		}
		return true;
	}
}
