package br.com.seldetra.x509.certificado.excecoes;

/**
 * Certificado ainda não válido na data da verificação.
 */
public class ExcecaoCertificadoAindaNaoValido extends ExcecaoCertificadoInvalido
{
	private static final long serialVersionUID = -3343494511720317944L;

	public ExcecaoCertificadoAindaNaoValido()
	{
	}
}
