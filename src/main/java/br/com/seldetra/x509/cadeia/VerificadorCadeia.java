package br.com.seldetra.x509.cadeia;

import br.com.seldetra.comuns.cache.api.EstrategiaDeCacheAbstract;
import br.com.seldetra.x509.cadeia.excecoes.ExcecaoCadeia;
import br.com.seldetra.x509.certificado.StatusCertificadoEnum;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificado;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCR;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRNaoDefinida;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Monta e verifica cadeias de certificação a partir de um conjunto de certificados de AC e de LCRs.
 */
public class VerificadorCadeia
{
	/** Arco das políticas de certificado da ICP-Brasil. */
	private static final String ARCO_ICP_BRASIL = "2.16.76.1.2.";

	private final List<X509Certificado> certificados = new ArrayList<X509Certificado>();
	private final List<X509LCR> lcrs = new ArrayList<X509LCR>();
	private String[] confiaveis;
	private boolean validarRevogacao;
	private EstrategiaDeCacheAbstract<String, X509LCR> cacheLcrs;
	private EstrategiaDeCacheAbstract<String, X509Certificado> cacheCertificados;

	public VerificadorCadeia()
	{
	}

	/**
	 * @param cacheLcrs Consultado, pelos pontos de distribuição, quando não há LCR para um certificado
	 * @param cacheCertificados Consultado, pelo nome do emissor, quando o emissor não está entre os certificados
	 */
	public VerificadorCadeia(EstrategiaDeCacheAbstract<String, X509LCR> cacheLcrs, EstrategiaDeCacheAbstract<String, X509Certificado> cacheCertificados)
	{
		this.cacheLcrs = cacheLcrs;
		this.cacheCertificados = cacheCertificados;
	}

	/**
	 * Acrescenta certificados de AC; os já conhecidos não se repetem.
	 * 
	 * @throws ExcecaoCadeia Para uma lista ou um certificado nulo
	 */
	public void addCertificados(List<X509Certificado> lista) throws ExcecaoCadeia
	{
		if(lista == null)
		{
			throw new ExcecaoCadeia();
		}
		for(X509Certificado certificado : lista)
		{
			if(certificado == null || certificado.getX509Certificate() == null)
			{
				throw new ExcecaoCadeia();
			}
			if(!contem(this.certificados, certificado))
			{
				this.certificados.add(certificado);
			}
		}
	}

	public void resetCertificados()
	{
		this.certificados.clear();
	}

	/**
	 * Acrescenta LCRs; as já conhecidas não se repetem.
	 */
	public void addLCRs(List<X509LCR> lista)
	{
		for(X509LCR lcr : lista)
		{
			boolean existe = false;
			for(X509LCR outra : this.lcrs)
			{
				existe = existe || outra.getX509crl().equals(lcr.getX509crl());
			}
			if(!existe)
			{
				this.lcrs.add(lcr);
			}
		}
	}

	public List<X509LCR> getLCRs()
	{
		return this.lcrs;
	}

	/**
	 * @param confiaveis Hashes SHA-1 (hexadecimal) das raízes confiáveis; null não verifica a confiança
	 */
	public void setConfiaveis(String[] confiaveis)
	{
		this.confiaveis = confiaveis;
	}

	public void setValidarRevogacao(boolean validarRevogacao)
	{
		this.validarRevogacao = validarRevogacao;
	}

	/**
	 * @param certificado Certificado
	 * @return Os emissores encontrados, do emissor do certificado até a raiz ou até onde os certificados alcançam
	 * @throws ExcecaoCadeia Para um certificado nulo
	 */
	public List<X509Certificado> getCadeiaCertificacao(X509Certificado certificado) throws ExcecaoCadeia
	{
		if(certificado == null || certificado.getX509Certificate() == null)
		{
			throw new ExcecaoCadeia();
		}
		List<X509Certificado> cadeia = new ArrayList<X509Certificado>();
		X509Certificado atual = certificado;
		while(!atual.isAutoAssinado())
		{
			X509Certificado emissor = this.obterEmissor(atual);
			if(emissor == null || contem(cadeia, emissor) || emissor.getX509Certificate().equals(certificado.getX509Certificate()))
			{
				break;
			}
			cadeia.add(emissor);
			atual = emissor;
		}
		return cadeia;
	}

