/*
 * Connects the storage-connector API to an archive back end. Create, open, move, delete, store,
 * retrieve, external-id and audit-query calls become IAObject documents or operations on a pooled
 * IACSession. The session pool is fetched lazily from a shared pool manager, cached per storage
 * and handed back on close. Two listener classes relay the back end's connecting and
 * authenticating events to the inherited onConnecting and onAuthenticating hooks and copy the
 * handlers' answers back. A per-thread audit log carries a message and arguments into the session
 * before a move or delete and is cleared afterwards. Every public operation checks the closed
 * flag, logs entry, exit and failures, and rethrows.
 */
package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAObjectOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

class IAStorage extends Storage
{
	/**
	 * Adapts the back end's connecting callback. The back-end event is wrapped in a connector
	 * event with this listener's source, raised through onConnecting, and the handler's answers
	 * are written back into the back-end event before the connection continues.
	 */
	class ConnectingListener implements com.renlador.imisarc.client.IConnectingListener
	{
		/**
		 * Source object put on every event this listener raises; getSessionPool passes the owning
		 * storage.
		 */
		private final Object mSource;

		// ------------------------------
		// Constructor method
		// ------------------------------
		public ConnectingListener(Object source)
		{
			super();
			mSource = source;
		}

		// ------------------------------
		// IConnectingListener methods
		// ------------------------------
		public void connecting(com.renlador.imisarc.client.ConnectingEvent e)
		{
			// An event the back end has already cancelled is not forwarded, so handlers never see
			// it.
			if (e.cancel())
				return;

			com.renlador.storageconnector.ConnectingEvent args =
				new com.renlador.storageconnector.ConnectingEvent(mSource, e);

			// Handlers fill in args; what they set is read back below according to the stage the
			// event reports.
			onConnecting(args);

			// A cancel from the handler is copied to the back-end event and no stage data is
			// transferred. Otherwise only the fields that belong to the current stage are copied,
			// and any other stage leaves the back-end event untouched.
			if (args.cancel())
				e.setCancel(args.cancel());
			else
				switch (args.getStage())
				{
					case SESSION_INITIALIZATION:
						// At session start the password, trust anchors and SSL protocol list
						// supplied by the handler replace the back-end values, all three together.
						e.getPasswordCallback().setPassword(args.getPasswordCallback().getPassword());
						e.setTrustAnchors(args.getTrustAnchors());
						e.setSslProtocols(args.getSslProtocols());
						break;

					case REMOTE_CERTIFICATE_VALIDATION:
						// The handler's accept or reject decision on the server certificate is
						// passed through unchanged.
						e.setRemoteCertificateAccepted(args.isRemoteCertificateAccepted());
						break;

					case LOCAL_CERTIFICATE_SELECTION:
						// Certificate and key are set in the same step, so the back end receives
						// the pair the handler chose.
						e.setLocalCertificate(args.getLocalCertificate());
						e.setLocalCertificateKey(args.getLocalCertificateKey());
						break;
				}
		}
	}

	// --------------------------------------------------------------------------
	class AuthenticatingListener implements com.renlador.imisarc.client.IAuthenticatingListener
	{
		/**
		 * Source for raised events, as in the connecting listener. This listener converts the
		 * back-end authentication type and options into connector form, raises onAuthenticating,
		 * and converts the options back unless the handler cancels.
		 */
		private final Object mSource;

		// ------------------------------
		// Constructor method
		// ------------------------------
		public AuthenticatingListener(Object source)
		{
			super();
			mSource = source;
		}

		// ------------------------------
		// IAuthenticatingListener methods
		// ------------------------------
		public void authenticating(com.renlador.imisarc.client.AuthenticatingEvent e)
		{
			// Events the back end has already cancelled are skipped, so no conversion or handler
			// call happens.
			if (e.cancel())
				return;

			AuthType type = StorageConnector.fromBackEndAuthenticationType(e.getType());
			// Options are collected into a TreeMap, so handlers see them in sorted key order.
			Map<String, Object> options = new java.util.TreeMap<String, Object>();
			StorageConnector.fromBackEndAuthenticationOptions(e.getOptions(), options);
			com.renlador.storageconnector.AuthenticatingEvent event =
				new com.renlador.storageconnector.AuthenticatingEvent(mSource, type, options);

			onAuthenticating(event);

			// On cancel only the flag is propagated. Otherwise the options map, as it stands after
			// the handler ran, is converted back into the back-end option object.
			if (event.cancel())
				e.setCancel(event.cancel());
			else
				StorageConnector.toBackEndAuthenticationOptions(options, e.getOptions());
		}
	}

	// --------------------------------------------------------------------------
	static class IAStorageAuditLog extends AuditLog
	{
		// ------------------------------
		// Private members
		// ------------------------------
		private IAStorage mStorage;
		/**
		 * Each instance holds its own message and arguments, but the accessors below always go
		 * through mStorage.getInternalAuditLog(), so reads and writes land on the log registered
		 * for the calling thread. A log obtained on one thread and used on another therefore reads
		 * and writes the other thread's values.
		 */
		private ArrayList<String> mArguments;
		/**
		 * Audit message; null until something sets it.
		 */
		private String mMessage;

