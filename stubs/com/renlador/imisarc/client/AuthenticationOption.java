// Stand-in for the archive server client library: enum AuthenticationOption (in-memory replacement).
package com.renlador.imisarc.client;

public enum AuthenticationOption
{
	PRE_SHARED_KEY, IMPERSONALIZATION_USER_NAME, USER_NAME, PASSWORD, KERBEROS_KDC, KERBEROS_SPN, KERBEROS_REALM, KERBEROS_TICKET
}
