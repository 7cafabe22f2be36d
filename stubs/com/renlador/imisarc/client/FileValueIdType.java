// Stand-in for the archive server client library: enum FileValueIdType (in-memory replacement).
package com.renlador.imisarc.client;

public enum FileValueIdType
{
	ID192, ID256
}
