/*
 * Checked exception for signatures whose content types differ. Only the no-argument constructor is
 * public, so the message is always the fixed one.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoContentTypeDiferentes extends Exception
{

	private static final long serialVersionUID = -802009043982284663L;
	private static final String MENSAGEM = "Content Types das assinaturas diferentes";
	
	private ExcecaoContentTypeDiferentes(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	private ExcecaoContentTypeDiferentes(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
	public ExcecaoContentTypeDiferentes()
	{
		super(MENSAGEM);
	}
	
	private ExcecaoContentTypeDiferentes(String message)
	{
		super(message);
	}

}
