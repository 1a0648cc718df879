/*
 * Checked exception with no message or cause and only an implicit constructor.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoArquivoPfxInvalido extends Exception 
{
	private static final long serialVersionUID = -3024999312966569986L;
	
}
