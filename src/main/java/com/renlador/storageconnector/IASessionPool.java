package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IASessionContext;
import com.renlador.imisarc.client.IASessionOptions;
import com.renlador.text.DateFormat;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Represents a pool of sessions to IA servers.
 * 
 */
public class IASessionPool {
	/**
	 * Manages logging for this class.
	 */
	private static StorageConnectorLogger mLog = 
	  StorageConnectorLogger.getInstance();
	
    /**
     * Defines the time in milliseconds the Spin Loop will wait for a
     * session in the session pool before checking again for an available
     * session.
     */
    private static final int DEF_WAITFORSESSION = 10;
    
	/**
	 * Specifies the TreeSet to hold sessions of the pool.
	 */
    private TreeSet<IACSession> mSessions;
	
	/**
	 * Specifies the host string.
	 */
	private String mHost;
    
	/**
	 * Specifies the session options to be used for accessing the repository
	 * board.
	 */
	private IASessionOptions mOptions;
	
	/**
	 * Specifies the repository board context to which the IA session is to be
	 * bound.
	 */
	private IASessionContext mContext;
	
	/**
	 * Specifies the listener to monitor connection.
	 */
	private com.renlador.imisarc.client.IConnectingListener mConnectingListener;
	
	/**
	 * Specifies the listener to monitor authentication.
	 */
	private com.renlador.imisarc.client.IAuthenticatingListener mAuthenticatingListener;
    
	/**
	 * Specifies the maximum number of sessions in the session pool.
	 */
    private int mMaxCount;
    
    /**
     * Specifies a boolean value indicating whether sessions will be kept
     * open after returning them to the session pool.
     */
    private boolean mPersistent;
    
    /**
     * Defines the current number of sessions in the session pool.
     */
    private int mSessionCount;
	
    /**
     * Defines the current number of acquired references to the pool.
     */
    private int mRefCount;
    
	/**
	 * Defines the number of times to try to obtain a session in the session 
	 * pool before giving up.
	 */
    private int mWaitSpinCount;
    
    /**
     * Defines a Calendar instance to optimize calculations of date objects.
     */
    private Calendar mCalendar;
    
	/**
	 * Creates a new instance of the IASessionPool class that connects to the
	 * specified repository board.
	 * <p>
	 * The session pool will be bound to the context that is defined
	 * in the specified session context.
	 * 
	 * @param host		A string containing the host.
	 * @param options	The session options to be used for accessing the
	 * 					repository board.
	 * @param context	The context of the repository board.
	 * @param maxCount	The maximum number of sessions in the pool.  This is
	 * 					expected to be a value greater than 0.
	 * @param persistent Specifies whether to keep sessions open.
	 * @param connectingListener The listener to monitor connection.
	 * @param authenticatingListener The listener to monitor authentication.
	 *
	 * @throws IllegalArgumentException Thrown when the parameter `maxCount` is
	 * 				less than 1.
	 */
    public
IASessionPool (
	@NotNull String host,
	@NotNull IASessionOptions options,
	@NotNull IASessionContext context,
	int maxCount,
	boolean persistent,
	@NotNull com.renlador.imisarc.client.IConnectingListener connectingListener,
	@NotNull com.renlador.imisarc.client.IAuthenticatingListener authenticatingListener
	)
{
	// A pool must be able to hold at least one session, or getSession could never return one.
	if (1 > maxCount)
		throw new IllegalArgumentException("maxCount is less then 1.");
		
    mHost = host;
    mOptions = options;
    mContext = context;
    mMaxCount = maxCount;
    mRefCount = 0;
    mPersistent = persistent;
    mConnectingListener = connectingListener;
    mAuthenticatingListener = authenticatingListener;
    mSessions = new TreeSet<IACSession>(new IACSession.Comparator());
    mSessionCount = 0;
    mCalendar = new GregorianCalendar();
    
    // Default spin count. The total wait in getSession is about mWaitSpinCount times
    // DEF_WAITFORSESSION ms, so 1000 × 10 ms is roughly 10 seconds.
    mWaitSpinCount = StorageConnector.DEF_SESSION_WAIT_SPIN_COUNT;
    // A missing, non-numeric or non-positive property value falls back to 1000. Catching Throwable
    // also covers a property read that is refused.
    try {
    	String value = 
    			System.getProperty("imis.storageconnector.sessionWaitSpinCount");
    	if (null != value) {
    		mWaitSpinCount = Integer.parseInt(value.trim());
    		if (StorageConnector.MIN_SESSION_WAIT_SPIN_COUNT > mWaitSpinCount)
    			mWaitSpinCount = StorageConnector.DEF_SESSION_WAIT_SPIN_COUNT;
    		}
    }
    catch (Throwable e) {}
} /* IASessionPool */
    
