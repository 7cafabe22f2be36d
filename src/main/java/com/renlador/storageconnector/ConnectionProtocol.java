package com.renlador.storageconnector;

/**
 * An enumeration for connection protocols
 */
public enum ConnectionProtocol
{
	/**
	 * Unknown protocol
	 */
	UNKNOWN, 
	
	/**
	 * Insecure protocol
	 */
	UNSECURED, 
	
	/**
	 * Secure protocol
	 */
	SECURED
}
