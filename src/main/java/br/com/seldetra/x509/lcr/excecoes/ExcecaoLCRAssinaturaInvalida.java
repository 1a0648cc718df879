/*
 * Has no cause or message, and a catch of ExcecaoLCR or ExcecaoX509 also takes it.
 */
package br.com.seldetra.x509.lcr.excecoes;

/**
 * Assinatura da LCR inválida.
 */
public class ExcecaoLCRAssinaturaInvalida extends ExcecaoLCR
{
	private static final long serialVersionUID = -4034043573555599739L;

	public ExcecaoLCRAssinaturaInvalida()
	{
	}
}
