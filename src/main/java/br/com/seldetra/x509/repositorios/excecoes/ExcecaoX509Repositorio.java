/*
 * Base of the repository exceptions and the type every IRepositorio method declares; the cause
 * constructor keeps the underlying failure.
 */
package br.com.seldetra.x509.repositorios.excecoes;

import br.com.seldetra.x509.excecoes.ExcecaoX509;

/**
 * Erro de acesso ao repositório de certificados.
 */
public class ExcecaoX509Repositorio extends ExcecaoX509
{
	private static final long serialVersionUID = -3094568073826622061L;

	public ExcecaoX509Repositorio()
	{
	}

	public ExcecaoX509Repositorio(Throwable cause)
	{
		super(cause);
	}
}