		// ------------------------------
		// Constructor methods
		// ------------------------------
		IAStorageAuditLog(IAStorage storage)
		{
			super();
			mStorage = storage;
			// Arguments start as an empty list rather than null, so getArguments on a fresh log
			// returns an empty list.
			mArguments = new ArrayList<String>();
		}

		// ------------------------------
		// Package methods
		// ------------------------------
		boolean isStorage(IAStorage storage)
		{
			// Returns false once close has dropped the storage link; getInternalAuditLog then
			// discards this log and registers a new one.
			if (null == mStorage)
				return false;

			return mStorage == storage;
		}

		void close()
		{
			// The inherited clear runs while the storage link is still set. Once mStorage is null,
			// getMessage returns null, getArguments returns a new empty list and both setters do
			// nothing.
			clear();
			mStorage = null;
		}

		// ------------------------------
		// Overriden methods
		// ------------------------------
		@Override public String getMessage()
		{
			if (null == mStorage)
				return null;

			// Reads from the log that is current for the calling thread, which may be this
			// instance or a replacement.
			return mStorage.getInternalAuditLog().mMessage;
		}

		@Override public void setMessage(String value)
		{
			if (null != mStorage)
				mStorage.getInternalAuditLog().mMessage = value;
		}

		@Override public @NotNull List<String> getArguments()
		{
			if (null == mStorage)
				return new ArrayList<String>();

			// Returns the stored list itself rather than a copy, so a caller's edits change the
			// recorded arguments. moveObject and deleteObject hand this list straight to the
			// session's audit log.
			return mStorage.getInternalAuditLog().mArguments;
		}

		@Override public void setArguments(@Nullable List<String> value)
		{
			if (null != mStorage)
				mStorage.getInternalAuditLog().mArguments = (null == value) ?
					new ArrayList<String>() : new ArrayList<String>(value);
		}
	}

	// --------------------------------------------------------------------------
	private static final int COPYSTREAM_BUFSIZE = 32096;

// --------------------------------------------------------------------------
// Public constants
// --------------------------------------------------------------------------
public static final int DEFAULT_PORT = 16807;

	// --------------------------------------------------------------------------
	// Private members
	// --------------------------------------------------------------------------
	private static final Object mCounterGuard = new Object();
	/**
	 * Next id to hand out. Shared by all instances and changed only while holding mCounterGuard.
	 */
	private static int mCounter = 0;
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	/**
	 * One manager shared by every storage; each storage asks it for a pool on first use and
	 * returns the pool on close.
	 */
	private static final IASessionPoolManager mIASessionPoolManager = IASessionPoolManager.getInstance();

	/**
	 * Lock for getStoreInfo and for running auditLogQuery calls one at a time; close locks the
	 * instance itself instead.
	 */
	private final Object mGuard = new Object();
	/**
	 * Creation-order number taken from mCounter; the first storage gets 0.
	 */
	private int mId;
	private String mHost;
	/**
	 * Default profile, never null and "" when none was given. Any call whose profile is null or
	 * empty uses it instead.
	 */
	private String mProfile;
	/**
	 * host:port, followed by "/profile" when the default profile is non-empty.
	 */
	private String mStoreInfo;
	/**
	 * Private sorted copy of the caller's options, handed to the pool manager when the pool is
	 * first fetched.
	 */
	private Map mOptions;
	/**
	 * Null until getSessionPool first succeeds, and null again after close.
	 */
	private IASessionPool mSessionPool;
	/**
	 * One ThreadLocal per storage instance, so each thread has its own audit log for this storage.
	 */
	private ThreadLocal<IAStorageAuditLog> mSessionTLSSlot;

	// --------------------------------------------------------------------------
	// Constructor method
	// --------------------------------------------------------------------------
	IAStorage(
		@NotNull String host,
		int port,
		String profile,
		@Nullable Map options)
		throws StorageConnectorException
	{
		super(StorageType.IMIS_ARC);

		// Arguments are checked before an id is drawn, so a rejected host or port doesn't use up a
		// counter value.
		if (null == host)
			throw new NullPointerException("host is a null reference.");
		// Ports 0 through 65535 inclusive are accepted; -1 or 65536 throw
		// IllegalArgumentException.
		if ((0 > port) || (65535 < port))
			throw new IllegalArgumentException("port is outside the range of valid port values.");

		synchronized (mCounterGuard)
		{
			// Post-increment under the shared lock: the first storage built gets 0, the next 1,
			// and so on, even when constructors run on several threads at once.
			mId = mCounter++;
		}

		// More than one colon means an IPv6 address, which needs brackets before the port
		int count = 0;
		boolean isIPv6 = false;

		for (int i = 0; i < host.length(); i++)
		{
			if (':' == host.charAt(i))
				count++;
			// The scan stops at the second colon. A single colon, as in host "a:b", is not
			// bracketed and gives "a:b:8080".
			if (1 < count)
			{
				isIPv6 = true;
				break;
			}
		}

		mHost = (isIPv6) ? "[" + host + "]" : host;
		mHost += ":" + Integer.toString(port);

		mProfile = (null == profile) ? "" : profile;
		mStoreInfo = mHost;
		if (0 < mProfile.length())
			mStoreInfo += "/" + mProfile;

		// The TreeMap copy orders keys by natural order, so keys must be mutually comparable.
		// Later edits to the caller's map don't reach this storage.
		mOptions = ((null == options) ? new java.util.TreeMap() : new java.util.TreeMap(options));

		mSessionTLSSlot = new ThreadLocal<IAStorageAuditLog>();
	}

