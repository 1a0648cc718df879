package br.com.seldetra.x509.lcr.excecoes;

/**
 * LCR ainda não válida na data da verificação.
 */
public class ExcecaoLCRAindaNaoValida extends ExcecaoLCR
{
	private static final long serialVersionUID = 1770868910184890208L;

	public ExcecaoLCRAindaNaoValida()
	{
	}
}
