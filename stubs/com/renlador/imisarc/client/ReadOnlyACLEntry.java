// Stand-in for the remote archive server's client library: ReadOnlyACLEntry, one rights record of an
// entity's (or property's) access control list, or the effective rights of a subject.
package com.renlador.imisarc.client;

import java.util.Calendar;

public class ReadOnlyACLEntry {

	final String mPropertyName;
	final ACLEntrySubjectType mSubjectType;
	final String mSubject;
	final ACLEntryScope mScope;
	long mRights;
	Calendar mValidFrom = null;
	Calendar mValidTo = null;
	boolean mPropagated = false;
	private final Long mEffectiveRights;

	ReadOnlyACLEntry(String propertyName, ACLEntrySubjectType subjectType, String subject, ACLEntryScope scope, long rights) {
		mPropertyName = propertyName;
		mSubjectType = subjectType;
		mSubject = subject;
		mScope = scope;
		mRights = rights;
		mEffectiveRights = null;
	}

	/** Copy of other under another scope (stored, inherited or reopened entries). */
	ReadOnlyACLEntry(ReadOnlyACLEntry other, ACLEntryScope scope) {
		this(other.mPropertyName, other.mSubjectType, other.mSubject, scope, other.mRights);
		mValidFrom = other.mValidFrom;
		mValidTo = other.mValidTo;
		mPropagated = other.mPropagated;
	}

	/** Effective rights of a subject (not a stored entry). */
	ReadOnlyACLEntry(String propertyName, String subject, long effectiveRights) {
		mPropertyName = propertyName;
		mSubjectType = ACLEntrySubjectType.DIRECTORY_ENTITY;
		mSubject = subject;
		mScope = ACLEntryScope.EXPLICIT_ALLOW;
		mRights = effectiveRights;
		mEffectiveRights = effectiveRights;
	}

	public String getPropertyName() {
		return mPropertyName;
	}

	public ACLEntryScope getScope() {
		return mScope;
	}

	public long getRights() {
		return mRights;
	}

	/** The rights this entry grants (or denies) now: 0 outside its validity period. */
	public Long getEffectiveRights() {
		return (null != mEffectiveRights) ? mEffectiveRights : Long.valueOf(isValid() ? mRights : 0L);
	}

	public Calendar validFrom() {
		return mValidFrom;
	}

	public Calendar validTo() {
		return mValidTo;
	}

	public boolean isPropagated() {
		return mPropagated;
	}

	boolean isValid() {
		long now = System.currentTimeMillis();
		return (null == mValidFrom || mValidFrom.getTimeInMillis() <= now) && (null == mValidTo || now <= mValidTo.getTimeInMillis());
	}
}
