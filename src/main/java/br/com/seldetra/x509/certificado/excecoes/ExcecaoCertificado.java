package br.com.seldetra.x509.certificado.excecoes;

import br.com.seldetra.x509.excecoes.ExcecaoX509;

/**
 * Erro na verificação de um certificado.
 */
public class ExcecaoCertificado extends ExcecaoX509
{
	private static final long serialVersionUID = -3625798665625069691L;

	public ExcecaoCertificado()
	{
	}
}