	/**
	 * Verifica a cadeia de um certificado em uma data.
	 * 
	 * @throws ExcecaoCertificado Para um certificado nulo
	 * @throws ExcecaoLCRNaoDefinida Com a revogação ativa, quando falta a LCR de uma posição
	 */
	public StatusCadeia verificarCadeia(X509Certificado certificado, Date data) throws ExcecaoCertificado, ExcecaoLCRNaoDefinida
	{
		return this.verificar(certificado, data, false);
	}

	/**
	 * Verifica a cadeia de um certificado em uma data, exigindo na entidade final uma política da ICP-Brasil.
	 * 
	 * @see #verificarCadeia(X509Certificado, Date)
	 */
	public StatusCadeia verificarCadeiaICPBrasil(X509Certificado certificado, Date data) throws ExcecaoCertificado, ExcecaoLCRNaoDefinida
	{
		return this.verificar(certificado, data, true);
	}

	private StatusCadeia verificar(X509Certificado certificado, Date data, boolean icpBrasil) throws ExcecaoCertificado, ExcecaoLCRNaoDefinida
	{
		List<X509Certificado> posicoes = new ArrayList<X509Certificado>();
		posicoes.add(certificado);
		try
		{
			posicoes.addAll(this.getCadeiaCertificacao(certificado));
		}
		catch (ExcecaoCadeia e)
		{
			throw new ExcecaoCertificado();
		}
		// A confiança é da cadeia: uma raiz não confiável torna não confiável cada posição.
		X509Certificado ultimo = posicoes.get(posicoes.size() - 1);
		boolean naoConfiavel = ultimo.isAutoAssinado() && this.confiaveis != null && !this.isConfiavel(ultimo);
		List<CadeiaCertificacao> cadeia = new ArrayList<CadeiaCertificacao>();
		boolean cadeiaValida = true;
		for(int i = 0; i < posicoes.size(); i++)
		{
			X509Certificado emissor = i + 1 < posicoes.size() ? posicoes.get(i + 1) : null;
			StatusCertificadoEnum status = this.status(posicoes.get(i), emissor, data, naoConfiavel, icpBrasil && i == 0);
			cadeia.add(new CadeiaCertificacao(posicoes.get(i).getX509Certificate(), status));
			cadeiaValida = cadeiaValida && (i == 0 || status.isValido());
		}
		if(!cadeiaValida && cadeia.get(0).getStatusCertificado().isValido())
		{
			cadeia.set(0, new CadeiaCertificacao(certificado.getX509Certificate(), StatusCertificadoEnum.CADEIA_CERTIFICACAO_INVALIDA));
		}
		return new StatusCadeia(cadeia);
	}

	private StatusCertificadoEnum status(X509Certificado atual, X509Certificado emissor, Date data, boolean naoConfiavel, boolean icpBrasil) throws ExcecaoLCRNaoDefinida
	{
		X509Certificate certificado = atual.getX509Certificate();
		boolean raiz = emissor == null;
		if(raiz && !atual.isAutoAssinado())
		{
			return StatusCertificadoEnum.CADEIA_CERTIFICACAO_INCOMPLETA;
		}
		try
		{
			certificado.verify((raiz ? certificado : emissor.getX509Certificate()).getPublicKey());
		}
		catch (InvalidKeyException | SignatureException e)
		{
			return StatusCertificadoEnum.CERTIFICADO_ASSINATURA_INVALIDA;
		}
		catch (GeneralSecurityException e)
		{
			return StatusCertificadoEnum.CERTIFICADO_INVALIDO;
		}
		if(data.after(certificado.getNotAfter()))
		{
			return StatusCertificadoEnum.CERTIFICADO_EXPIRADO;
		}
		if(data.before(certificado.getNotBefore()))
		{
			return StatusCertificadoEnum.CERTIFICADO_AINDA_NAO_VALIDO;
		}
		if(!raiz && (certificado.getNotBefore().before(emissor.getX509Certificate().getNotBefore()) || certificado.getNotAfter().after(emissor.getX509Certificate().getNotAfter())))
		{
			return StatusCertificadoEnum.CERTIFICADO_DESANINHADO;
		}
		if(!atual.isEntidadeFinal() && certificado.getKeyUsage() != null && !certificado.getKeyUsage()[5])
		{
			return StatusCertificadoEnum.CERTIFICADO_PROPOSITO_INVALIDO;
		}
		if(naoConfiavel)
		{
			return StatusCertificadoEnum.CERTIFICADO_NAO_CONFIAVEL;
		}
		if(!raiz && this.validarRevogacao)
		{
			X509LCR lcr = this.obterLCR(atual, emissor);
			if(lcr == null)
			{
				throw new ExcecaoLCRNaoDefinida();
			}
			try
			{
				lcr.isValida(data, atual.getDataTermino());
			}
			catch (ExcecaoLCR e)
			{
				return StatusCertificadoEnum.ESTADO_REVOGACAO_INDEFINIDO;
			}
			if(lcr.isRevogado(certificado, data))
			{
				return StatusCertificadoEnum.CERTIFICADO_REVOGADO;
			}
		}
		if(icpBrasil && !possuiPoliticaICPBrasil(certificado))
		{
			return StatusCertificadoEnum.CERTIFICADO_SEM_CAMPO_ICP_BRASIL;
		}
		return StatusCertificadoEnum.VALIDO;
	}

