// Stand-in: replaces the enum ReportType of the remote archive server's client library (in-memory stand-in).
package com.renlador.imisarc.client;

public enum ReportType {
	ENTITY_COMMIT, ENTITY_MOVE, ENTITY_STATUS, ENTITY_SECURITY_CLASS
}
