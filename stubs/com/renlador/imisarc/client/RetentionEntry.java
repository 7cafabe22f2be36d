// Stand-in for the remote archive server's client library: RetentionEntry, a retention policy or
// disposition hold assigned to an entity (explicitly or inherited from a parent); changes are made
// between openRetention(OPEN_READ_WRITE) and closeRetention(..).
package com.renlador.imisarc.client;

import java.util.EnumSet;
import java.util.Set;

public class RetentionEntry {

	final String mId;
	final RetentionEntryType mType;
	final boolean mInherited;
	boolean mEffective;
	RetentionEntryScope mScope;
	EnumSet<RetentionEntryFilter> mFilter;
	/** The retention transaction of the entity (or stub) that handed out this explicit entry; null if inherited. */
	private final RetentionTransaction mOwner;

	RetentionEntry(String id, RetentionEntryType type, RetentionEntryScope scope, Set<RetentionEntryFilter> filter,
			boolean inherited, boolean effective, RetentionTransaction owner) {
		mId = id;
		mType = type;
		mScope = scope;
		mFilter = copy(filter);
		mInherited = inherited;
		mEffective = effective;
		mOwner = owner;
	}

	public String getId() {
		return mId;
	}

	public RetentionEntryType getType() {
		return mType;
	}

	public boolean isInherited() {
		return mInherited;
	}

	public boolean isEffective() {
		return mEffective;
	}

	public RetentionEntryScope getScope() throws IAClientException {
		return mScope;
	}

	public void setScope(RetentionEntryScope value) throws IAClientException {
		edit();
		mScope = value;
	}

	public Set<RetentionEntryFilter> getFilter() throws IAClientException {
		return EnumSet.copyOf(mFilter);
	}

	public void setFilter(Set<RetentionEntryFilter> value) throws IAClientException {
		edit();
		mFilter = copy(value);
	}

	public void delete() throws IAClientException {
		edit();
		mOwner.mEntries.remove(this);
	}

	static EnumSet<RetentionEntryFilter> copy(Set<RetentionEntryFilter> filter) {
		EnumSet<RetentionEntryFilter> result = EnumSet.noneOf(RetentionEntryFilter.class);
		result.addAll(filter);
		return result;
	}

	private void edit() throws IAClientException {
		if (null == mOwner) {
			throw new IAClientException("ERR_RETENTION_ENTRYINHERITED", mId);
		}
		mOwner.checkWritable(this);
	}
}
