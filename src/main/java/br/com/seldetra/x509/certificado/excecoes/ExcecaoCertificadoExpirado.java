package br.com.seldetra.x509.certificado.excecoes;

/**
 * Certificado expirado na data da verificação.
 */
public class ExcecaoCertificadoExpirado extends ExcecaoCertificadoInvalido
{
	private static final long serialVersionUID = -3889730593297547611L;

	public ExcecaoCertificadoExpirado()
	{
	}
}
