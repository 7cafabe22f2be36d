package com.renlador.storageconnector;

import java.util.EventListener;

/**
 * Listens for authentication to the IMIS Archive.
 */
public interface IAuthenticatingListener extends EventListener {
	/**
	 * Monitors authentication by the IMIS Archive.
	 * 
	 * @param event An event arguments object.
	 */
	public void authenticating (AuthenticatingEvent event);
	}
