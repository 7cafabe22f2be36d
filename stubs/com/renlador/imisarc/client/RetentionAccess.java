// Stand-in for the remote archive server's client library: enum RetentionAccess (mode of an entity's retention transaction).
package com.renlador.imisarc.client;

public enum RetentionAccess {
	OPEN_READ_ONLY, OPEN_READ_WRITE
}
