package br.com.seldetra.x509.cadeia.excecoes;

import br.com.seldetra.x509.excecoes.ExcecaoX509;

/**
 * Erro na montagem da cadeia de certificação.
 */
public class ExcecaoCadeia extends ExcecaoX509
{
	private static final long serialVersionUID = 3679338830419405211L;

	public ExcecaoCadeia()
	{
	}
}
