/*
 * Value key for a certificate made of issuer name and serial number, whose equals and hashCode use
 * both fields so that equal keys hash alike.
 */
package br.com.seldetra.x509.certificado;

import java.math.BigInteger;

/**
 * Identifica um certificado pelo nome do emissor e pelo número serial.
 */
public class EmissorSerial
{
	private final X509DistinguishedName emissor;
	private final BigInteger serial;

	public EmissorSerial(X509DistinguishedName emissor, BigInteger serial)
	{
		this.emissor = emissor;
		this.serial = serial;
	}

	@Override
	public boolean equals(Object outro)
	{
		if(!(outro instanceof EmissorSerial))
		{
			return false;
		}
		EmissorSerial es = (EmissorSerial) outro;
		return this.emissor.equals(es.emissor) && this.serial.equals(es.serial);
	}

	@Override
	public int hashCode()
	{
		// For example, issuer hash 2 and serial hash 5 give 31*2+5 = 67. A null field throws
		// NullPointerException here and in equals.
		return 31 * this.emissor.hashCode() + this.serial.hashCode();
	}
}
