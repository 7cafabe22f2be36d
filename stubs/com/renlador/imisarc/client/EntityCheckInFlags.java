// Stand-in: replaces the enum EntityCheckInFlags of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum EntityCheckInFlags {
	REPLACE, DISCARD
}
