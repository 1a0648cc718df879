package br.com.seldetra.x509.certificado;

import br.com.seldetra.x509.excecoes.ExcecaoX509;
import br.com.seldetra.x509.util.AlgoritmoHash;
import br.com.seldetra.x509.util.X509Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Representa um certificado X.509 e as informações dele usadas na verificação de assinaturas e cadeias.
 */
public class X509Certificado
{
	private X509Certificate certificado;

	public X509Certificado()
	{
	}

	public X509Certificado(X509Certificate certificado)
	{
		this.certificado = certificado;
	}

	public X509Certificado(Certificate certificado)
	{
		this.certificado = (X509Certificate) certificado;
	}

	/**
	 * Lê um certificado, em DER ou PEM, de um stream.
	 * 
	 * @param entrada Stream com o certificado
	 * @throws ExcecaoX509 Caso o conteúdo não seja um certificado X.509
	 */
	public X509Certificado(InputStream entrada) throws ExcecaoX509
	{
		this.certificado = ler(entrada);
	}

	/**
	 * Lê um certificado, em DER ou PEM, de um arquivo.
	 * 
	 * @param caminho Caminho do arquivo
	 * @throws ExcecaoX509 Caso o arquivo não possa ser lido como certificado X.509
	 */
	public X509Certificado(String caminho) throws ExcecaoX509
	{
		try (InputStream entrada = new FileInputStream(caminho))
		{
			this.certificado = ler(entrada);
		}
		catch (IOException e)
		{
			throw new ExcecaoX509(e);
		}
	}

	private static X509Certificate ler(InputStream entrada) throws ExcecaoX509
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(entrada);
		}
		catch (Exception e)
		{
			throw new ExcecaoX509(e);
		}
	}

	public X509Certificate getX509Certificate()
	{
		return this.certificado;
	}

	/**
	 * @return true quando o certificado não é de uma autoridade certificadora (sem basic constraints de AC)
	 */
	public boolean isEntidadeFinal()
	{
		return this.certificado.getBasicConstraints() == -1;
	}

	/**
	 * @return true quando emissor e titular coincidem e a própria chave verifica a assinatura do certificado
	 */
	public boolean isAutoAssinado()
	{
		if(!this.certificado.getIssuerX500Principal().equals(this.certificado.getSubjectX500Principal()))
		{
			return false;
		}
		try
		{
			this.certificado.verify(this.certificado.getPublicKey());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public X509DistinguishedName getX509EmissorDN()
	{
		return new X509DistinguishedName(this.certificado.getIssuerX500Principal().getName());
	}

	public BigInteger getNumeroSerial()
	{
		return this.certificado.getSerialNumber();
	}

	public Date getDataTermino()
	{
		return this.certificado.getNotAfter();
	}

	/**
	 * @return O hash SHA-1 do certificado codificado, em hexadecimal, ou null caso não possa ser calculado
	 */
	public String getHashCertificadoString()
	{
		try
		{
			return X509Util.calcularHashString(AlgoritmoHash.SHA1, this.certificado.getEncoded());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @return A quantidade de URIs na extensão de pontos de distribuição de LCR
	 */
	public int getQuantidadePontosDeDistribuicaoLCR()
	{
		return this.getPontosDeDistribuicaoLCR().size();
	}

	/**
	 * @param indice Índice do ponto de distribuição
	 * @return A URI do ponto de distribuição de LCR, ou null caso não exista
	 */
	public String getPontoDeDistribuicaoLCR(int indice)
	{
		List<String> pontos = this.getPontosDeDistribuicaoLCR();
		return indice >= 0 && indice < pontos.size() ? pontos.get(indice) : null;
	}

	private List<String> getPontosDeDistribuicaoLCR()
	{
		List<String> pontos = new ArrayList<String>();
		byte[] extensao = this.certificado.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		if(extensao == null)
		{
			return pontos;
		}
		try
		{
			for(DistributionPoint ponto : CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extensao)).getDistributionPoints())
			{
				DistributionPointName nome = ponto.getDistributionPoint();
				if(nome == null || nome.getType() != DistributionPointName.FULL_NAME)
				{
					continue;
				}
				for(GeneralName geral : GeneralNames.getInstance(nome.getName()).getNames())
				{
					if(geral.getTagNo() == GeneralName.uniformResourceIdentifier)
					{
						pontos.add(DERIA5String.getInstance(geral.getName()).getString());
					}
				}
			}
		}
		catch (IOException e)
		{
			// Extensão mal formada: nenhum ponto de distribuição.
		}
		return pontos;
	}
}
