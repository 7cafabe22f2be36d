// Stand-in for the remote archive server's client library: enum RetentionEntryType (kind of a retention entry).
package com.renlador.imisarc.client;

public enum RetentionEntryType {
	POLICY, HOLD
}
