package com.renlador.storageconnector;

/**
 * An enumeration for IA cryptographic key sizes
 */
public enum AuthCryptoKeySize
{
	/**
	 * 128 Bits
	 */
	KS128,
	
	/**
	 * 192 Bits
	 */
	KS192,
	
	/**
	 * 256 Bits
	 */
	KS256
}
