// Stand-in: internal part of the in-memory stand-in of the archive server's client (not part of the client
// library's surface): the getters that Entity and EntityStub share over one node of the EntityStore.
package com.renlador.imisarc.client;

import java.util.Calendar;
import java.util.Set;

abstract class NodeView
{
	final IASession mSession;
	final EntityStore.Node mNode;
	/**
	 * What entityGetInfo was asked to load besides the properties (which a stub always carries); null: everything
	 * (open entities, collections, parents, versions).
	 */
	Set<EntityQueryScope> mScope;

	NodeView(IASession session, EntityStore.Node node)
	{
		mSession = session; mNode = node;
	}

	public String getClassificationCode() { return mNode.code(); }
	public String getPublicClassificationCode() { return null == mNode.code() ? null : mSession.getPublicClassificationCode(mNode.code(), IASession.CLASS_DELIMITER, IASession.FOLDER_DELIMITER, IASession.DOCUMENT_DELIMITER); }
	public EntityType getType() { return mNode.mType; }
	public Calendar created() { return mNode.mCreated; }
	public Calendar modified() { return mNode.mModified; }
	public Calendar accessed() { return mNode.mAccessed; }
	public boolean isReviewed() { return mNode.mReviewed; }
	public boolean hasAIP() { return null != mNode.mId; }
	public boolean isDraft() { return null != mNode.mSource; }
	public boolean hasDraft() { return loaded(EntityQueryScope.DRAFT) && null != mNode.mDraft; }
	public String getDraftId() { return !loaded(EntityQueryScope.DRAFT) || null == mNode.mDraft ? null : mNode.mDraft.mId; }
	public String getDraftCreator() { return loaded(EntityQueryScope.DRAFT) ? mNode.mDraftCreator : null; }
	public boolean hasVersions() { return loaded(EntityQueryScope.VERSIONS) && !mNode.mCurrent.mVersions.isEmpty(); }
	public Integer getVersionSequence() { return mNode.mVersionSequence; }

	/** true when the part of the entity's information that the scope names was loaded. */
	boolean loaded(EntityQueryScope part) { return null == mScope || mScope.contains(part); }
}
