// Stand-in for the archive server client library: enum AuthenticationSrpGroup (in-memory replacement).
package com.renlador.imisarc.client;

public enum AuthenticationSrpGroup
{
	GROUP2048
}
