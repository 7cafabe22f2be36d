// Stand-in for the remote archive server's client library: enum ACLEntrySubjectType (subject kind of an ACL entry).
package com.renlador.imisarc.client;

public enum ACLEntrySubjectType {
	UNKNOWN, DIRECTORY_ENTITY, ATTRIBUTE
}
