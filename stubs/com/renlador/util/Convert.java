// Stand-in: replaces the maker's com.renlador.util.Convert, which no registry serves.
package com.renlador.util;

import java.util.Base64;

/** Conversions of binary values. */
public final class Convert
{
	private Convert()
	{
	}

	/** Returns the standard, padded Base64 form of the bytes, without line breaks. */
	public static String bytesToBase64(byte[] value)
	{
		return Base64.getEncoder().encodeToString(value);
	}
}
