package br.com.seldetra.comuns.cache.api;

/**
 * Estratégia de cache de valores por chave.
 * 
 * @param <K> Tipo da chave
 * @param <V> Tipo do valor
 */
public abstract class EstrategiaDeCacheAbstract<K, V>
{
	/**
	 * @param chave Chave do valor
	 * @return O valor armazenado sob a chave, ou null quando não existe
	 */
	public abstract V obter(K chave);

	/**
	 * @param chave Chave do valor
	 * @param valor Valor a armazenar
	 */
	public abstract void armazenar(K chave, V valor);
}
