package br.com.seldetra.x509.cadeia;

import java.util.List;

/**
 * Resultado da verificação de uma cadeia de certificação, da entidade final até a raiz.
 */
public class StatusCadeia
{
	private final List<CadeiaCertificacao> cadeia;

	public StatusCadeia(List<CadeiaCertificacao> cadeia)
	{
		this.cadeia = cadeia;
	}

	/**
	 * @return As posições da cadeia, a entidade final primeiro
	 */
	public List<CadeiaCertificacao> getCadeia()
	{
		return this.cadeia;
	}

	/**
	 * @return A posição da entidade final
	 */
	public CadeiaCertificacao getStatusEntidadeFinal()
	{
		return this.cadeia.get(0);
	}
}
