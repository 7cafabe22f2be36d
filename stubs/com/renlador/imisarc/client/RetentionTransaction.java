// Stand-in for the remote archive server's client library (internal, not part of the client's
// surface): the open retention "transaction" of one Entity or EntityStub handle, i.e. the working
// copy of the entity's explicit retention entries between openRetention and closeRetention.
package com.renlador.imisarc.client;

import java.util.ArrayList;
import java.util.List;

final class RetentionTransaction {

	/** Working copy of the explicit entries. */
	final List<RetentionEntry> mEntries = new ArrayList<>();
	/** null while closed. */
	RetentionAccess mMode = null;

	void checkWritable(RetentionEntry entry) throws IAClientException {
		if (RetentionAccess.OPEN_READ_WRITE != mMode || (null != entry && !mEntries.contains(entry))) {
			throw new IAClientException(null == mMode ? "ERR_RETENTION_NOTOPEN" : "ERR_RETENTION_READONLY");
		}
	}
}
