package br.com.seldetra.x509.repositorios.excecoes;

/**
 * Chave privada não pôde ser recuperada do repositório.
 */
public class ExcecaoChavePrivadaIrrecuperavel extends ExcecaoX509Repositorio
{
	private static final long serialVersionUID = 2332535748672074103L;

	public ExcecaoChavePrivadaIrrecuperavel()
	{
	}

	public ExcecaoChavePrivadaIrrecuperavel(Throwable cause)
	{
		super(cause);
	}
}
