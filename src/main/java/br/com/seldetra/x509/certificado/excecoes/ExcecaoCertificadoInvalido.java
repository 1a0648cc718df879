/*
 * Parent of the revoked, expired and not-yet-valid certificate exceptions, so catching it catches
 * all three.
 */
package br.com.seldetra.x509.certificado.excecoes;

/**
 * Certificado inexistente ou inválido.
 */
public class ExcecaoCertificadoInvalido extends ExcecaoCertificado
{
	private static final long serialVersionUID = 2334804477438267776L;

	public ExcecaoCertificadoInvalido()
	{
	}
}
