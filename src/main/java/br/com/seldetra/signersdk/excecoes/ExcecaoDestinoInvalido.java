/*
 * Checked exception with no message or cause and only an implicit constructor.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoDestinoInvalido extends Exception 
{
	private static final long serialVersionUID = -656778054515029085L;
	
}
