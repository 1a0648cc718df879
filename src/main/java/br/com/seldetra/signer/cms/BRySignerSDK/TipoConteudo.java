package br.com.seldetra.signer.cms.BRySignerSDK;

/**
 * Tipo do conteúdo assinado: o próprio conteúdo, o conteúdo representado pelo seu hash (detached) ou o hash como
 * digestedData.
 */
public enum TipoConteudo
{
	CONTEUDO,
	CONTEUDO_POR_HASH,
	HASH
}
