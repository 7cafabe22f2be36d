// Stand-in: replaces the client library's Entity (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An open entity (created or opened); property changes are kept until commit. */
public class Entity extends NodeView
{
	final EntityStore mStore;
	EntityAccess mMode;
	String mTemplateId;
	Map<String, Property> mProperties;
	byte[] mReport;
	boolean mClosed;

	Entity(IASession session, EntityStore store, EntityStore.Node node, EntityAccess mode)
	{
		super(session, node); mStore = store; mMode = mode; mTemplateId = node.mTemplateId;
	}

	public EntityStub getStub()
	{
		final EntityStub result = new EntityStub(mSession, mNode, null);
		result.mTemplateId = mTemplateId;
		return result;
	}
	public String getId() { return mNode.mId; }
	public void setClassificationCode(String value) { mNode.mCode = value; }
	public EntityAccess getMode() { return mMode; }
	public long subEntityCount() { return mNode.mChildren.size(); }
	public List<String> getSubEntityTemplateIds() { return mStore.subTemplateIds(mNode); }
	public List<String> getReferenceIds() { return mStore.referenceIds(mNode); }
	public InputStream getArchivalInformationalPackage() { return hasAIP() ? new ByteArrayInputStream(mStore.archivalPackage(mNode)) : null; }

	/** One record per save: the entry of the commit log, which names time, user and the SHA-256 of the saved values. */
	public IReadOnlyList<InputStream> getEvidenceRecords()
	{
		final List<InputStream> result = new ArrayList<>();
		for (Object record : mNode.own("sys:CommitLog")) { result.add(new ByteArrayInputStream(((Property.ComplexValue) record).mData)); }
		return new ReadOnlyArrayList<>(result);
	}

	public IReadOnlyMap<String, Property> getProperties() throws IAClientException
	{
		checkOpen();
		if (null == mProperties)
		{
			mProperties = new LinkedHashMap<>();
			for (ReadOnlyProperty definition : mStore.template(mTemplateId).getPropertyList())
			{
				final String name = definition.getName();
				mProperties.put(name, new Property(definition.mDef, this, mStore.values(mNode, name), mStore.inherits(mNode, name)));
			}
			AccessRights.properties(mStore.mArchive, mNode, mSession.userName(), mProperties.values());
		}
		return new ReadOnlyTreeMap<>(mProperties);
	}

	public InputStream getReport(ReportType type)
	{ return (ReportType.ENTITY_COMMIT != type || null == mReport) ? null : new ByteArrayInputStream(mReport); }

	public boolean isChildClassificationCodeGenerated() throws IAClientException { checkOpen(); return mNode.mChildCodeGenerated; }

	public void setChildClassificationCodeGenerated(boolean value) throws IAClientException
	{
		checkWritable(null);
		mNode.mChildCodeGenerated = value;
	}

	public void commit(boolean keepOpen) throws IAClientException
	{
		checkWritable(null);
		mStore.commit(this);
		if (null != mAcl) { AccessRights.store(mNode, mAcl); }
		if (!keepOpen) { close(); }
	}

	public void close() throws IAClientException
	{
		mClosed = true;
		mProperties = null;
	}

	// ---- ACL and retention members (ACL helper) ----
	/** Working copies of the explicit ACL entries (stored on commit); null until first used. */
	private List<ACLEntry> mAcl;
	private final RetentionTransaction mRetention = new RetentionTransaction();

	public ReadOnlyACLEntry getEffectiveRights() { return AccessRights.effective(mStore.mArchive, mNode, mSession.userName(), null); }

	public IReadOnlyMap<Pair<ACLEntrySubjectType, String>, List<ACLEntry>> getACLEntries() throws IAClientException
	{ checkOpen(); return new ReadOnlyTreeMap<>(AccessRights.entries(mNode, acl())); }

	public ACLEntry addACLEntry(ACLEntrySubjectType subjectType, String subject, ACLEntryScope scope, long rights) throws IAClientException
	{ return addACLEntry(null, subjectType, subject, scope, rights); }

	public ACLEntry addACLEntry(String propertyName, ACLEntrySubjectType subjectType, String subject, ACLEntryScope scope, long rights) throws IAClientException
	{ checkWritable(null); return AccessRights.add(acl(), propertyName, subjectType, subject, scope, rights); }

	private List<ACLEntry> acl()
	{ if (null == mAcl) { mAcl = AccessRights.open(mNode, EntityAccess.OPEN_READ_ONLY != mMode); } return mAcl; }

	public IReadOnlyMap<String, List<RetentionEntry>> getRetentionEntries() throws IAClientException
	{ checkOpen(); return new ReadOnlyTreeMap<>(RetentionRules.entries(mNode, mRetention)); }

	public RetentionEntry addRetentionEntry(String id, RetentionEntryType type, RetentionEntryScope scope, Set<RetentionEntryFilter> filter) throws IAClientException
	{ checkOpen(); return RetentionRules.add(mNode, mRetention, id, type, scope, filter); }

	public void openRetention(RetentionAccess mode) throws IAClientException
	{
		if (RetentionAccess.OPEN_READ_WRITE == mode) { checkWritable(null); } else { checkOpen(); }
		RetentionRules.open(mNode, mRetention, mode);
		mSession.archive().record(mSession, "EntityOpenRetention", mNode.mId);
	}

	public void closeRetention(RetentionOperation operation) throws IAClientException, java.io.IOException
	{
		RetentionRules.close(mNode, mRetention, operation);
		mSession.archive().record(mSession, "EntityCloseRetention", mNode.mId);
	}
	// ---- end of ACL and retention members ----

	void checkOpen() throws IAClientException
	{ if (mClosed) { throw EntityStore.error("ERR_ENTITY_CLOSED", mNode.mId); } }

	/** Refuses changes to a closed or read-only entity, or to a property that is read-only now. */
	void checkWritable(Property property) throws IAClientException
	{
		checkOpen();
		if (EntityAccess.OPEN_READ_ONLY == mMode) { throw EntityStore.error("ERR_ENTITY_READONLY", mNode.mId); }
		if (null == property) { return; }
		final PropertyReadOnlyKind kind = property.getReadOnlyKind();
		if (PropertyReadOnlyKind.ALWAYS == kind || (PropertyReadOnlyKind.AFTER_CREATE == kind && EntityAccess.CREATE != mMode)
			|| (PropertyReadOnlyKind.AFTER_CHECK_IN == kind && EntityAccess.CREATE != mMode && !isDraft()))
		{ throw EntityStore.error("ERR_PROPERTY_READONLY", property.getName()); }
	}

	/** Values a property inherits from the parent entity. */
	List<Object> inheritedValues(String name)
	{ return null == mNode.mParent ? new ArrayList<>() : mStore.values(mNode.mParent, name); }

	/** Adds a content part to the named FILE property (pending until commit). */
	void addPart(String contentName, Property.FileValue value) throws IAClientException
	{
		final Property property = getProperties().get(contentName);
		if (null == property || PropertyType.FILE != property.getType()) { throw EntityStore.error("ERR_CONTENT_NOTFOUND", contentName); }
		checkWritable(property);
		property.mValues = new ArrayList<>(property.mValues);
		property.mValues.add(value);
		value.mOwner = property;
		property.mChanged = true;
	}
}
