package com.renlador.storageconnector;

import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuthenticatedEvent;
import com.renlador.imisarc.client.IASession;
import com.renlador.imisarc.client.IASessionContext;
import com.renlador.imisarc.client.IAuthenticatedListener;

import java.util.Date;

/**
 * IA Session class
 */
public class IACSession extends IASession
{
	/**
	 * Orders sessions newest first by time stamp. Equal stamps put the higher id first, e.g. ids 5
	 * then 3.
	 */
	static class Comparator implements java.util.Comparator<IACSession>
	{
		@Override
		public int compare(IACSession o1, IACSession o2)
		{
			int compare = o2.getTimeStamp().compareTo(o1.getTimeStamp());
			if (0 == compare) 
				compare = new Integer(o2.getId()).compareTo(o1.getId());
			return compare;
		}
	}
	// Logger instance.
	private static StorageConnectorLogger mLog;
	// Initialize log instance
	static
	{
		mLog = StorageConnectorLogger.getInstance();
	}
	
	private static int mCounter = 0;
	private static final Object mCounterLock = new Object();

	private IASessionPool mOwner = null;
	// Authentication listener
	private AuthenticatedListener mAuthenticatedListener;
	// Session context
	private IASessionContext mContext = null;
	// Last access time stamp
	private Date mTimeStamp = new Date();
	// Reference counter
	private int mRefCount = 0;
	// Session id
	private int mId = -1;

	/**
	 * Initializes a new instance of the {@link IACSession} class.
	 */
	public IACSession() throws SecurityException
	{
		super(null);
		mAuthenticatedListener = new AuthenticatedListener();
		this.addAuthenticatedListener(mAuthenticatedListener);
		// Every session registers with the logger here. close removes it in a finally block, so
		// the pair stays balanced.
		mLog.addIASession(this);
	}

	/**
	 * Initializes a new instance of the {@link IACSession} class.
	 * 
	 * @param owner Session owner
	 */
	public IACSession(@Nullable IASessionPool owner) throws SecurityException
	{
		// Only this constructor assigns an id; a session built with the no-argument constructor
		// keeps id -1.
		this();
		mOwner = owner;
		synchronized (mCounterLock) 
		{
			// The counter is shared by all sessions, so it is incremented under its own lock to
			// keep ids unique.
			mId = mCounter++;
		}
	}

	/**
	 * An implementation of {@link IAuthenticatedListener} interface.
	 */
	class AuthenticatedListener implements IAuthenticatedListener
	{
		@Override
		public void authenticated(final AuthenticatedEvent event)
		{
			// The context is available only after authentication and is cleared again by close.
			mContext = event.getSessionContext();
		}
	}

	/**
	 * Gets session owner.
	 *
	 * @return Session pool
	 */
	public synchronized @Nullable IASessionPool getOwner()
	{
		return mOwner;
	}

	/**
	 * Sets session owner.
	 * 
	 * @param value Session owner
	 */
	public synchronized void setOwner(IASessionPool value)
	{
		mOwner = value;
	}


	/**
	 * Gets session context.
	 *
	 * @return Session context
	 */
	public synchronized @Nullable IASessionContext getContext()
	{
		return mContext;
	}

	/**
	 * Gets session identification number.
	 *
	 * @return Session id
	 */
	public synchronized int getId()
	{
		return mId;
	}

	/**
	 * Gets the last access time stamp.
	 *
	 * @return Date
	 */
	public synchronized Date getTimeStamp()
	{
		return mTimeStamp;
	}

	/**
	 * Sets a time stamp.
	 * 
	 * @param value Time stamp
	 */
	public synchronized void setTimeStamp(Date value)
	{
		mTimeStamp = value;
	}

	/**
	 * Acquires a session.
	 */
	public synchronized int acquire()
	{
		// Returns the reference count after incrementing; release returns it after decrementing.
		return ++mRefCount;
	}
	
	/**
	 * Releases a session.
	 */
	public synchronized int release()
	{
		return --mRefCount;
	}
	
	/**
	 * Locks a session.
	 */
	public void lock()
	{
		// Without an owner pool, lock and unlock do nothing.
		IASessionPool owner = getOwner();
		if (null != owner)
		{
			mLog.entering(this.getClass().getName(), "lock");
			try
			{
				owner.acquireSession(this);
			}
			finally
			{
				mLog.exiting(this.getClass().getName(), "lock");
			}
		}
	}
	
	/**
	 * Unlocks a session.
	 */
	public void unlock()
	{
		IASessionPool owner = getOwner();
		if (null != owner)
		{
			mLog.entering(this.getClass().getName(), "unlock");
			try
			{
				owner.releaseSession(this);
			}
			finally
			{
				mLog.exiting(this.getClass().getName(), "unlock");
			}
		}
	}

	/**
	 * Closes current session with IA back-end and destroys all internal 
	 * structures.
	 */
	@Override
	public void close()
	{
		try
		{
			mContext = null;
			mOwner = null;
			// Detached before super.close so no later authenticated event refills the context
			// cleared just above.
			this.removeAuthenticatedListener(mAuthenticatedListener);
			super.close();
		}
		finally
		{
			mLog.removeIASession(this);
		}
	}
}
