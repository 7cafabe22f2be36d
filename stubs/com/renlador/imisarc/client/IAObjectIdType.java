// Stand-in for the archive server client library: enum IAObjectIdType (in-memory replacement).
package com.renlador.imisarc.client;

public enum IAObjectIdType
{
	ID192, ID256
}
