/*
 * Checked exception with no message or cause and only an implicit constructor.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoArquivoInexistente extends Exception 
{
	private static final long serialVersionUID = -6827013491718267122L;
}
