package br.com.seldetra.x509.lcr.excecoes;

/**
 * O caminho ou endereço da LCR não pôde ser lido como LCR.
 */
public class ExcecaoLCRCaminhoInvalido extends ExcecaoLCR
{
	private static final long serialVersionUID = -4531540329019801238L;

	public ExcecaoLCRCaminhoInvalido()
	{
	}

	public ExcecaoLCRCaminhoInvalido(Throwable cause)
	{
		super(cause);
	}
}
