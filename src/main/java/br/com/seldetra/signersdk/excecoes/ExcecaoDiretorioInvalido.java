/*
 * Checked exception for a path that is missing or is not a directory; both public constructors
 * start from the fixed message.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoDiretorioInvalido extends Exception 
{
	private static final long serialVersionUID = -5448948278613020226L;

	private static final String MENSAGEM = "O caminho informado não existe ou não é um diretório";
	
	public ExcecaoDiretorioInvalido() 
	{
		super(MENSAGEM);
	}

	public ExcecaoDiretorioInvalido(String caminho) 
	{
		// Appends the path, so "dados" gives the fixed text followed by ": dados".
		super(MENSAGEM + ": " + caminho);
	}
	
	private ExcecaoDiretorioInvalido(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	private ExcecaoDiretorioInvalido(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
	
}
