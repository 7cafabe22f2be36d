// Stand-in for the archive server client library: enum FileValueIdEncoding (in-memory replacement).
package com.renlador.imisarc.client;

public enum FileValueIdEncoding
{
	BASE16, BASE64, BASE85
}