	/**
	 * O emissor é o certificado cujo titular é o emissor do filho e cuja chave verifica a assinatura do filho; na
	 * falta dele, o de mesmo nome, e na falta deste, o do cache de certificados.
	 */
	private X509Certificado obterEmissor(X509Certificado filho)
	{
		X509Certificate certificadoFilho = filho.getX509Certificate();
		X509Certificado mesmoNome = null;
		for(X509Certificado candidato : this.certificados)
		{
			if(!candidato.getX509Certificate().getSubjectX500Principal().equals(certificadoFilho.getIssuerX500Principal()))
			{
				continue;
			}
			try
			{
				certificadoFilho.verify(candidato.getX509Certificate().getPublicKey());
				return candidato;
			}
			catch (Exception e)
			{
				mesmoNome = mesmoNome == null ? candidato : mesmoNome;
			}
		}
		if(mesmoNome == null && this.cacheCertificados != null)
		{
			mesmoNome = this.cacheCertificados.obter(certificadoFilho.getIssuerX500Principal().getName());
		}
		return mesmoNome;
	}

	/**
	 * A LCR mais recente (última thisUpdate) emitida pelo emissor, entre as conhecidas; na falta dela, a do cache de
	 * LCRs sob um dos pontos de distribuição do certificado.
	 */
	private X509LCR obterLCR(X509Certificado certificado, X509Certificado emissor)
	{
		X509LCR maisRecente = null;
		for(X509LCR lcr : this.lcrs)
		{
			if(lcr.isEmitida(emissor) && (maisRecente == null || lcr.getX509crl().getThisUpdate().after(maisRecente.getX509crl().getThisUpdate())))
			{
				maisRecente = lcr;
			}
		}
		if(maisRecente != null)
		{
			return maisRecente;
		}
		for(int i = 0; this.cacheLcrs != null && i < certificado.getQuantidadePontosDeDistribuicaoLCR(); i++)
		{
			X509LCR lcr = this.cacheLcrs.obter(certificado.getPontoDeDistribuicaoLCR(i));
			if(lcr != null && lcr.isEmitida(emissor))
			{
				return lcr;
			}
		}
		return null;
	}

	private boolean isConfiavel(X509Certificado raiz)
	{
		for(String hash : this.confiaveis)
		{
			if(hash.equalsIgnoreCase(raiz.getHashCertificadoString()))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean possuiPoliticaICPBrasil(X509Certificate certificado)
	{
		byte[] extensao = certificado.getExtensionValue(X509Extensions.CertificatePolicies.getId());
		try
		{
			ASN1Sequence politicas = (ASN1Sequence) X509ExtensionUtil.fromExtensionValue(extensao);
			for(int i = 0; i < politicas.size(); i++)
			{
				if(PolicyInformation.getInstance(politicas.getObjectAt(i)).getPolicyIdentifier().getId().startsWith(ARCO_ICP_BRASIL))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			// Sem a extensão, ou extensão mal formada: sem política.
		}
		return false;
	}

	private static boolean contem(List<X509Certificado> lista, X509Certificado certificado)
	{
		for(X509Certificado outro : lista)
		{
			if(outro.getX509Certificate().equals(certificado.getX509Certificate()))
			{
				return true;
			}
		}
		return false;
	}
}
