/*
 * Checked exception for a signature that fails to decode. Both public constructors use the fixed
 * message, and one of them also records a cause.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoAssinaturaInvalida extends Exception {
	
	private static final long serialVersionUID = 8289780143551396612L;
	private static final String MENSAGEM = "Erro na decodificação da assinatura!";
	
	public ExcecaoAssinaturaInvalida() 
	{
		super(MENSAGEM);
	}
	
	private ExcecaoAssinaturaInvalida(String message)
	{
		super(message);
	}
	
	private ExcecaoAssinaturaInvalida(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ExcecaoAssinaturaInvalida(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
}
