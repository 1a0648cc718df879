package br.com.seldetra.x509.lcr;

import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRExpirada;
import br.com.seldetra.x509.util.X509Util;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Procura, entre os arquivos de LCR de um diretório, a LCR que cobre um certificado.
 */
public class CRLReader
{
	private final List<X509LCR> lcrs = new ArrayList<X509LCR>();
	private final List<X509Certificado> emissores;
	private Date dataVerificacao = new Date();

	public CRLReader(String caminhoCRL, String caminhoCadeia)
	{
		this(caminhoCRL, caminhoCadeia, null);
	}

	/**
	 * @param caminhoCRL Diretório com os arquivos de LCR
	 * @param caminhoCadeia Diretório com os certificados dos possíveis emissores
	 * @param certificado Outro possível emissor; pode ser nulo
	 */
	public CRLReader(String caminhoCRL, String caminhoCadeia, X509Certificado certificado)
	{
		for(File arquivo : X509Util.listarArquivos(caminhoCRL))
		{
			try
			{
				this.lcrs.add(new X509LCR(arquivo.getPath()));
			}
			catch (Exception e)
			{
				// Arquivo que não é LCR.
			}
		}
		this.emissores = X509Util.listarCertificados(caminhoCadeia);
		if(certificado != null)
		{
			this.emissores.add(certificado);
		}
	}

	public void setDataVerificacao(Date dataVerificacao)
	{
		this.dataVerificacao = dataVerificacao;
	}

	/**
	 * @param cert Certificado
	 * @return A LCR emitida pelo emissor do certificado, ou null quando não há; se o emissor não está entre os
	 *         certificados conhecidos, a LCR cujo emissor tem o nome do emissor do certificado
	 * @throws ExcecaoLCRExpirada Quando a próxima atualização dessa LCR é anterior à data de verificação
	 */
	public X509CRL getCRL(Certificate cert) throws ExcecaoLCRExpirada
	{
		X500Principal nomeEmissor = ((X509Certificate) cert).getIssuerX500Principal();
		boolean emissorConhecido = false;
		for(X509Certificado emissor : this.emissores)
		{
			if(!emissor.getX509Certificate().getSubjectX500Principal().equals(nomeEmissor))
			{
				continue;
			}
			emissorConhecido = true;
			for(X509LCR lcr : this.lcrs)
			{
				if(lcr.isEmitida(emissor))
				{
					return this.vigente(lcr);
				}
			}
		}
		for(X509LCR lcr : this.lcrs)
		{
			if(!emissorConhecido && lcr.getX509crl().getIssuerX500Principal().equals(nomeEmissor))
			{
				return this.vigente(lcr);
			}
		}
		return null;
	}

	/**
	 * @throws ExcecaoLCRExpirada Quando a próxima atualização da LCR é anterior à data de verificação
	 */
	private X509CRL vigente(X509LCR lcr) throws ExcecaoLCRExpirada
	{
		if(lcr.getX509crl().getNextUpdate() != null && lcr.getX509crl().getNextUpdate().before(this.dataVerificacao))
		{
			throw new ExcecaoLCRExpirada();
		}
		return lcr.getX509crl();
	}
}
