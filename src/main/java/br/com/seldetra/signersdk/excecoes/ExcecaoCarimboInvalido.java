/*
 * Checked exception that Carimbo throws when token decoding fails. It is built with no message or
 * with a given one.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoCarimboInvalido extends Exception 
{
	private static final long serialVersionUID = 7199554857022833762L;

	public ExcecaoCarimboInvalido() {}

	public ExcecaoCarimboInvalido(String message) 
	{
		super(message);
	}
	
}