    /**
     * Adds a specified number of seconds to a Date instance.
     * 
     * @param date The Date instance to which to add the specified amount
     *             of seconds.
     * @param amount The amount of seconds to add. Amount must not be
     *               negative.
     * @return A new Date instance that is offset by the specified amount of
     *         seconds.
     * @throws IllegalArgumentException if amount is negative.
     */
    private Date
addSeconds (
	@NotNull Date date,
	int amount
	)
{
	if (0 > amount)
		throw new IllegalArgumentException("amount is negative.");
	
	// mCalendar is shared and not synchronized. Callers must hold the pool lock; here only the
	// synchronized cleanSessions calls this.
	mCalendar.setTime(date);
	mCalendar.add(Calendar.SECOND, amount);
	return mCalendar.getTime();
} /* addSeconds */

    /**
     * Subtracts a specified number of seconds from a Date instance.
     * 
     * @param date The Date instance from which to subtract the specified 
     *             amount of seconds.
     * @param amount The amount of seconds to subtract. Amount must not be
     *               negative.
     * @return A new Date instance that is offset by the specified amount of
     *         seconds.
     * @throws IllegalArgumentException if amount is negative.
     */
    private Date
subtractSeconds (
	@NotNull Date date,
	int amount
	)
{
	if (0 > amount)
		throw new IllegalArgumentException("amount is negative.");
	
	// Same rule as addSeconds: only call this while holding the pool lock, because mCalendar is
	// shared.
	mCalendar.setTime(date);
	mCalendar.add(Calendar.SECOND, -amount);
	return mCalendar.getTime();
} /* subtractSeconds */
    
    /**
     * Gets the session context of this pool.
     * 
     * @return The session context used for all entities which are opened and
     *         created using sessions from this pool.
     */
    @NotNull
    public synchronized IASessionContext
getContext ()
{
    return mContext;
    
} /* getContext */


    /**
     * Gets a boolean value indicating whether sessions will be kept open
     * after returning them to the session pool.
     * 
     * @return a boolean value indicating whether sessions will be kept open
     *         after returning them to the session pool.
     */
    public synchronized boolean
getPersistent ()
{
    return mPersistent;
    
} /* getPersistent */

    /**
     * Sets a boolean value indicating whether sessions should be kept open
     * after returning them to the session pool.
     * 
     * @param value a boolean value indicating whether sessions should be kept
     *              open after returning them to the session pool.
     */
    public synchronized void
setPersistent (
	boolean value
	)
{
    mPersistent = value;
    
} /* setPersistent */

    /**
     * Acquires session pool.
     * 
     * @return The number of current session pool references.
     */
    public synchronized int
acquire ()
{
    return ++mRefCount;
    
} /* acquire */

    /**
     * Releases session pool.  When the last reference is released, the
     * listeners are dropped.
     * 
     * @return The number of current session pool references.
     */
    public synchronized int
release ()
{
    int refCnt = --mRefCount;
    
    // When the last reference is released, the listeners are cleared. Sessions created after this
    // point get null listeners.
    if (0 >= refCnt) {
    	mAuthenticatingListener = null;
    	mConnectingListener = null;
    }
    
    return refCnt;
    
} /* release */
    
