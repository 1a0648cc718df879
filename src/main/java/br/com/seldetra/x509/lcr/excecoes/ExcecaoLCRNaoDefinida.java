package br.com.seldetra.x509.lcr.excecoes;

/**
 * Nenhuma LCR definida para o certificado.
 */
public class ExcecaoLCRNaoDefinida extends ExcecaoLCR
{
	private static final long serialVersionUID = 2606600314585523793L;

	public ExcecaoLCRNaoDefinida()
	{
	}
}
