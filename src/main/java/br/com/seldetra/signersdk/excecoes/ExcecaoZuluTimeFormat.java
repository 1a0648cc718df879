/*
 * Checked exception whose only constructor takes the caller's message text.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoZuluTimeFormat extends Exception
{

	private static final long serialVersionUID = 4019947436399709970L;
	
	public ExcecaoZuluTimeFormat(String message)
	{
		super(message);
	}

}
