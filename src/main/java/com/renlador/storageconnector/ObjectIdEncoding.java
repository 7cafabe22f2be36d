package com.renlador.storageconnector;

/**
 * Defines the type of encoding used to render binary ID values.
 */
public enum ObjectIdEncoding {
	/** Renders values in hexadecimal radix. */
	BASE16,
	
	/** Renders values in base 64. */
	BASE64,
	
	/** Renders values in base 85. */
	BASE85
	} /* ObjectIdEncoding */
