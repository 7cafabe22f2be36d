// Stand-in for the remote archive server's client library: enum RetentionEntryFilter (entity types a retention entry applies to).
package com.renlador.imisarc.client;

public enum RetentionEntryFilter {
	CLASSES, FOLDERS, DOCUMENTS
}
