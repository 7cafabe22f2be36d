// Stand-in for the archive server client library: enum AuthenticationType (in-memory replacement).
package com.renlador.imisarc.client;

public enum AuthenticationType
{
	NONE, PRE_SHARED_KEY, LOCAL_CREDENTIALS, LDAP_CREDENTIALS, KERBEROS5_SERVICE_TICKET, PRE_AUTHENTICATE
}
