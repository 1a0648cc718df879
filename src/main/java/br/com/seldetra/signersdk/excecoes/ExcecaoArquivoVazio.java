/*
 * Checked exception with no message or cause and only an implicit constructor.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoArquivoVazio extends Exception 
{
	private static final long serialVersionUID = -6953774200247062325L;
	
}
