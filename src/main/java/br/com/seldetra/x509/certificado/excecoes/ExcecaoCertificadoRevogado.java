package br.com.seldetra.x509.certificado.excecoes;

/**
 * Certificado revogado na data da verificação.
 */
public class ExcecaoCertificadoRevogado extends ExcecaoCertificadoInvalido
{
	private static final long serialVersionUID = 2586417290448037535L;

	public ExcecaoCertificadoRevogado()
	{
	}
}
