/*
 * Holds the details of one move of an entity: the agent who moved it, the reason, the time and its
 * classification code, all fixed at construction. Every read takes the same private lock, and the
 * public form of the classification code is computed on its first request and then cached.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.entitymodel.IMoveDetails;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

class MoveDetails implements
	IMoveDetails
{
	/**
	 * Lock for all fields; it matters most for the lazily filled public classification code.
	 */
	private final Object mGuard = new Object();
	private Entity mEntity = null;
	private IDirectoryEntity mAgent = null;
	private String mReason = null;
	private Calendar mMoved = null;
	private String mClassificationCode = null;
	private String mPublicClassificationCode = null;

	MoveDetails(
		@NotNull final Entity entity,
		@NotNull final IDirectoryEntity agent,
		@NotNull final String reason,
		@NotNull final Calendar moved,
		@NotNull final String classificationCode)
	{
		mEntity = entity;
		mAgent = agent;
		mReason = reason;
		mMoved = moved;
		mClassificationCode = classificationCode;
	}

	@NotNull
	public String getClassificationCode()
	{
		synchronized (mGuard) {
			return mClassificationCode;
		}
	}

	@NotNull
	public String getPublicClassificationCode()
	{
		synchronized (mGuard)
		{
			// Computed by the owner of the entity's stub data from the stored code and the class,
			// folder and document hierarchy delimiters; while the result stays null, each call
			// computes it again.
			if (null == mPublicClassificationCode)
				mPublicClassificationCode = mEntity.getStubData().getOwner().getPublicClassificationCode(
					mClassificationCode,
					mEntity.getStubData().getClassHierarchyDelimiter(),
					mEntity.getStubData().getFolderHierarchyDelimiter(),
					mEntity.getStubData().getDocumentHierarchyDelimiter());

			return mPublicClassificationCode;
		}
	}

	@NotNull
	public IDirectoryEntity getAgent()
	{
		synchronized (mGuard) {
			return mAgent;
		}
	}

	@NotNull
	public String getReason()
	{
		synchronized (mGuard) {
			return mReason;
		}
	}

	/**
	 * Returns the stored Calendar instance itself.
	 */
	@NotNull
	public Calendar moved()
	{
		synchronized (mGuard) {
			return mMoved;
		}
	}
}
