// Stand-in: replaces the enum EntityIdKind of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum EntityIdKind {
	NONE, INTERNAL, EXTERNAL, CLASSIFICATION_CODE
}
