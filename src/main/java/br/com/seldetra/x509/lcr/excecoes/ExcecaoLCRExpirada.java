package br.com.seldetra.x509.lcr.excecoes;

/**
 * LCR expirada na data da verificação.
 */
public class ExcecaoLCRExpirada extends ExcecaoLCR
{
	private static final long serialVersionUID = -1090135567097003711L;

	public ExcecaoLCRExpirada()
	{
	}
}
