// Stand-in for the remote archive server's client library: ACLEntry, a writable explicit entry (or
// a read-only inherited one) of an open entity's access control list; changes persist on commit.
package com.renlador.imisarc.client;

import java.util.Calendar;
import java.util.List;

public class ACLEntry extends ReadOnlyACLEntry {

	/** The open entity's explicit entries this one belongs to; null when it cannot be changed. */
	private final List<ACLEntry> mList;

	ACLEntry(ReadOnlyACLEntry other, ACLEntryScope scope, List<ACLEntry> list) {
		super(other, scope);
		mList = list;
	}

	ACLEntry(String propertyName, ACLEntrySubjectType subjectType, String subject, ACLEntryScope scope, long rights, List<ACLEntry> list) {
		super(propertyName, subjectType, subject, scope, rights);
		mList = list;
	}

	public void setRights(long value) throws IAClientException {
		edit();
		mRights = value;
	}

	public void setValidFrom(Calendar value) throws IAClientException {
		edit();
		mValidFrom = value;
	}

	public void setValidTo(Calendar value) throws IAClientException {
		edit();
		mValidTo = value;
	}

	public void setPropagated(boolean value) throws IAClientException {
		edit();
		mPropagated = value;
	}

	public void delete() throws IAClientException {
		edit();
		mList.remove(this);
	}

	private void edit() throws IAClientException {
		if (null == mList || !mList.contains(this)) {
			throw new IAClientException("ERR_ACL_ENTRYREADONLY", mSubject, mScope);
		}
	}
}
