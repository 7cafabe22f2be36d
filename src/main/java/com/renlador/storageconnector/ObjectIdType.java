package com.renlador.storageconnector;

/** 
 * Specifies the document id bit length.
 */
public enum ObjectIdType
{		
	/**
	 * Default id 192-bit
	 */
	ID192,
	
	/**
	 * Optional 256-bit
	 */
	ID256
};
