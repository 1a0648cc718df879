package br.com.seldetra.signer.util;

/**
 * Configurações da biblioteca, lidas das propriedades de sistema.
 */
public class ConfiguracaoBase
{
	/**
	 * Propriedade com os hashes SHA-1 (hexadecimal) dos certificados raiz confiáveis, separados por vírgula.
	 */
	private static final String PROPRIEDADE_CONFIAVEIS = "br.com.seldetra.confiaveis";

	/**
	 * @return Os hashes dos certificados raiz confiáveis; vazio quando a propriedade não está definida
	 */
	public static String[] getHashesCertificadosConfiaveisAsArray()
	{
		String confiaveis = System.getProperty(PROPRIEDADE_CONFIAVEIS);
		if(confiaveis == null || confiaveis.trim().length() == 0)
		{
			return new String[0];
		}
		String[] hashes = confiaveis.split(",");
		for(int i = 0; i < hashes.length; i++)
		{
			hashes[i] = hashes[i].trim();
		}
		return hashes;
	}
}
