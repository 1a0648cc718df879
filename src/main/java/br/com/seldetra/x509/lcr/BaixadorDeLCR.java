package br.com.seldetra.x509.lcr;

import br.com.seldetra.comuns.cache.api.EstrategiaDeCacheAbstract;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRCaminhoInvalido;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRNaoDefinida;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Baixa LCRs dos seus pontos de distribuição, guardando-as em um cache.
 */
public class BaixadorDeLCR
{
	private final EstrategiaDeCacheAbstract<String, X509LCR> cache;

	public BaixadorDeLCR(EstrategiaDeCacheAbstract<String, X509LCR> cache)
	{
		this.cache = cache;
	}

	/**
	 * Obtém a LCR de um endereço: a do cache enquanto a sua próxima atualização não chegou, senão a baixada, que
	 * passa a ser a do cache.
	 * 
	 * @param url Endereço da LCR (http ou file)
	 * @return A LCR
	 * @throws ExcecaoLCR ExcecaoLCRCaminhoInvalido quando o endereço não pode ser lido como LCR
	 */
	public X509LCR baixarLCR(URL url) throws ExcecaoLCR
	{
		String chave = url.toString();
		X509LCR lcr = this.cache.obter(chave);
		if(lcr != null && lcr.getX509crl().getNextUpdate() != null && lcr.getX509crl().getNextUpdate().after(new Date()))
		{
			return lcr;
		}
		try (InputStream entrada = url.openStream())
		{
			lcr = new X509LCR(X509LCR.ler(entrada));
		}
		catch (Exception e)
		{
			throw new ExcecaoLCRCaminhoInvalido(e);
		}
		this.cache.armazenar(chave, lcr);
		return lcr;
	}

	/**
	 * Obtém a LCR do primeiro ponto de distribuição do certificado que a fornece.
	 * 
	 * @param certificado Certificado
	 * @return A LCR
	 * @throws ExcecaoLCR ExcecaoLCRNaoDefinida sem ponto de distribuição; a última falha quando todos falham
	 */
	public X509LCR baixarLCR(X509Certificado certificado) throws ExcecaoLCR
	{
		ExcecaoLCR falha = new ExcecaoLCRNaoDefinida();
		for(int i = 0; i < certificado.getQuantidadePontosDeDistribuicaoLCR(); i++)
		{
			try
			{
				return this.baixarLCR(new URL(certificado.getPontoDeDistribuicaoLCR(i)));
			}
			catch (ExcecaoLCR e)
			{
				falha = e;
			}
			catch (Exception e)
			{
				falha = new ExcecaoLCRCaminhoInvalido(e);
			}
		}
		throw falha;
	}
}
