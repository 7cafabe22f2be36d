package com.renlador.storageconnector;

/** 
 * Specifies the document id type.
 */
public enum ObjectIdKind
{		
	/**
	 * Document id is of unspecified internal format.
	 */
	UNKNOWN,
	
	/**
	 * Document id is of an internal format.
	 */
	INTERNAL,
	
	/**
	 * Document id is of an external format.
	 */
	EXTERNAL,
};