    /**
     * Closes all sessions of the pool.  Every session will be closed and then
     * the pool cleared leaving a zero-length pool.
     */
    public synchronized void
closeSessions ()
{
    mLog.entering(getClass().getName(), "closeSessions");
    try {
    	mLog.logEntry(Level.FINEST, getClass().getName(), "closeSessions", 
    			"Closing sessions in the session pool... " +
    			"(freeSessCnt={0}, totalSessCnt={1}).", 
    			new Object[]{mSessions.size(), mSessionCount});
        // Only free sessions are in mSessions, so sessions that are currently in use are not
        // closed here.
        for (IACSession session : mSessions) {
        	int sessionId = session.getId();
        	mLog.logEntry(Level.FINEST, getClass().getName(),
        			"closeSessions", "Closing session {0}...", sessionId);
        	try {
        		session.close();
        	}
        	catch (Throwable e) {}
        	session = null;
        	mLog.logEntry(Level.FINEST, getClass().getName(),
        			"closeSessions", "Session {0} closed.", sessionId);
            }
        
        mSessionCount -= mSessions.size();
        mSessions.clear();
        mLog.logEntry(Level.FINEST, getClass().getName(), "closeSessions", 
        		"Session pool cleared (freeSessCnt={0}, totalSessCnt={1}).", 
        		new Object[]{mSessions.size(), mSessionCount});
    }
    finally {
    	mLog.exiting(getClass().getName(), "closeSessions");
    }
} /* closeSessions */
    
    /**
     * Closes and removes the sessions which have been idle in the pool for
     * longer than the specified period.
     * <p>The following code example
     * demonstrates cleaning all of the previously used but currently idle
     * sessions in the session pool.</p>
     * <pre><code>
     * result = sessionPool.cleanSessions(nextCheck, 45);
     * </code></pre>
     * 
     * @param nextCheck The date and time when this method should check again 
     *					for inactive sessions.
     * @param period	The period of time in seconds for which a session can 
     * 					be idle.
     * 
     * @return The future date and time to schedule another check for inactive
     * 		   sessions.
     */
    @NotNull
    public synchronized Date
cleanSessions (
	@NotNull Date nextCheck,
    int period
    )
{
	Date result = nextCheck;

	mLog.entering(getClass().getName(), "cleanSessions", 
			new Object[]{DateFormat.format(nextCheck, "HH:mm:ss"), period});
	try {
		IACSession session;
		// The counter only limits the loop to the starting set size. Each pass reads last() again
		// because removals shrink the set.
		for (int i = mSessions.size() - 1; 0 <= i; --i) {
	        session = mSessions.last();
	        Date now = new Date();
	        
	        // A session idle for longer than period seconds is closed. With period 45 at 12:01:00,
	        // a session stamped before 12:00:15 goes.
	        if (session.getTimeStamp().before(subtractSeconds(now, period))) {
	        	int sessionId = session.getId();
	        	long timeDiff = now.getTime() - session.getTimeStamp().getTime();
	        	mLog.logEntry(Level.FINEST, getClass().getName(), 
	        			"cleanSessions", 
	        			"Closing idle session {0} (idle time {1})...", 
	        			new Object[]{sessionId, timeDiff / 1000});
	        	mSessions.remove(session);
	        	try {
	        		session.close();
	        	}
	        	catch (Throwable e) {}
	        	session = null;
	        	mLog.logEntry(Level.INFO, getClass().getName(), "cleanSessions", 
	        			"Session {0} closed due to inactivity.", sessionId);
	        	// mSessionCount counts every session the pool owns, free or in use, so it drops
	        	// only when a session is removed for good.
	        	mSessionCount--;
	        	mLog.logEntry(Level.FINEST, getClass().getName(), "cleanSessions", 
	        			"Session {0} closed and removed from session pool " +
	        			"(freeSessCnt={1}, totalSessCnt={2}).", 
	        			new Object[]{sessionId, mSessions.size(), 
	        			mSessionCount});
	        	} 
	        else {
	        	// The loop assumes the set orders the longest-idle session last, so it stops at
	        	// the first session that is still young enough. That session expires at timeStamp
	        	// + period, for example 12:00:30 + 45 s = 12:01:15. The next check moves earlier
	        	// to that time if nextCheck is later.
	        	Date check = addSeconds(session.getTimeStamp(), period);
	            if (result.after(check))
	                result = check;
	            break;
	            }
	        }
	
		return result;
	}
	finally {
		mLog.exiting(getClass().getName(), "cleanSessions", 
				DateFormat.format(result, "HH:mm:ss"));
	}
} /* cleanSessions */
   
