package br.com.seldetra.x509.lcr.excecoes;

import br.com.seldetra.x509.excecoes.ExcecaoX509;

/**
 * Erro na obtenção ou na verificação de uma LCR.
 */
public class ExcecaoLCR extends ExcecaoX509
{
	private static final long serialVersionUID = -254780067919407928L;

	public ExcecaoLCR()
	{
	}

	public ExcecaoLCR(Throwable cause)
	{
		super(cause);
	}
}
