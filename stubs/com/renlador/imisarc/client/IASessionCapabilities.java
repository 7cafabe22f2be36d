// Stand-in for the archive server client library: enum IASessionCapabilities (in-memory replacement).
package com.renlador.imisarc.client;

public enum IASessionCapabilities
{
	AUDIT_QUERY, IMPORT_EXPORT, CONTENT_MANAGEMENT, REPORTS, DRAFT_MANAGEMENT
}
