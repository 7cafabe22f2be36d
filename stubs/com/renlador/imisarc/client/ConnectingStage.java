// Stand-in for the archive server client library: enum ConnectingStage (in-memory replacement).
package com.renlador.imisarc.client;

public enum ConnectingStage
{
	SESSION_INITIALIZATION, REMOTE_CERTIFICATE_VALIDATION, LOCAL_CERTIFICATE_SELECTION
}
