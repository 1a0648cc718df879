/*
 * Wraps an X.500 name so that equality and hashing use its canonical form, computed once here,
 * while toString returns the text exactly as given.
 */
package br.com.seldetra.x509.certificado;

import javax.security.auth.x500.X500Principal;

/**
 * Nome distinto X.500, comparado pela sua forma canônica.
 */
public class X509DistinguishedName
{
	private final String nome;
	private final String canonico;

	public X509DistinguishedName(String nome)
	{
		this.nome = nome;
		// A name that X500Principal cannot parse throws IllegalArgumentException here, so no
		// instance is created.
		this.canonico = new X500Principal(nome).getName(X500Principal.CANONICAL);
	}

	@Override
	public boolean equals(Object outro)
	{
		return outro instanceof X509DistinguishedName && this.canonico.equals(((X509DistinguishedName) outro).canonico);
	}

	@Override
	public int hashCode()
	{
		return this.canonico.hashCode();
	}

	@Override
	public String toString()
	{
		return this.nome;
	}
}
