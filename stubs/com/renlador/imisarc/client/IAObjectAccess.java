// Stand-in for the archive server client library: enum IAObjectAccess (in-memory replacement).
package com.renlador.imisarc.client;

public enum IAObjectAccess
{
	READ, WRITE, READ_WRITE
}
