package br.com.seldetra.x509.excecoes;

/**
 * Exceção base das operações com certificados, LCRs e repositórios X.509.
 */
public class ExcecaoX509 extends Exception
{
	private static final long serialVersionUID = 2641765841802900232L;

	public ExcecaoX509()
	{
	}

	public ExcecaoX509(Throwable cause)
	{
		super(cause);
	}
}
