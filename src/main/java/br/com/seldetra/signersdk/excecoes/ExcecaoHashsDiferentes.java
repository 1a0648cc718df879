/*
 * Checked exception for signatures whose hashes differ. Only the no-argument constructor is
 * public, so it always carries the fixed message.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoHashsDiferentes extends Exception
{
	private static final long serialVersionUID = -896580242519466225L;
	private static final String MENSAGEM = "Hashs das assinaturas diferentes";
	
	public ExcecaoHashsDiferentes()
	{
		super(MENSAGEM);
	}
	
	private ExcecaoHashsDiferentes(String message)
	{
		super(message);
	}
	
	private ExcecaoHashsDiferentes(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
	private ExcecaoHashsDiferentes(String message, Throwable cause)
	{
		super(message, cause);
	}
	
}
