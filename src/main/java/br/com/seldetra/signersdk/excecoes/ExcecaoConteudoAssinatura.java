/*
 * Checked exception for handling signature content. Public constructors give the fixed message,
 * the fixed message with a cause, or a caller message with a cause.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoConteudoAssinatura extends Exception 
{
	private static final long serialVersionUID = 5238034880578239824L;
	private static final String MENSAGEM = "Erro ao manipular o conteúdo da assinatura!";
	
	public ExcecaoConteudoAssinatura() 
	{
		super(MENSAGEM);
	}
	
	private ExcecaoConteudoAssinatura(String message)
	{
		super(message);
	}
	
	public ExcecaoConteudoAssinatura(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ExcecaoConteudoAssinatura(Throwable cause)
	{
		super(MENSAGEM, cause);
	}

}