    /**
     * Add a session to the session pool if the pool has not reached the 
     * maximum number of sessions specified for the pool, return false
     * otherwise. 
     * <p>Adding a session to the pool will result in the 
     * IASessionPool object becoming the owner of the newly added session.
     * 
     * @param session The session object to add to the pool.
     * @return True if the session is added or false otherwise.
     */
    public boolean
addSession (
    @NotNull IACSession session
	)
{
	boolean result = false;
	
	mLog.entering(getClass().getName(), "addSession", session);
	try {
	    synchronized (this) {
	        // The limit counts all owned sessions, not only free ones, so a full pool refuses new
	        // sessions even when none are free.
	        if (mSessionCount < mMaxCount) {
	        	mLog.logEntry(Level.FINEST, getClass().getName(), "addSession", 
	        			"Adding session {0} to the session pool " +
	        			"(totalSessCnt={1}, maxSessCnt={2})...", 
	        			new Object[]{session.getId(), mSessionCount, 
	        			mMaxCount});
	            session.setOwner(this);
	            // The timestamp starts the idle clock that cleanSessions measures.
	            session.setTimeStamp(new Date());
	            mSessions.add(session);
	            mSessionCount ++;
	            result = true;
	            }
	        else {
	        	mLog.logEntry(Level.FINEST, getClass().getName(), "addSession", 
	        			"Session {0} cannot be added to the session pool " +
	        			"(totalSessCnt={1}, maxSessCnt={2}).", 
	        			new Object[]{session.getId(), mSessionCount, 
	        			mMaxCount});
	            }
	        }
	}
	finally {
		mLog.exiting(getClass().getName(), "addSession", result);
	}
    return result;
    
} /* addSession */

    /**
     * Gets a session from the session pool. New sessions will be created
     * for the session pool if they don't yet exist.
     * <p>The following code example demonstrates getting a session from the
     * session pool:</p>
     * <pre><code>
     * IACSession session = sessionPool.getSession();
     * &#8230;
     * sessionPool.releaseSession(session);
     * </code></pre>
     * @return The session object obtained from the session pool.
     * @throws LoginException Thrown if the archive authentication fails.
     * @throws StorageConnectorException Thrown for unexpected storage 
     * 									connector errors or when no session
     * 									could be obtained.
     * @throws IOException Thrown when an I/O error occurs.
     */
    @NotNull
    public IACSession
getSession ()
	throws LoginException, StorageConnectorException, IOException
{
	IACSession result = null;
	
	mLog.entering(getClass().getName(), "getSession");
	try {
		int spinCnt = 0;
	    // The lock is held only for each check, not across the sleep, so releaseSession can return
	    // a session while this thread waits.
	    while (spinCnt < mWaitSpinCount) {
	        synchronized (this) {
	            // A free session is reused before a new one is created.
	            if (0 < mSessions.size()) {
		        	mLog.logEntry(Level.FINEST, getClass().getName(), 
		        			"getSession", "Sessions are available in the session " +
		        			"pool (freeSessCnt={0}).", mSessions.size());
	                result = mSessions.first();                
	                // acquireSession removes the session from the free set when its reference
	                // count becomes 1, so no other caller can take it.
	                acquireSession(result);
	                break;
	                }
	            if (mSessionCount < mMaxCount)
	            {
	            	mLog.logEntry(Level.FINEST, getClass().getName(), 
		        			"getSession", "Creating new session for the session " +
		        			"pool (totalSessCnt={0}, maxSessCnt={1})...", 
		        			new Object[]{mSessionCount, mMaxCount});
	                // The lock stays held through open and authenticate. Other callers of
	                // getSession, releaseSession and cleanSessions block until the new session is
	                // ready.
	                result = new IACSession(this);
	                acquireSession(result);
	                result.addConnectingListener(mConnectingListener);
	            	try {
	                	result.open(mHost, mOptions);
	                }
	                catch (IAClientException e) {
	                    throw new StorageConnectorException(
	                    		"ERR_IASESSION_OPEN", e, mHost);
	                	}
	                finally {
	                	// The listener is removed even when open fails, so it is attached only
	                	// while this connection is being made.
	                	result.removeConnectingListener(mConnectingListener);
	                	}

	                result.addAuthenticatingListener(mAuthenticatingListener);
	                try {
	                	result.authenticate();
	                }
	                catch (IAClientException e) {
	                	try {
	                		result.close();
	                	}
	                	catch (Throwable t) {}
	                    throw new StorageConnectorException(
	                    		"ERR_IASESSION_AUTHENTICATE", e, mHost);
	                	}
	                finally {
	                	result.removeAuthenticatingListener(
	                			mAuthenticatingListener);
	                	}
	                // The count rises only after open and authenticate both succeed, so a failed
	                // attempt does not use up a slot.
	                mSessionCount ++;
	                break;
	                }
	            else if (0 == spinCnt) {
	            	mLog.logEntry(Level.FINEST, getClass().getName(), 
		        			"getSession", "Maximum number of sessions in the " +
		        			"session pool reached (totalSessCnt={0}, " +
		        			"maxSessCnt={1}).", 
		        			new Object[]{mSessionCount, mMaxCount});
	            	mLog.logEntry(Level.FINEST, getClass().getName(), 
		        			"getSession", "Waiting for a session to be returned to " +
		        			"the session pool...");
		    	    }
	    	    } // synchronized (this)
	        // The thread sleeps only when the pool is full and no session is free. Every other
	        // path leaves the loop with break.
	        try {
	            Thread.sleep(IASessionPool.DEF_WAITFORSESSION);
	        }
	        catch (InterruptedException e) {
	        	mLog.logEntry(Level.FINEST, getClass().getName(), 
	        			"getSession", 
	        			"Thread was interrupted. Resuming session " +
	        			"selection process...", e);
	        	}
	        spinCnt++;
	        }

	    if (0 != spinCnt) {
	    	mLog.logEntry(Level.FINEST, getClass().getName(), 
        			"getSession", 
        			"Finished waiting for a session in the session pool " +
        			"(spinCount={0}).", 
        			spinCnt);
		    	    }
	    
	    // A null result means every spin found the pool at mMaxCount with no free session.
	    if (null == result)
	    	throw new StorageConnectorException("ERR_IASESSIONPOOL_GETSESSION");
	    
	    return result;
	}
	finally {
		mLog.exiting(getClass().getName(), "getSession", result);
	}
} /* getSession */
    
