package com.renlador.storageconnector;

/**
 * An enumeration for connecting stages.
 */
public enum ConnectingStage
{
	/**
	 * Stage performing the establishment of a connectivity session with the 
	 * back-end.
	 */
	SESSION_INITIALIZATION,

	/**
	 * Stage performing the validation of the remote certificate.
	 */
	REMOTE_CERTIFICATE_VALIDATION,

	/**
	 * Stage performing the selection of a local certificate. 
	 */
	LOCAL_CERTIFICATE_SELECTION;
}
