// Stand-in: replaces the enum PropertyReadOnlyKind of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum PropertyReadOnlyKind {
	NONE, ALWAYS, AFTER_CREATE, AFTER_CHECK_IN
}
