// Stand-in for the archive server client library: enum CryptographicKeySize (in-memory replacement).
package com.renlador.imisarc.client;

public enum CryptographicKeySize
{
	KS128, KS192, KS256
}
