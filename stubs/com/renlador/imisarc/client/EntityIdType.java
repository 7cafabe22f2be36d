// Stand-in for the archive server client library: enum EntityIdType (in-memory replacement).
package com.renlador.imisarc.client;

public enum EntityIdType
{
	ID192, ID256
}
