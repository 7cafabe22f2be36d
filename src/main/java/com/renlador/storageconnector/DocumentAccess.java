package com.renlador.storageconnector;

/**
 * An enumeration for document file access modes
 */
public enum DocumentAccess
{
	/**
	 * Read-only access
	 */
	READ,
	
	/**
	 * Write-only access
	 */
	WRITE,
	
	/**
	 * Read-Write access
	 */
	READ_WRITE
}
