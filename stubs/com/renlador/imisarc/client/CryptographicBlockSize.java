// Stand-in for the archive server client library: enum CryptographicBlockSize (in-memory replacement).
package com.renlador.imisarc.client;

public enum CryptographicBlockSize
{
	BS128
}
