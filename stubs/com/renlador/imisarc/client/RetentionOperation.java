// Stand-in for the remote archive server's client library: enum RetentionOperation (end of an entity's retention transaction).
package com.renlador.imisarc.client;

public enum RetentionOperation {
	COMMIT, ABORT
}
