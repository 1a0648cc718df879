package br.com.seldetra.x509.lcr.estrategias;

import br.com.seldetra.comuns.cache.api.EstrategiaDeCacheAbstract;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.util.AlgoritmoHash;
import br.com.seldetra.x509.util.X509Util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Cache de LCRs em arquivos DER, um por chave, nomeados pelo SHA-1 da chave, em um diretório sob java.io.tmpdir.
 */
public class CacheX509LCREmArquivo extends EstrategiaDeCacheAbstract<String, X509LCR>
{
	private final File diretorio = new File(System.getProperty("java.io.tmpdir"), "signersdk-lcrs");

	@Override
	public X509LCR obter(String chave)
	{
		try
		{
			File arquivo = this.arquivo(chave);
			return arquivo.isFile() ? new X509LCR(arquivo.getPath()) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void armazenar(String chave, X509LCR valor)
	{
		try
		{
			FileUtils.writeByteArrayToFile(this.arquivo(chave), valor.getX509crl().getEncoded());
		}
		catch (Exception e)
		{
			// Sem cache em disco a LCR continua disponível para quem a baixou.
		}
	}

	private File arquivo(String chave) throws Exception
	{
		return new File(this.diretorio, X509Util.calcularHashString(AlgoritmoHash.SHA1, chave.getBytes("UTF-8")) + ".crl");
	}
}
