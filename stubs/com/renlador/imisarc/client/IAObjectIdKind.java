// Stand-in for the archive server client library: enum IAObjectIdKind (in-memory replacement).
package com.renlador.imisarc.client;

public enum IAObjectIdKind
{
	UNKNOWN, INTERNAL, EXTERNAL
}
