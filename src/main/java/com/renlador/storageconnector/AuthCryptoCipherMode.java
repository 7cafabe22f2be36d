package com.renlador.storageconnector;

/**
 * An enumeration for IA cryptographic cipher modes
 */
public enum AuthCryptoCipherMode
{
	/**
	 * Cipher Blockchaining Mode
	 */
	CBC,
	
	/**
	 * Electronic Codebook mode
	 */
	ECB,
	
	/**
	 * Output Feedback Mode
	 */
	OFB,
	
	/**
	 * Cipher Feedback Mode
	 */
	CFB
}
