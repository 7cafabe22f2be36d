// Stand-in for the archive server client library: enum IAObjectIdEncoding (in-memory replacement).
package com.renlador.imisarc.client;

public enum IAObjectIdEncoding
{
	BASE16, BASE64, BASE85
}
