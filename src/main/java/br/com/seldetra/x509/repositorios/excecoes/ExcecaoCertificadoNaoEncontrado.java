/*
 * Carries no cause; as an ExcecaoX509Repositorio it fits the throws clause of every IRepositorio
 * method.
 */
package br.com.seldetra.x509.repositorios.excecoes;

/**
 * Certificado não encontrado no repositório.
 */
public class ExcecaoCertificadoNaoEncontrado extends ExcecaoX509Repositorio
{
	private static final long serialVersionUID = -3117517909642907626L;

	public ExcecaoCertificadoNaoEncontrado()
	{
	}
}
