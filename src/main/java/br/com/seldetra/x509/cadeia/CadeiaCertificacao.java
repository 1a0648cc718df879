package br.com.seldetra.x509.cadeia;

import br.com.seldetra.x509.certificado.StatusCertificadoEnum;

import java.security.cert.Certificate;

/**
 * Uma posição de uma cadeia de certificação verificada: o certificado e a sua situação.
 */
public class CadeiaCertificacao
{
	private final Certificate certificate;
	private final StatusCertificadoEnum statusCertificado;

	public CadeiaCertificacao(Certificate certificate, StatusCertificadoEnum statusCertificado)
	{
		this.certificate = certificate;
		this.statusCertificado = statusCertificado;
	}

	public Certificate getCertificate()
	{
		return this.certificate;
	}

	public StatusCertificadoEnum getStatusCertificado()
	{
		return this.statusCertificado;
	}
}
