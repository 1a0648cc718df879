package br.com.seldetra.signersdk.excecoes;

/**
 * Carries no message; getMessage() returns null.
 */
public class ExcecaoSenhaInvalida extends Exception 
{
	private static final long serialVersionUID = 902837386608088015L;
	
}
