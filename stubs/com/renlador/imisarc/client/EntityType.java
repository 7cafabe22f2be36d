// Stand-in: replaces the enum EntityType of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum EntityType {
	CLASS, FOLDER, DOCUMENT, ANY
}
