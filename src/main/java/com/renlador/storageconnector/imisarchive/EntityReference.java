package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IProperty;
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
 * <p>
 * Represents an object reference within the imisARCHIVE implementation of the
 * Storage Connector framework.
 * </p>
 */
class EntityReference implements IEntityReference
{
	/**
	 * Logging facility.
	 */
	private static final StorageConnectorLogger mLog
		= StorageConnectorLogger.getInstance();
	
	/**
	 * Object reference to guarantee thread-safe operation.
	 */
	private final Object mGuard = new Object(); 

	/**
	 * Archive object this entity reference originates from.
	 */
	private Archive mArchive = null;
	
	/**
	 * Document represented by this entity reference.
	 */
	private Document mDocument = null;

	/**
	 * Creation date time.
	 */
	private Calendar mCreated = null;
	/**
	 * Modification date time.
	 */
	private Calendar mModified = null;
	/**
	 * Creating user.
	 */
	private IDirectoryEntity mCreator = null;
	/**
	 * Last modifying user.
	 */
	private IDirectoryEntity mModifiedBy = null;
	
	/**
	 * Initializes a new instance of the {@code EntityReference} class.
	 * @param archive Archive this entity reference originates from.
	 * @param session The {@code IACSession} object used for back end
	 *        communication.
	 * @param data The raw imisARCHIVE document reference object to fill this
	 *        entity reference with data from.
	 * @throws StorageConnectorException A Storage Connector error condition
	 *         occured.
	 */
	EntityReference(Archive archive, IACSession session,
		com.renlador.imisarc.client.Entity data) throws StorageConnectorException
	{
		// The document is created and filled here, so a reference counts as open from construction
		// until close(), save(true) or a failed reopen in save(false) clears mDocument.
		mArchive = archive;
		mDocument = new Document();
		mDocument.initialize(archive, session, data);
	}

	/* (non-Javadoc)
	 * Overrides standard object Finalize method.
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Holds the guard so finalization cannot interleave with a method running on another
		// thread; any close failure is swallowed so super.finalize() still runs.
		synchronized (mGuard)
		{
			if (!isClosed())
			{
				try
				{
					// Close object only if not closed yet.
					close();
				}
				catch (Throwable e)
				{
					// Ignore error condition.
				}
			}
			super.finalize();
		}
	}
	
	/**
	 * Returns a value indicating whether this entity reference object is
	 * closed.
	 * @return {@code true}, if the entity reference object is closed, otherwise
	 *         {@code false}.
	 */
	private boolean isClosed()
	{
		// The closed state is only mDocument being null; close() and save() are the only
		// places that set it to null.
		return (null == mDocument);
	}

