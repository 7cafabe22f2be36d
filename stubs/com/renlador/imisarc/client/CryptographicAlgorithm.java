// Stand-in for the archive server client library: enum CryptographicAlgorithm (in-memory replacement).
package com.renlador.imisarc.client;

public enum CryptographicAlgorithm
{
	AES
}
