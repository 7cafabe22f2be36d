// Stand-in for the archive server client library: enum CryptographicCipherMode (in-memory replacement).
package com.renlador.imisarc.client;

public enum CryptographicCipherMode
{
	CBC, CFB, ECB
}
