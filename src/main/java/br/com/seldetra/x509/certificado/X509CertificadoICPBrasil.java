package br.com.seldetra.x509.certificado;

import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoAindaNaoValido;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoExpirado;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoInvalido;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificadoRevogado;
import br.com.seldetra.x509.excecoes.ExcecaoX509;
import br.com.seldetra.x509.lcr.BaixadorDeLCR;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.lcr.estrategias.CacheX509LCREmArquivo;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Certificado X.509 cuja situação é verificada pela validade e pela LCR dos seus pontos de distribuição.
 */
public class X509CertificadoICPBrasil extends X509Certificado
{
	public X509CertificadoICPBrasil()
	{
	}

	public X509CertificadoICPBrasil(X509Certificate certificado)
	{
		super(certificado);
	}

	public X509CertificadoICPBrasil(String caminho) throws ExcecaoX509
	{
		super(caminho);
	}

	/**
	 * Verifica a situação do certificado na data atual.
	 * 
	 * @see #status(Date)
	 */
	public void status() throws ExcecaoCertificadoInvalido, ExcecaoLCR
	{
		this.status(new Date());
	}

	/**
	 * Verifica a situação do certificado em uma data: validade, LCR baixada dos pontos de distribuição e revogação.
	 * 
	 * @param data Data da verificação
	 * @throws ExcecaoCertificadoInvalido Sem certificado, expirado, ainda não válido ou revogado
	 * @throws ExcecaoLCR LCR não definida, inacessível, expirada ou ainda não válida
	 */
	public void status(Date data) throws ExcecaoCertificadoInvalido, ExcecaoLCR
	{
		X509Certificate certificado = this.getX509Certificate();
		if(certificado == null)
		{
			throw new ExcecaoCertificadoInvalido();
		}
		if(data.after(certificado.getNotAfter()))
		{
			throw new ExcecaoCertificadoExpirado();
		}
		if(data.before(certificado.getNotBefore()))
		{
			throw new ExcecaoCertificadoAindaNaoValido();
		}
		X509LCR lcr = new BaixadorDeLCR(new CacheX509LCREmArquivo()).baixarLCR(this);
		lcr.isValida(data, this.getDataTermino());
		if(lcr.isRevogado(certificado, data))
		{
			throw new ExcecaoCertificadoRevogado();
		}
	}
}
