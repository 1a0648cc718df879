/*
 * X509Util throws it without a cause for null content, and with the caught exception as cause when
 * digesting or reading fails.
 */
package br.com.seldetra.x509.util.excecoes;

import br.com.seldetra.x509.excecoes.ExcecaoX509;

/**
 * Erro no cálculo de um hash.
 */
public class ExcecaoX509UtilCalcularHash extends ExcecaoX509
{
	private static final long serialVersionUID = -3654503540146076798L;

	public ExcecaoX509UtilCalcularHash()
	{
	}

	public ExcecaoX509UtilCalcularHash(Throwable cause)
	{
		super(cause);
	}
}
