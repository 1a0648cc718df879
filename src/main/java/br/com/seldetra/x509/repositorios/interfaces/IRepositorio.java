package br.com.seldetra.x509.repositorios.interfaces;

import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoX509Repositorio;

import java.security.PrivateKey;
import java.security.Provider;
import java.util.List;

/**
 * Repositório de certificados e chaves privadas, fornecido por quem usa a biblioteca.
 */
public interface IRepositorio
{
	/**
	 * @param alias Alias da entrada
	 * @return O certificado da entrada
	 */
	X509Certificado getCertificado(String alias) throws ExcecaoX509Repositorio;

	/**
	 * @param certificado Certificado de uma entrada
	 * @return O alias da entrada que contém o certificado
	 */
	String getAlias(X509Certificado certificado) throws ExcecaoX509Repositorio;

	/**
	 * @param alias Alias da entrada
	 * @return Os certificados de AC da cadeia da entrada, sem o próprio certificado
	 */
	List<X509Certificado> getCadeiaCertificacao(String alias) throws ExcecaoX509Repositorio;

	/**
	 * @param certificado Certificado de uma entrada
	 * @return Os certificados de AC da cadeia do certificado, sem ele próprio
	 */
	List<X509Certificado> getCadeiaCertificacao(X509Certificado certificado) throws ExcecaoX509Repositorio;

	/**
	 * @param alias Alias da entrada
	 * @param senha Senha da chave; nula para a senha do próprio repositório
	 * @return A chave privada da entrada
	 */
	PrivateKey getChavePrivada(String alias, String senha) throws ExcecaoX509Repositorio;

	/**
	 * @param alias Alias da entrada
	 * @return O provedor que assina com a chave privada da entrada
	 */
	Provider getProvider(String alias) throws ExcecaoX509Repositorio;
}
