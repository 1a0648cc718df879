/*
 * Checked exception for signatures whose hash algorithms differ. Only the no-argument constructor
 * is public, so callers always get the fixed message and no cause.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoAlgoritmosHashDiferentes extends Exception
{
	
	private static final long serialVersionUID = 8466841366281695090L;
	private static final String MENSAGEM = "Algoritmos de hash das assinaturas diferentes";
	
	public ExcecaoAlgoritmosHashDiferentes()
	{
		super(MENSAGEM);
	}
	
	private ExcecaoAlgoritmosHashDiferentes(String message)
	{
		super(message);
	}
	
	private ExcecaoAlgoritmosHashDiferentes(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
	private ExcecaoAlgoritmosHashDiferentes(String message, Throwable cause)
	{
		super(message, cause);
	}
	
}
