/*
 * Has no cause constructor, and handlers of ExcecaoX509Repositorio also receive it.
 */
package br.com.seldetra.x509.repositorios.excecoes;

/**
 * Alias não encontrado no repositório.
 */
public class ExcecaoAliasNaoEncontrado extends ExcecaoX509Repositorio
{
	private static final long serialVersionUID = 909340640709284856L;

	public ExcecaoAliasNaoEncontrado()
	{
	}
}