	// --------------------------------------------------------------------------
	// Overriden methods
	// --------------------------------------------------------------------------
	@SuppressWarnings("FinalizeDeclaration")
	@Override protected void finalize() throws Throwable
	{
		// When the object is garbage-collected, a storage that was never closed is closed here.
		// Any throwable from close is swallowed so that the superclass finalizer still runs.
		if (!super.isClosed())
			try
			{
				close();
			}
			catch (Throwable ex)
			{
			}
		super.finalize();
	}

	// --------------------------------------------------------------------------
	// Private methods
	// --------------------------------------------------------------------------
	private void copyStream(@NotNull InputStream in, @NotNull OutputStream out)
		throws IOException
	{
		// A new buffer is allocated for each call. Each read fills up to its length and returns -1
		// at end of stream.
		byte[] buf = new byte[COPYSTREAM_BUFSIZE];

		int bytesRead;
		// Copies until end of input. Neither stream is flushed or closed here, so the callers own
		// both; an empty input writes nothing.
		while (-1 != (bytesRead = in.read(buf)))
			out.write(buf, 0, bytesRead);
	}

	// --------------------------------------------------------------------------
	// Package methods
	// --------------------------------------------------------------------------
	int getId()
	{
		return mId;
	}

	@NotNull String getHost()
	{
		// Returns the bracketed host:port form built in the constructor, not the host as it was
		// passed in.
		return mHost;
	}

	@NotNull IASessionPool getSessionPool()
		throws LoginException, StorageConnectorException, IOException
	{
		// The pool is fetched on first use and cached until close. The listeners created here
		// carry this storage as the source of connecting and authenticating events. If the manager
		// throws, the field stays null and the next call tries again.
		if (null == mSessionPool)
			mSessionPool = mIASessionPoolManager.getSessionPool(mHost, mOptions,
				new ConnectingListener(this), new AuthenticatingListener(this));

		return mSessionPool;
	}

	// --------------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------------
	public @NotNull String getStoreInfo()
	{
		// Synchronised on mGuard, the same lock auditLogQuery holds for its whole query.
		synchronized (mGuard)
		{
			return mStoreInfo;
		}
	}

