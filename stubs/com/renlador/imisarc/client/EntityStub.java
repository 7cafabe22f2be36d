// Stand-in: replaces the client library's EntityStub (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Read-only view of a stored entity, as answered by entityGetInfo, collections, getParent and getVersions. */
public class EntityStub extends NodeView
{
	final Map<String, ReadOnlyProperty> mProperties;
	/** The template the stub answers: the stored one, or the pending one of an open entity whose template is changed. */
	String mTemplateId;

	EntityStub(IASession session, EntityStore.Node node, Map<String, ReadOnlyProperty> extraProperties)
	{
		super(session, node);
		mTemplateId = node.mTemplateId;
		mProperties = node.store().readOnlyProperties(node);
		if (null != extraProperties) { mProperties.putAll(extraProperties); }
		AccessRights.properties(node.store().mArchive, node, session.userName(), mProperties.values());
	}

	public IASession getOwner() { return mSession; }
	public String getId() { return mNode.mId; }
	public String getClassHierarchyDelimiter() { return IASession.CLASS_DELIMITER; }
	public String getFolderHierarchyDelimiter() { return IASession.FOLDER_DELIMITER; }
	public String getDocumentHierarchyDelimiter() { return IASession.DOCUMENT_DELIMITER; }
	public String getTemplateId() { return mTemplateId; }

	public IReadOnlyList<EntityStub> getVersions()
	{
		final List<EntityStub> result = new ArrayList<>();
		if (loaded(EntityQueryScope.VERSIONS)) { for (EntityStore.Node version : mNode.versions()) { if (version != mNode) { result.add(new EntityStub(mSession, version, null)); } } }
		return new ReadOnlyArrayList<>(result);
	}

	public EntityStub getParent() { return !loaded(EntityQueryScope.PARENT_INFO) || null == mNode.mParent ? null : new EntityStub(mSession, mNode.mParent, null); }
	public long subEntityCount() { return mNode.mChildren.size(); }
	public boolean isChildClassificationCodeGenerated() { return mNode.mChildCodeGenerated; }
	public List<String> getSubEntityTemplateIds() { return loaded(EntityQueryScope.TEMPLATES) ? mNode.store().subTemplateIds(mNode) : new ArrayList<>(); }
	public List<String> getReferenceIds() { return loaded(EntityQueryScope.REFERENCES) ? mNode.store().referenceIds(mNode) : new ArrayList<>(); }
	public IReadOnlyMap<String, ? extends ReadOnlyProperty> getProperties() { return new ReadOnlyTreeMap<>(mProperties); }

	// ---- ACL and retention members (ACL helper) ----
	/** The subject whose rights the stub answers (entityGetInfo with a subject); null: the session's user. */
	String mSubject;
	private final RetentionTransaction mRetention = new RetentionTransaction();

	public ReadOnlyACLEntry getEffectiveRights()
	{ return AccessRights.effective(mNode.store().mArchive, mNode, null == mSubject ? mSession.userName() : mSubject, null); }

	public IReadOnlyMap<String, List<RetentionEntry>> getRetentionEntries() throws IAClientException
	{ return new ReadOnlyTreeMap<>(RetentionRules.entries(mNode, mRetention)); }

	public RetentionEntry addRetentionEntry(String id, RetentionEntryType type, RetentionEntryScope scope, Set<RetentionEntryFilter> filter) throws IAClientException
	{ return RetentionRules.add(mNode, mRetention, id, type, scope, filter); }

	public void openRetention(RetentionAccess mode) throws IAClientException
	{
		RetentionRules.open(mNode, mRetention, mode);
		mSession.archive().record(mSession, "EntityOpenRetention", mNode.mId);
	}

	public void closeRetention(RetentionOperation operation) throws IAClientException, java.io.IOException
	{
		RetentionRules.close(mNode, mRetention, operation);
		mSession.archive().record(mSession, "EntityCloseRetention", mNode.mId);
	}
	// ---- end of ACL and retention members ----
}
