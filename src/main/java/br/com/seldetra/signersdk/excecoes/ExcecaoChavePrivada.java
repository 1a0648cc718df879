/*
 * Checked exception with no message or cause and only an implicit constructor.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoChavePrivada extends Exception 
{
	private static final long serialVersionUID = -5326821813257398880L;
}
