/*
 * Checked exception for certificate decoding. Public callers either give a message with a cause or
 * get the fixed message without one.
 */
package br.com.seldetra.signersdk.excecoes;

public class ExcecaoCertificado extends Exception
{
	private static final long serialVersionUID = -13212126257121440L;
	private static final String MENSAGEM = "Erro ao decodificar certificado";
	
	public ExcecaoCertificado(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	private ExcecaoCertificado(Throwable cause)
	{
		super(MENSAGEM, cause);
	}
	
	public ExcecaoCertificado() 
	{
		super(MENSAGEM);
	}
	
	private ExcecaoCertificado(String message)
	{
		super(message);
	}
	
}
