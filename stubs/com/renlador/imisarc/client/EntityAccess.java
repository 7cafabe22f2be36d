// Stand-in: replaces the enum EntityAccess of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum EntityAccess {
	CREATE, OPEN_READ_ONLY, OPEN_READ_WRITE
}