    /**
     * Acquires a session object
     * 
     * @param session Session object to acquire.
     */
    public synchronized void
acquireSession (
	@NotNull IACSession session
	)
{
	mLog.entering(getClass().getName(), "acquireSession", session);
	try {
	    int refCount = session.acquire();
	    mLog.logEntry(Level.FINEST, getClass().getName(), "acquireSession", 
	    		"Session {0} acquired (refCnt={1}).", 
	    		new Object[]{session.getId(), refCount});
	    // Only the first acquire takes the session out of the free set. A new session from
	    // getSession was never in the set, so remove returns false.
	    if (1 == refCount) {
	    	if (mSessions.remove(session)) {
	    		mLog.logEntry(Level.FINEST, getClass().getName(), 
	    				"acquireSession", "Session {0} successfully retrieved " +
	    				"from the session pool (freeSessCnt={1}).", 
	    				new Object[]{session.getId(), mSessions.size()});
	    		}
	    	}
	}
	finally {
		mLog.exiting(getClass().getName(), "acquireSession");
	}
} /* acquireSession */

    /**
     * Releases a session object
     * 
     * @param session Session object to release and then return to the session
     *				  pool.
     */
    public synchronized void
releaseSession (
	@NotNull IACSession session
	)
{
	mLog.entering(getClass().getName(), "releaseSession", session);
	try {
	    int refCount = session.release();
	    mLog.logEntry(Level.FINEST, getClass().getName(), "releaseSession", 
	    		"Session {0} released (refCnt={1}).", 
	    		new Object[]{session.getId(), refCount});
	    // The session goes back to the free set only when its last reference is released. The
	    // timestamp restarts its idle time for cleanSessions.
	    if (0 == refCount) {
	        session.setTimeStamp(new Date());
	        mSessions.add(session);
	        mLog.logEntry(Level.FINEST, getClass().getName(), 
    				"releaseSession", "Session {0} successfully returned to the session " +
					"pool (freeSessCnt={1}).", 
    				new Object[]{session.getId(), mSessions.size()});
	    	}
	}
	finally {
		mLog.exiting(getClass().getName(), "releaseSession");
	}
} /* releaseSession */

} /* IASessionPool */
