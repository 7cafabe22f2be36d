// Stand-in for the remote archive server's client library: enum ACLEntryScope (scope of an ACL entry).
package com.renlador.imisarc.client;

public enum ACLEntryScope {
	INHERITED_DENY, INHERITED_ALLOW, EXPLICIT_DENY, EXPLICIT_ALLOW
}
