package com.renlador.storageconnector;

/**
 * Listens for the IMIS Archive connection.
 */
public interface IConnectingListener {
	/**
	 * Monitors connection to the IMIS Archive.
	 * 
	 * @param event An event arguments object.
	 */
	public void connecting (ConnectingEvent event);

	} /* IConnectingListener */
