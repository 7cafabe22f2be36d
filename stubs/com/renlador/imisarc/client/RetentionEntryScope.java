// Stand-in for the remote archive server's client library: enum RetentionEntryScope (scope of a retention entry).
package com.renlador.imisarc.client;

public enum RetentionEntryScope {
	ALLOW, DENY
}
