package br.com.seldetra.x509.util;

import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.util.excecoes.ExcecaoX509UtilCalcularHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * Funções utilitárias para certificados X.509: cálculo de hash e leitura de diretórios.
 */
public class X509Util
{
	/**
	 * Calcula o hash de um conteúdo.
	 * 
	 * @param algoritmo Algoritmo de hash
	 * @param conteudo Conteúdo
	 * @return O hash do conteúdo
	 * @throws ExcecaoX509UtilCalcularHash Em qualquer falha do cálculo
	 */
	public static byte[] calcularHash(AlgoritmoHash algoritmo, byte[] conteudo) throws ExcecaoX509UtilCalcularHash
	{
		if(conteudo == null)
		{
			throw new ExcecaoX509UtilCalcularHash();
		}
		return calcularHash(algoritmo, new ByteArrayInputStream(conteudo));
	}

	/**
	 * Calcula o hash do conteúdo lido de um stream, até o seu fim.
	 * 
	 * @param algoritmo Algoritmo de hash
	 * @param entrada Stream com o conteúdo
	 * @return O hash do conteúdo
	 * @throws ExcecaoX509UtilCalcularHash Em qualquer falha do cálculo ou da leitura
	 */
	public static byte[] calcularHash(AlgoritmoHash algoritmo, InputStream entrada) throws ExcecaoX509UtilCalcularHash
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(algoritmo.name());
			byte[] buffer = new byte[8192];
			int lidos;
			while((lidos = entrada.read(buffer)) != -1)
			{
				md.update(buffer, 0, lidos);
			}
			return md.digest();
		}
		catch (Exception e)
		{
			throw new ExcecaoX509UtilCalcularHash(e);
		}
	}

	/**
	 * Calcula o hash de um conteúdo e o devolve em hexadecimal com letras maiúsculas.
	 * 
	 * @param algoritmo Algoritmo de hash
	 * @param conteudo Conteúdo
	 * @return O hash em hexadecimal
	 * @throws ExcecaoX509UtilCalcularHash Em qualquer falha do cálculo
	 */
	public static String calcularHashString(AlgoritmoHash algoritmo, byte[] conteudo) throws ExcecaoX509UtilCalcularHash
	{
		return new String(Hex.encode(calcularHash(algoritmo, conteudo))).toUpperCase();
	}

	/**
	 * Lê os arquivos de um diretório que são certificados; os demais são ignorados.
	 * 
	 * @param caminho Diretório; nulo ou inexistente resulta em lista vazia
	 * @return Os certificados do diretório
	 */
	public static List<X509Certificado> listarCertificados(String caminho)
	{
		List<X509Certificado> lista = new ArrayList<X509Certificado>();
		for(File arquivo : listarArquivos(caminho))
		{
			try
			{
				lista.add(new X509Certificado(arquivo.getPath()));
			}
			catch (Exception e)
			{
				// Arquivo que não é certificado.
			}
		}
		return lista;
	}

	/**
	 * Lista os arquivos de um diretório.
	 * 
	 * @param caminho Diretório; nulo ou inexistente resulta em lista vazia
	 * @return Os arquivos do diretório
	 */
	public static List<File> listarArquivos(String caminho)
	{
		List<File> lista = new ArrayList<File>();
		File[] arquivos = caminho == null ? null : new File(caminho).listFiles();
		if(arquivos != null)
		{
			for(File arquivo : arquivos)
			{
				if(arquivo.isFile())
				{
					lista.add(arquivo);
				}
			}
		}
		return lista;
	}
}
