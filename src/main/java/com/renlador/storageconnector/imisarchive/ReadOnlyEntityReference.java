/*
 * Wraps an archive entity stub in a read-only view that fetches title, description, dates,
 * creator, modifier and reference ids from the stub on first request and caches them. Every
 * accessor locks a shared guard object. Once finalization has cleared the stub, each accessor
 * throws IllegalStateException. Editing goes back through the owning archive by id, while deletion
 * is forwarded to the stub.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Class representing archive's entity reference, and providing access to its data.
 * This class is read only. To edit the entity use {@link #edit()} method.
 */
class ReadOnlyEntityReference implements IReadOnlyEntityReference {

	/**
	 * Logger instance and functionality.
	 */
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

	/**
	 * Monitor shared by the accessors and finalize, so the cached fields and the stub reference
	 * are read and written under one lock.
	 */
	private final Object mGuard = new Object();

	private Archive mArchive = null;
	/**
	 * A null stub marks this reference as finalized; isFinalized tests this field alone.
	 */
	private EntityStub mEntityStub = null;

	/**
	 * The cache fields start null and are filled on first access; if the stub returns null, the
	 * field stays null and the next call asks the stub again.
	 */
	private String mTitle = null;
	private String mDescription = null;
	private Calendar mCreated = null;
	private Calendar mModified = null;
	private IDirectoryEntity mCreator = null;
	private IDirectoryEntity mModifiedBy = null;
	private List<String> mReferenceIds = null;

	/**
	 * Creates a new readonly EntityReference.
	 *
	 * @param archive {@link Archive} that belongs to.
	 * @param entityStub {@link com.renlador.imisarc.client.EntityStub} supporting EntityReference data and operations.
	 */
	ReadOnlyEntityReference(Archive archive, com.renlador.imisarc.client.EntityStub entityStub) {
		mArchive = archive;
		// The client stub is wrapped in the local EntityStub, which also receives the owning
		// archive.
		mEntityStub = new EntityStub(mArchive, entityStub);
	}

	@Override
	protected void finalize() throws Throwable
	{
		synchronized (mGuard)
		{
			// Clearing both fields makes isFinalized true, so later calls fail fast instead of
			// reaching the stub; the nested lock in isFinalized is fine because Java monitors are
			// reentrant.
			if ( !isFinalized() )
			{
				mArchive = null;
				mEntityStub = null;
			}
			super.finalize();
		}
	}

	boolean isFinalized()
	{
		synchronized (mGuard)
		{
			return (null == mEntityStub);
		}
	}

	@Override
    public String getId() {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			// The id is not cached; each call asks the stub.
			return mEntityStub.getId();
        }
    }

	@Override
	@NotNull
    public String getTitle() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mTitle )
			{
				mTitle = mEntityStub.getTitle();
			}
			return mTitle;
		}
	}

	@Override
    public String getDescription() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mDescription )
			{
				mDescription = mEntityStub.getDescription();
			}
			return mDescription;
		}
	}

	@Override
	@NotNull
    public Calendar created() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mCreated )
			{
				mCreated = mEntityStub.created();
			}
			return mCreated;
		}
	}

	@Override
	@NotNull
    public IDirectoryEntity getCreator() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mCreator )
			{
				mCreator = mEntityStub.getCreator();
			}
			return mCreator;
		}
	}

	@Override
	@NotNull
    public Calendar modified() throws StorageConnectorException
	{
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mModified )
			{
				mModified = mEntityStub.modified();
			}
			return mModified;
		}
	}

	@Override
	@Nullable
    public IDirectoryEntity getModifiedBy() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mModifiedBy )
			{
				// This value is Nullable, so an entity with no modifier is looked up again on
				// every call.
				mModifiedBy = mEntityStub.getModifiedBy();
			}
			return mModifiedBy;
		}
	}

	@Override
	@NotNull
    public IReadOnlyEntityRights getEffectiveRights()
    {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			// Rights are not cached and are read from the stub on each call.
			return mEntityStub.getStubEffectiveRights();
		}
    }

	@Override
	@NotNull
	public IReadOnlyList<String> getReferenceIds() throws StorageConnectorException {
		synchronized (mGuard) {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			if ( null == mReferenceIds )
			{
				// Reference ids are the string values of the "sys:Reference" property, copied once
				// into a private list that later calls reuse.
				IReadOnlyProperty readOnlyProperty = mEntityStub.getStubProperty("sys:Reference");
				mReferenceIds = new ArrayList<>();
				for( String holder : readOnlyProperty.getValues(String.class) ) {
					mReferenceIds.add(holder);
				}
			}

			// The cached list is handed out only inside a ReadOnlyArrayList, so callers get the
			// read-only list type rather than the internal list.
			IReadOnlyList<String> result = new ReadOnlyArrayList<String>(mReferenceIds);
			return result;
		}
	}

	@Override
	@NotNull
	public IEntityReference edit() throws LoginException, StorageConnectorException, IOException {
		
		// Unlike the accessors, edit does not take the guard, so its finalized check and archive
		// call run outside the lock.
		mLog.entering(getClass().getName(), "edit");

		IEntityReference result = null;
		try {
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			// The archive looks the entity up by id and returns a separate editable reference; the
			// values cached in this object are not refreshed.
			result = mArchive.editEntityReference(mEntityStub.getId());
		} catch (StorageConnectorException e) {
			// Each caught failure is logged at SEVERE and rethrown unchanged, so callers still see
			// the original exception type.
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
			throw e;
		} catch (LoginException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
			throw e;
		} catch (IOException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
			throw e;
		} catch (RuntimeException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
			throw e;
		} finally {
			// Exit is logged on both success and failure; after a failure the logged result is
			// null.
			mLog.exiting(getClass().getName(), "edit", result);
		}
		return result;
	}

	@Override
	public void delete() throws LoginException, StorageConnectorException, IOException {
		
		mLog.entering(getClass().getName(), "delete");

		try {
			// Delete also runs without the guard; the stub performs the removal, and this object
			// keeps its cached values afterwards.
			if ( isFinalized() )
			{
				throw new IllegalStateException("Entity reference is finalized.");
			}
			mEntityStub.delete();
		} finally {
			mLog.exiting(getClass().getName(), "delete");
		}
	}
}
