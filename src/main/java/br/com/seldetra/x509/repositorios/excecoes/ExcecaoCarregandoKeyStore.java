package br.com.seldetra.x509.repositorios.excecoes;

/**
 * Erro ao carregar o key store do repositório.
 */
public class ExcecaoCarregandoKeyStore extends ExcecaoX509Repositorio
{
	private static final long serialVersionUID = -4389128761406080249L;

	public ExcecaoCarregandoKeyStore()
	{
	}

	public ExcecaoCarregandoKeyStore(Throwable cause)
	{
		super(cause);
	}
}
