// Stand-in: replaces the enum EntityQueryScope of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum EntityQueryScope {
	PROPERTIES, TEMPLATES, PARENT_INFO, REFERENCES, DRAFT, VERSIONS
}
