// Stand-in for the archive server client library: enum EntityIdEncoding (in-memory replacement).
package com.renlador.imisarc.client;

public enum EntityIdEncoding
{
	BASE16, BASE64, BASE85
}