	// --------------------------------------------------------------------------
	public long getCapacity()
		throws StorageConnectorException
	{
		// Logs entry, always throws ERR_GLOB_UNSUPPORTED, logs it as SEVERE, rethrows and logs
		// exit. The other storage-wide space and count queries below follow the same pattern.
		mLog.entering(getClass().getName(), "getCapacity");
		try
		{
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getCapacity", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getCapacity");
		}
	}

	// --------------------------------------------------------------------------
	public long getSpaceAvailable()
		throws StorageConnectorException
	{
		// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown as in getCapacity.
		mLog.entering(getClass().getName(), "getSpaceAvailable");
		try
		{
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getSpaceAvailable", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getSpaceAvailable");
		}
	}

	// --------------------------------------------------------------------------
	public long getSpaceUsed()
		throws StorageConnectorException
	{
		// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown as in getCapacity.
		mLog.entering(getClass().getName(), "getSpaceUsed");
		try
		{
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getSpaceUsed", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getSpaceUsed");
		}
	}

	// --------------------------------------------------------------------------
	public int objectCount()
		throws StorageConnectorException
	{
		// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown as in getCapacity.
		mLog.entering(getClass().getName(), "objectCount");
		try
		{
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "objectCount", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "objectCount");
		}
	}

	// --------------------------------------------------------------------------
	@NotNull IAStorageAuditLog getInternalAuditLog()
	{
		// Looks up this thread's log in the per-storage slot. A log whose storage link is gone or
		// points elsewhere is closed and replaced, so the returned log always reports true from
		// isStorage for this storage.
		IAStorageAuditLog auditLog = mSessionTLSSlot.get();
		if ((null != auditLog) && !auditLog.isStorage(this))
		{
			auditLog.close();
			auditLog = null;
		}

		if (null == auditLog)
		{
			// Runs on a thread's first use, or after close cleared the slot: a fresh empty log is
			// created and registered.
			auditLog = new IAStorageAuditLog(this);
			mSessionTLSSlot.set(auditLog);
		}

		return auditLog;
	}

	// --------------------------------------------------------------------------
	public @NotNull AuditLog getAuditLog()
	{
		// Exposes the per-thread log under the public type. Every call on the same thread returns
		// the same instance until it is replaced.
		return getInternalAuditLog();
	}

	// --------------------------------------------------------------------------
	public @NotNull Document createObject(String profile, @NotNull String mime)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		// Delegates with null options. The inner overload logs its own entry and exit, so the
		// trace shows nested records.
		mLog.entering(getClass().getName(), "createObject", new Object[]{profile, mime});
		try
		{
			result = createObject(profile, mime, null);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "createObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull Document createObject(String profile, @NotNull String mime,
		@Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "createObject",
			new Object[]{profile, mime, StorageConnector.optionsToString(options)});
		try
		{
			// Order of checks: a null mime throws before the closed check, and an empty mime is
			// rejected only on an open storage.
			if (null == mime)
				throw new NullPointerException("mime is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");
			if (0 == mime.length())
				throw new StorageConnectorException("ERR_IASTORAGE_NOMIME");

			mLog.logEntry(Level.INFO, getClass().getName(), "createObject",
				"INF_IASTORAGE_OBJCREATEBEGIN", new Object[]{mHost, profile, mime});

			// A null or empty profile falls back to the storage default; with profile "" and
			// default "p1", the object is created under "p1". The IAObject constructor does the
			// back-end work.
			result = new IAObject(this,
				((null != profile) && (0 != profile.length())) ? profile : mProfile,
				mime, options);

			mLog.logEntry(Level.INFO, getClass().getName(), "createObject",
				"INF_IASTORAGE_OBJCREATEEND", mHost);
		}
		catch (StorageConnectorException ex)
		{
			// Each caught failure type is logged at SEVERE and rethrown unchanged. LoginException
			// is not caught, so it passes through without this log entry.
			mLog.logError(Level.SEVERE, getClass().getName(), "createObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "createObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "createObject", ex);
			throw ex;
		}
		finally
		{
			// Exit is logged with the result, which is still null if construction failed.
			mLog.exiting(getClass().getName(), "createObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull Document openObject(@NotNull String id, DocumentAccess mode)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "openObject", new Object[]{id, mode});
		try
		{
			// Delegates with null options; nested entry and exit records appear as with
			// createObject.
			result = openObject(id, mode, null);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "openObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull Document openObject(@NotNull String id, DocumentAccess mode,
		@Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "openObject",
			new Object[]{id, mode, StorageConnector.optionsToString(options)});
		try
		{
			// A null id throws before the closed check.
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "openObject",
				"INF_IASTORAGE_OBJOPENBEGIN", new Object[]{id, mHost, mode});

			// Options go to IAObject as given; storeObject uses them to mark an id as internal
			// with the ObjectIdKind key.
			result = new IAObject(this, id, mode, options);

			mLog.logEntry(Level.INFO, getClass().getName(), "openObject",
				"INF_IASTORAGE_OBJOPENEND", new Object[]{id, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "openObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "openObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "openObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "openObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public void moveObject(@NotNull String id, String profile)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "moveObject", new Object[]{id, profile});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "moveObject",
				"INF_IASTORAGE_OBJMOVEBEGIN", new Object[]{id, mHost, profile});

			try
			{
				// A session is borrowed for this call only and released in the finally below,
				// whether the move succeeds or fails.
				IACSession session = getSessionPool().getSession();
				try
				{
					// The thread's audit message and arguments are copied onto the session's own
					// audit log, so they travel with the move.
					session.getAuditLog().setMessage(getAuditLog().getMessage());
					session.getAuditLog().setArguments(getAuditLog().getArguments());
					try
					{
						// Same profile fallback as createObject. The error below reports the
						// profile as it was passed, possibly null.
						session.objectMove(id, ((null != profile) && (0 != profile.length())) ?
							profile : mProfile);
					}
					finally
					{
						// The thread's audit log is cleared whether the move succeeded or threw,
						// so its values apply to one operation only.
						getAuditLog().clear();
					}
				}
				finally
				{
					getSessionPool().releaseSession(session);
				}
			}
			catch (IAClientException ex)
			{
				// Back-end client errors become a StorageConnectorException carrying id, host and
				// the given profile; other exceptions pass through to the outer handlers.
				throw new StorageConnectorException("ERR_IASESSION_OBJMOVE",
					ex, new Object[]{id, mHost, profile});
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "moveObject",
				"INF_IASTORAGE_OBJMOVEEND", new Object[]{id, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "moveObject");
		}
	}

	// --------------------------------------------------------------------------
	public @NotNull Document moveObject(@NotNull String id, String profile, DocumentAccess mode)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "moveObject", new Object[]{id, profile, mode});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			// The audit values are saved first because the inner moveObject clears the thread's
			// audit log. Restoring them gives the following open the same message and arguments.
			String message = getAuditLog().getMessage();
			List<String> arguments = getAuditLog().getArguments();
			// The object is then reopened by the same id with the requested access mode, and that
			// document is returned.
			moveObject(id, profile);
			getAuditLog().setMessage(message);
			getAuditLog().setArguments(arguments);
			result = openObject(id, mode);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "moveObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "moveObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public void deleteObject(@NotNull String id)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "deleteObject", id);
		try
		{
			// Delegates with null options; nested entry and exit records appear in the trace.
			deleteObject(id, null);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "deleteObject");
		}
	}

	// --------------------------------------------------------------------------
	public void deleteObject(@NotNull String id, @Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "deleteObject",
			new Object[]{id, StorageConnector.optionsToString(options)});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			// Options are parsed only when given; null goes to the session as null.
			IAObjectOptions objectOptions = (null == options) ?
				null : IAObject.readObjectOptions(options);

			mLog.logEntry(Level.INFO, getClass().getName(), "deleteObject",
				"INF_IASTORAGE_OBJREMOVEBEGIN", new Object[]{id, mHost});

			try
			{
				IACSession session = getSessionPool().getSession();
				try
				{
					// As in moveObject, the thread's audit values are copied onto the session
					// before the back-end call.
					session.getAuditLog().setMessage(getAuditLog().getMessage());
					session.getAuditLog().setArguments(getAuditLog().getArguments());
					try
					{
						session.objectRemove(id, objectOptions);
					}
					finally
					{
						// Cleared on success and failure alike, so a failed delete doesn't leave
						// its audit values for the next operation.
						getAuditLog().clear();
					}
				}
				finally
				{
					getSessionPool().releaseSession(session);
				}
			}
			catch (IAClientException ex)
			{
				// Client errors are wrapped with id and host as details.
				throw new StorageConnectorException("ERR_IASESSION_OBJREMOVE",
					ex, new Object[]{id, mHost});
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "deleteObject",
				"INF_IASTORAGE_OBJREMOVEEND", new Object[]{id, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "deleteObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "deleteObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "deleteObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "deleteObject");
		}
	}

	// --------------------------------------------------------------------------
	public @NotNull Document storeObject(@NotNull Document source,
		String profile, String mime, DocumentAccess mode)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime, mode});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREDOCBEGIN", new Object[]{source.getId(), mHost, profile, mime});

			// A null or empty mime is replaced by the source document's default. A null default
			// aborts with ERR_IASTORAGE_NODEFMIME before any data is read.
			if ((null == mime) || (0 == mime.length()))
			{
				mime = source.getDefaultMime();
				if (null == mime)
					throw new StorageConnectorException("ERR_IASTORAGE_NODEFMIME");
			}

			// The source's input stream goes to the stream overload, which creates, copies, saves
			// and reopens. This method does not close that stream.
			result = storeObject(source.getInputDataStream(), profile, mime, mode);

			// The id logged here belongs to the reopened document returned by the stream overload.
			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREDOCEND", new Object[]{source.getId(), mHost, result.getId()});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull Document storeObject(@NotNull String source,
		String profile, String mime, DocumentAccess mode)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime, mode});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREFILEBEGIN", new Object[]{source, mHost, profile, mime});

			if ((null == mime) || (0 == mime.length()))
			{
				// MIME is inferred from the text after the last dot. "scan.tiff" gives "tiff" and
				// the resolver's type for it. "scan" (no dot) and "scan." (empty extension) both
				// fail with ERR_IASTORAGE_NOFILEEXT, and an extension the resolver can't map fails
				// with ERR_IASTORAGE_EXT2MIME.
				int dotIdx = source.lastIndexOf(".");
				if (0 > dotIdx)
					throw new StorageConnectorException("ERR_IASTORAGE_NOFILEEXT");
				String extension = source.substring(dotIdx + 1);
				if (0 == extension.length())
					throw new StorageConnectorException("ERR_IASTORAGE_NOFILEEXT");
				mime = StorageConnector.getInstance().getContentTypeResolver().getContentType(extension);
				if ((null == mime) || (0 == mime.length()))
					throw new StorageConnectorException("ERR_IASTORAGE_EXT2MIME");
			}

			// The file is opened only after the MIME is settled, so a bad extension fails without
			// opening it. The finally closes it even when storing fails.
			InputStream fileStream = new java.io.FileInputStream(source);
			try
			{
				result = storeObject(fileStream, profile, mime, mode);
			}
			finally
			{
				fileStream.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREFILEEND", new Object[]{source, mHost, result.getId()});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull Document storeObject(
		@NotNull InputStream source, String profile, @NotNull String mime, DocumentAccess mode)
		throws LoginException, StorageConnectorException, IOException
	{
		Document result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime, mode});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (null == mime)
				throw new NullPointerException("mime is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTORESTREAMBEGIN", new Object[]{mHost, profile, mime});

			// Message and arguments are captured before createObject. They are reapplied before
			// save and again before the reopen, so each of those steps starts from the caller's
			// values even if an earlier step cleared them.
			String message = getAuditLog().getMessage();
			List<String> arguments = getAuditLog().getArguments();
			// A null or empty profile becomes the default here; createObject would apply the same
			// fallback.
			result = createObject(null != profile && 0 != profile.length() ? profile : mProfile, mime);
			try
			{
				mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
					"INF_IASTORAGE_STREAMCOPYBEGIN");
				try
				{
					// Any throwable from reading the source or writing the new document, Errors
					// included, is wrapped as ERR_IASTORAGE_STREAMCOPY. Save is then skipped, but
					// the document is still closed.
					copyStream(source, result.getOutputDataStream());
				}
				catch (Throwable ex)
				{
					throw new StorageConnectorException("ERR_IASTORAGE_STREAMCOPY", ex);
				}
				mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
					"INF_IASTORAGE_STREAMCOPYEND");
				getAuditLog().setMessage(message);
				getAuditLog().setArguments(arguments);
				// Save happens before close, and the finally closes the document even when save
				// throws.
				result.save();
			}
			finally
			{
				result.close();
			}
			getAuditLog().setMessage(message);
			getAuditLog().setArguments(arguments);

			// The saved document's id is marked as an internal object id for the reopen. The
			// closed document is replaced by the newly opened one, which goes back to the caller
			// with the requested mode.
			Map objectOptions = new java.util.TreeMap();
			objectOptions.put("ObjectIdKind", ObjectIdKind.INTERNAL);
			result = openObject(result.getId(), mode, objectOptions);

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTORESTREAMEND", new Object[]{mHost, result.getId()});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public String storeObject(@NotNull Document source, String profile, String mime)
		throws LoginException, StorageConnectorException, IOException
	{
		// Returns the new object's id instead of an open document. The MIME fallback matches the
		// overload that takes an access mode.
		String result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREDOCBEGIN", new Object[]{mHost, source.getId(), profile, mime});

			if ((null == mime) || (0 == mime.length()))
			{
				mime = source.getDefaultMime();
				if (null == mime)
					throw new StorageConnectorException("ERR_IASTORAGE_NODEFMIME");
			}

			// Delegates to the id-returning stream overload; the source's stream is not closed
			// here.
			result = storeObject(source.getInputDataStream(), profile, mime);

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREDOCEND", new Object[]{mHost, source, result});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public String storeObject(@NotNull String source, String profile, String mime)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREFILEBEGIN", new Object[]{mHost, source, profile, mime});

			if ((null == mime) || (0 == mime.length()))
			{
				// Same extension-to-MIME rules as the file overload that takes an access mode: no
				// dot or empty extension gives ERR_IASTORAGE_NOFILEEXT, and an unmapped extension
				// gives ERR_IASTORAGE_EXT2MIME.
				int idx = source.lastIndexOf(".");
				if (0 > idx)
					throw new StorageConnectorException("ERR_IASTORAGE_NOFILEEXT");
				String extension = source.substring(idx + 1);
				if (0 == extension.length())
					throw new StorageConnectorException("ERR_IASTORAGE_NOFILEEXT");
				mime = StorageConnector.getInstance().getContentTypeResolver().getContentType(extension);
				if ((null == mime) || (0 == mime.length()))
					throw new StorageConnectorException("ERR_IASTORAGE_EXT2MIME");
			}

			// Opened after the MIME is resolved and closed in the finally whatever the outcome.
			InputStream fileStream = new java.io.FileInputStream(source);
			try
			{
				result = storeObject(fileStream, profile, mime);
			}
			finally
			{
				fileStream.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTOREFILEEND", new Object[]{mHost, source, result});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public String storeObject(@NotNull InputStream source, String profile, @NotNull String mime)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "storeObject", new Object[]{source, profile, mime});
		try
		{
			if (null == source)
				throw new NullPointerException("source is a null reference.");
			if (null == mime)
				throw new NullPointerException("mime is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTORESTREAMBEGIN", new Object[]{mHost, profile, mime});

			// Audit values are captured before createObject and reapplied before save, as in the
			// overload that returns a document.
			String message = getAuditLog().getMessage();
			List<String> arguments = getAuditLog().getArguments();
			Document doc = createObject(null != profile && 0 != profile.length() ? profile : mProfile, mime);
			try
			{
				mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
					"INF_IASTORAGE_STREAMCOPYBEGIN");
				try
				{
					// Copy failures of any kind are wrapped as ERR_IASTORAGE_STREAMCOPY; the
					// document is still closed.
					copyStream(source, doc.getOutputDataStream());
				}
				catch (Throwable ex)
				{
					throw new StorageConnectorException("ERR_IASTORAGE_STREAMCOPY", ex);
				}
				mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
					"INF_IASTORAGE_STREAMCOPYEND");
				getAuditLog().setMessage(message);
				getAuditLog().setArguments(arguments);
				doc.save();
				// The id is read after save and before close. The document is not reopened, so no
				// access mode is involved and only the id string comes back.
				result = doc.getId();
			}
			finally
			{
				doc.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "storeObject",
				"INF_IASTORAGE_OBJSTORESTREAMEND", new Object[]{mHost, result});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "storeObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "storeObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull String retrieveObject(@NotNull String id)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "retrieveObject", id);
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVETEMPFILEBEGIN", new Object[]{id, mHost});

			// Opened read-only. The outer finally closes the document after the file stream has
			// been closed, whatever happens in between.
			Document doc = openObject(id, DocumentAccess.READ);
			try
			{
				// The prefix is "isc". The default extension already starts with a dot; with none the
				// suffix is null, which File.createTempFile turns into ".tmp". The file is not
				// deleted here; the returned path belongs to the caller.
				File tmpFile = File.createTempFile("isc", doc.getDefaultExtension());
				// Writes into the new temporary file; the inner finally closes it.
				FileOutputStream fileStream = new FileOutputStream(tmpFile);
				try
				{
					mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
						"INF_IASTORAGE_STREAMCOPYBEGIN");
					try
					{
						// Errors while reading the object or writing the file are wrapped as
						// ERR_IASTORAGE_STREAMCOPY.
						copyStream(doc.getInputDataStream(), fileStream);
					}
					catch (Throwable ex)
					{
						throw new StorageConnectorException("ERR_IASTORAGE_STREAMCOPY", ex);
					}
					mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
						"INF_IASTORAGE_STREAMCOPYEND");

					// The path is set before flush. If flush or close throws, the exception
					// propagates and no path is returned.
					result = tmpFile.getAbsolutePath();
					fileStream.flush();
				}
				finally
				{
					fileStream.close();
				}
			}
			finally
			{
				doc.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVETEMPFILEEND", new Object[]{id, mHost, result});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "retrieveObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @Nullable String retrieveObject(@NotNull String id, @NotNull String target)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "retrieveObject", new Object[]{id, target});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (null == target)
				throw new NullPointerException("target is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVEFILEBEGIN", new Object[]{id, mHost, target});

			// The target file is created, or truncated if it exists, before the object is opened.
			FileOutputStream fileStream = new FileOutputStream(target);
			try
			{
				// Returns the MIME reported by the stream overload, which may be null; the file
				// stream is flushed and then closed in the finally.
				result = retrieveObject(id, fileStream);
				fileStream.flush();
			}
			finally
			{
				fileStream.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVEFILEEND", new Object[]{id, mHost, target});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "retrieveObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @Nullable String retrieveObject(@NotNull String id, @NotNull OutputStream target)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "retrieveObject", new Object[]{id, target});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (null == target)
				throw new NullPointerException("target is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVESTREAMBEGIN", new Object[]{id, mHost});

			// Read-only open. The caller's stream is written to but neither flushed nor closed
			// here.
			Document doc = openObject(id, DocumentAccess.READ);

			try
			{
				mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
					"INF_IASTORAGE_STREAMCOPYBEGIN");
				try
				{
					copyStream(doc.getInputDataStream(), target);
				}
				catch (Throwable ex)
				{
					throw new StorageConnectorException("ERR_IASTORAGE_STREAMCOPY", ex);
				}
				mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
					"INF_IASTORAGE_STREAMCOPYEND");

				// The document's default MIME becomes the result and may be null. It is read after
				// the copy, while the document is still open.
				result = doc.getDefaultMime();
			}
			finally
			{
				doc.close();
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "retrieveObject",
				"INF_IASTORAGE_OBJRETRIEVESTREAMEND", new Object[]{id, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "retrieveObject", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "retrieveObject", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public void setExternalObjectId(@NotNull String id, @NotNull String externalId)
		throws LoginException, StorageConnectorException, IOException
	{
		mLog.entering(getClass().getName(), "setExternalObjectId", new Object[]{id, externalId});
		try
		{
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (null == externalId)
				throw new NullPointerException("externalId is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			mLog.logEntry(Level.INFO, getClass().getName(), "setExternalObjectId",
				"INF_IASTORAGE_OBJSETEXTIDBEGIN", new Object[]{id, externalId, mHost});

			try
			{
				// Unlike move and delete, no audit values are passed to the session and the
				// thread's audit log is not cleared.
				IACSession session = getSessionPool().getSession();
				try
				{
					session.objectSetExternalId(id, externalId);
				}
				finally
				{
					getSessionPool().releaseSession(session);
				}
			}
			catch (IAClientException ex)
			{
				// Client errors carry id, external id and host as details.
				throw new StorageConnectorException("ERR_IASESSION_OBJSETEXTID",
					ex, new Object[]{id, externalId, mHost});
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "setExternalObjectId",
				"INF_IASTORAGE_OBJSETEXTIDEND", new Object[]{id, externalId, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "setExternalObjectId", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "setExternalObjectId", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "setExternalObjectId", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "setExternalObjectId");
		}
	}

	// --------------------------------------------------------------------------
	public @NotNull String resolveExternalObjectId(@NotNull String externalId)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "resolveExternalObjectId", externalId);
		try
		{
			// Delegates with null options; nested entry and exit records appear in the trace.
			result = resolveExternalObjectId(externalId, null);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "resolveExternalObjectId", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull String resolveExternalObjectId(
		@NotNull String externalId, @Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		String result = null;

		mLog.entering(getClass().getName(), "resolveExternalObjectId",
			new Object[]{externalId, StorageConnector.optionsToString(options)});
		try
		{
			if (null == externalId)
				throw new NullPointerException("externalId is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			// Options are parsed only when given; null goes to the session as null.
			IAObjectOptions objectOptions = (null == options) ?
				null : IAObject.readObjectOptions(options);

			mLog.logEntry(Level.INFO, getClass().getName(), "resolveExternalObjectId",
				"INF_IASTORAGE_OBJRESOLVEEXTIDBEGIN", new Object[]{externalId, mHost});

			try
			{
				IACSession session = getSessionPool().getSession();
				try
				{
					// The result comes straight from the session and is assigned before the
					// session is released.
					result = session.objectResolveExternalId(externalId, objectOptions);
				}
				finally
				{
					getSessionPool().releaseSession(session);
				}
			}
			catch (IAClientException ex)
			{
				throw new StorageConnectorException("ERR_IASESSION_OBJRESOLVEEXTID",
					ex, new Object[]{externalId, mHost});
			}

			mLog.logEntry(Level.INFO, getClass().getName(), "resolveExternalObjectId",
				"INF_IASTORAGE_OBJRESOLVEEXTIDEND", new Object[]{externalId, mHost});
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "resolveExternalObjectId", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "resolveExternalObjectId", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "resolveExternalObjectId", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "resolveExternalObjectId", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public long getProfileCapacity(String profile)
		throws StorageConnectorException
	{
		mLog.entering(getClass().getName(), "getProfileCapacity", profile);
		try
		{
			// Always fails with ERR_GLOB_UNSUPPORTED; the profile is only recorded in the entry
			// log. The three per-profile queries below work the same way.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getProfileCapacity", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getProfileCapacity");
		}
	}

	// --------------------------------------------------------------------------
	public long getProfileSpaceAvailable(String profile)
		throws StorageConnectorException
	{
		mLog.entering(getClass().getName(), "getProfileSpaceAvailable", profile);
		try
		{
			// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getProfileSpaceAvailable", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getProfileSpaceAvailable");
		}
	}

	// --------------------------------------------------------------------------
	public long getProfileSpaceUsed(String profile)
		throws StorageConnectorException
	{
		mLog.entering(getClass().getName(), "getProfileSpaceUsed", profile);
		try
		{
			// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getProfileSpaceUsed", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getProfileSpaceUsed");
		}
	}

	// --------------------------------------------------------------------------
	public int getProfileObjectCount(String profile)
		throws StorageConnectorException
	{
		mLog.entering(getClass().getName(), "getProfileObjectCount", profile);
		try
		{
			// Always fails with ERR_GLOB_UNSUPPORTED, logged and rethrown.
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "getProfileObjectCount", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "getProfileObjectCount");
		}
	}

	// --------------------------------------------------------------------------
	public @NotNull InputStream auditLogQuery(@NotNull AuditQuery parameters)
		throws LoginException, StorageConnectorException, IOException
	{
		InputStream result = null;

		mLog.entering(getClass().getName(), "auditLogQuery", parameters);
		try
		{
			// Delegates with null options; nested entry and exit records appear in the trace.
			result = auditLogQuery(parameters, null);
		}
		finally
		{
			mLog.exiting(getClass().getName(), "auditLogQuery", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	public @NotNull InputStream auditLogQuery(@NotNull AuditQuery parameters,
		@Nullable Map options)
		throws LoginException, StorageConnectorException, IOException
	{
		InputStream result = null;

		mLog.entering(getClass().getName(), "auditLogQuery",
			new Object[]{parameters, StorageConnector.optionsToString(options)});
		try
		{
			if (null == parameters)
				throw new NullPointerException("parameters is a null reference.");
			if (super.isClosed())
				throw new StorageConnectorException("ERR_IASTORAGE_CLOSED");

			// Options are parsed only when given, before the lock is taken.
			IAObjectOptions objectOptions = (null == options) ?
				null : IAObject.readObjectOptions(options);

			// Queries on one storage run one at a time under mGuard, which also blocks
			// getStoreInfo while a query is running. Borrowing and releasing the session happen
			// inside the lock.
			synchronized (mGuard)
			{
				mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery",
					"INF_IASTORAGE_AUDITLOGQUERYBEGIN", mHost);

				try
				{
					IACSession session = getSessionPool().getSession();
					try
					{
						// The query data from parameters goes to the session, and the returned
						// stream is handed to the caller without being read here.
						result = session.auditLogQuery(parameters.getData(), objectOptions);
					}
					finally
					{
						getSessionPool().releaseSession(session);
					}
				}
				catch (IAClientException ex)
				{
					// Client errors are wrapped with only the host as detail.
					throw new StorageConnectorException("ERR_IASESSION_AUDITLOGQUERY",
						ex, mHost);
				}

				mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery",
					"INF_IASTORAGE_AUDITLOGQUERYEND", mHost);
			}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", ex);
			throw ex;
		}
		catch (LoginException ex)
		{
			// LoginException is logged here at SEVERE, whereas the other operations let it pass
			// without a log entry.
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", ex);
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "auditLogQuery", result);
		}
		return result;
	}

	// --------------------------------------------------------------------------
	@Override public synchronized void close()
	{
		// Synchronised on the instance, not on mGuard, so close can run while an audit query holds
		// mGuard.
		mLog.entering(getClass().getName(), "close");
		try
		{
			// A second close returns after the entry log without touching the pool or the flag.
			if (super.isClosed())
				return;

			mLog.logEntry(Level.INFO, getClass().getName(), "close",
				"INF_IASTORAGE_CLOSEBEGIN", mHost);

			// Only the calling thread's audit-log slot is reset; ThreadLocal values set by other
			// threads are not touched here.
			if (null != mSessionTLSSlot)
				mSessionTLSSlot.set(null);

			if (null != mSessionPool)
			{
				// The pool goes back to the shared manager and the field is cleared, so a later
				// getSessionPool call would fetch a new pool.
				mIASessionPoolManager.releaseSessionPool(mSessionPool);
				mSessionPool = null;
			}

			// The closed flag is set last, after the pool is released. From then on, every
			// operation that checks isClosed throws ERR_IASTORAGE_CLOSED.
			super.setIsClosed(true);

			mLog.logEntry(Level.INFO, getClass().getName(), "close",
				"INF_IASTORAGE_CLOSEEND", mHost);
		}
		catch (RuntimeException ex)
		{
			mLog.logError(Level.SEVERE, getClass().getName(), "close", ex);
			throw ex;
		}
		finally
		{
			mLog.exiting(getClass().getName(), "close");
		}
	}
}