	public String getId() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			String result = null;
			// A new document has no back end identifier yet, so this fails instead of returning
			// null.
			if (mDocument.isNew())
			{
				// Document not stored back end yet.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_NOTSAVED");
			}
			try
			{
				// Get guid of document instance.
				result = mDocument.getId();
			}
			catch (StorageConnectorException e)
			{
				// Error on getting entity identifier.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_IDGET",
					e.getCause());
			}
			return result;
		}
	}

	@NotNull
	public String getTitle() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			// Title, description, rights and ACL are read through on every call; only the creation
			// and modification data below are cached.
			return mDocument.getTitle();
		}
	}

	public void setTitle(@NotNull String value)
		throws StorageConnectorException
	{
		if (null == value)
		{
			// Verify parameter value.
			throw new NullPointerException("value is a null reference.");
		}
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			mDocument.setTitle(value);
		}
	}

	public String getDescription() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			return mDocument.getDescription();
		}
	}

	public void setDescription(@Nullable String value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			mDocument.setDescription(value);
		}
	}
	
	@NotNull
	public Calendar created() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			// Fetched once and kept for the lifetime of this reference; later calls return the
			// same value.
			if (null == mCreated)
			{
				mCreated = mDocument.created();
			}
			return mCreated;
		}
	}

	@NotNull
	public IDirectoryEntity getCreator() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			// Cached on first access like the creation date; the document is asked only while the
			// field is null.
			if (null == mCreator)
			{
				mCreator = mDocument.getCreator();
			}
			return mCreator;
		}
	}

	@NotNull	
	public Calendar modified() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			if (null == mModified)
			{
				mModified = mDocument.modified();
			}
			return mModified;
		}
	}
	
	@Nullable
	public IDirectoryEntity getModifiedBy() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			// A null modifier is not cached, so each call asks the document again until it returns
			// a value.
			if (null == mModifiedBy)
			{
				mModifiedBy = mDocument.getModifiedBy();
			}
			return mModifiedBy;
		}
	}
	
	@NotNull	
	public IReadOnlyEntityRights getEffectiveRights()
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			return mDocument.getEffectiveRights();
		}
	}
	
	@NotNull
	public ACL getACL() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			return mDocument.getACL();
		}
	}
	
	@NotNull	
	public IReadOnlyList<String> getReferenceIds()
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			// Get reference string multi value.
			IReadOnlyProperty property = mDocument.getProperty("sys:Reference");
			// The values are copied into a new list, so the caller gets a snapshot that later
			// property changes do not alter.
			List<String> list = new ArrayList<String>();
			for (String value : property.getValues(String.class))
			{
				list.add(value);
			}
			return new ReadOnlyArrayList<String>(list);
		}
	}
	
	public void setReferenceIds(@Nullable List<String> values)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			if (isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
			}
			IProperty property = mDocument.getProperty("sys:Reference");
			// Null means no references: existing values are cleared, and an already empty property
			// is left untouched.
			if (null == values)
			{
				if (0 < property.valueCount())
				{
					// Reset property value(s) if any are set.
					property.clear();
				}
			}
			else
			{
				// A non-null list replaces the whole multi value rather than adding to it.
				property.setValues(String.class, values);
			}
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityReference#save()
	 */
	public void save()
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "save");
		try
		{
			// Saving without closing leaves this reference usable for further edits.
			save(false);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "save");
		}
	}
	
	public void save(boolean close)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "save", Boolean.valueOf(close));
		try
		{
			synchronized (mGuard)
			{
				if (isClosed())
				{
					// Avoid access to closed object instance.
					throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSED");
				}				
				// The host is read before saving because the close branch below drops mArchive,
				// and the end message still needs it.
				String host = mArchive.getHost();
				mLog.logEntry(Level.INFO, getClass().getName(), "save",
					"INF_ENTITYREFERENCE_COMMITBEGIN", host);
				try
				{
					// Save current document.
					mDocument.save(close);
				}
				catch (StorageConnectorException e)
					{throw new StorageConnectorException("ERR_ENTITYREFERENCE_COMMIT",
						e.getCause(), host);}
				// With close the instance becomes closed, and every later call except close()
				// fails with ERR_ENTITYREFERENCE_CLOSED.
				if (close)
				{
					// Set all references to null.
					mArchive = null;
					mDocument = null;
				}
				else
				{
					Document document = mDocument;
					Archive archive = mArchive;
					// Count as closed until the saved document is reopened.
					mDocument = null;
					mArchive = null;
					// Cache current guid.
					String guid;
					try
					{
						guid = document.getId();
					}
					finally
					{
						// Close document.
						document.close();
					}
					// Reopen the saved document for further editing.
					mDocument = (Document)archive.openDocument(EntityIdKind.INTERNAL,
						guid, null, AccessMode.READ_WRITE);
					mArchive = archive;
					// Modification data changed with the save, so read it again on demand.
					mModified = null;
					mModifiedBy = null;
				}
				// Logged only when saving and reopening both succeeded.
				mLog.logEntry(Level.INFO, getClass().getName(), "save",
					"INF_ENTITYREFERENCE_COMMITEND", host);
			}
		}
		catch (StorageConnectorException e)
		{
			// Each checked and runtime error is logged, then rethrown unchanged, so callers see
			// the original type.
			mLog.logError(Level.SEVERE, getClass().getName(), "save", e);			
			throw e;
		}
		catch (LoginException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "save", e);			
			throw e;
		}
		catch (IOException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "save", e);			
			throw e;
		}
		catch (RuntimeException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "save", e);			
			throw e;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "save");
		}
	}
	
	public void close() throws StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "close");
		try
		{
			synchronized (mGuard)
			{
				// Closing an already closed reference does nothing, so close() may be called
				// repeatedly.
				if (!isClosed())
				{
					// The host is taken before mArchive is cleared, because both log messages and
					// the wrapped error need it.
					String host = mArchive.getHost();
					mLog.logEntry(Level.INFO, getClass().getName(), "close",
						"INF_ENTITYREFERENCE_CLOSEBEGIN", host);
					// Reset reference to archive.
					mArchive = null;
					try
					{
						// The finally block clears mDocument even when closing fails, so the
						// reference counts as closed and a failed close is not retried.
						mDocument.close();
					}
					catch (StorageConnectorException e)
						{throw new StorageConnectorException("ERR_ENTITYREFERENCE_CLOSE",
							e.getCause(), host);}
					finally
					{
						// Reset reference to document.
						mDocument = null;
					}
					mLog.logEntry(Level.INFO, getClass().getName(), "close",
						"INF_ENTITYREFERENCE_CLOSEEND", host);
				}
			}
		}
		catch (StorageConnectorException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "close", e);			
			throw e;
		}
		catch (IOException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "close", e);			
			throw e;
		}
		catch (RuntimeException e)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "close", e);			
			throw e;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "close");
		}
	}
}
