package br.com.seldetra.x509.util;

/**
 * Algoritmos de hash suportados, pelo nome que o provedor Java reconhece.
 */
public enum AlgoritmoHash
{
	SHA1
}
