/*
 * Keeps one process-wide map from authenticated session context to a shared session pool, and
 * hands those pools out to clients with reference counting. getSessionPool turns a map of storage
 * options into session options and opens and authenticates a first session. Then, under the lock
 * on the pool map, it finds or creates the pool for that session's context, offers the session to
 * it and acquires it. releaseSessionPool drops one reference; when the count reaches zero on a
 * non-persistent pool, it removes the pool from the map and closes its sessions. A low-priority
 * daemon thread, started on first acquisition unless a system property disables it, wakes once per
 * idle period and asks each pool in turn to clean its sessions, and close stops that thread and
 * closes every pool.
 */
package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuthenticationSrpGroup;
import com.renlador.imisarc.client.AuthenticationType;
import com.renlador.imisarc.client.CryptographicAlgorithm;
import com.renlador.imisarc.client.CryptographicBlockSize;
import com.renlador.imisarc.client.CryptographicCipherMode;
import com.renlador.imisarc.client.CryptographicKeySize;
import com.renlador.imisarc.client.FileValueIdEncoding;
import com.renlador.imisarc.client.FileValueIdType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAObjectIdEncoding;
import com.renlador.imisarc.client.IAObjectIdKind;
import com.renlador.imisarc.client.IAObjectIdType;
import com.renlador.imisarc.client.IASessionContext;
import com.renlador.imisarc.client.IASessionOptions;
import com.renlador.storageconnector.entitymodel.ContentPartIdEncoding;
import com.renlador.storageconnector.entitymodel.ContentPartIdType;
import com.renlador.storageconnector.entitymodel.EntityIdEncoding;
import com.renlador.storageconnector.entitymodel.EntityIdType;
import com.renlador.text.DateFormat;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Provides access to the IMiS/Archive server sessions.
 * <br>
 * Implements the pool of IMiS/Archive server sessions acting as a sessions
 * provider to the clients.
 * <br>
 * The main tasks of this class are:
 * <br>
 * {@link #getInstance() Getting a single instance} for a process.<br>
 * {@link #getSessionPool Creating} session pools for clients.<br>
 * {@link #releaseSessionPool(IASessionPool) Releasing} session pools if they
 * are no longer used.<br>
 * Cleaning the pooled sessions periodically in a background thread, if that
 * thread is enabled.<br>
 * Closing session pools if they are no longer used.
 */
public class IASessionPoolManager {
    
    /**
     * Background cleaner that starts itself from its constructor and runs until interrupted or
     * failed. It walks the parent's pool map one entry at a time, calling cleanSessions on each.
     * It shares the parent's mSessionPools lock and mSessionPoolManagerThread field, and resets
     * that field to null when it ends through ThreadDeath or another failure, so that a later
     * getSessionPool can start a replacement.
     */
    static class SessionPoolManagerThread extends Thread {
        
        /**
         * Manager whose pool map is scanned; that map also serves as the lock for every shared
         * access below.
         */
        private final IASessionPoolManager mParent;
        /**
         * Reused by addSeconds for date arithmetic; only the run loop calls addSeconds, so the
         * calendar stays confined to this thread.
         */
        private Calendar mCalendar;
        
        /**
         * Configures and starts the thread in one step, so a constructed instance is always
         * already running.
         */
        SessionPoolManagerThread(@NotNull IASessionPoolManager parent) {
            mParent = parent;
            mCalendar = new GregorianCalendar();
            // Daemon, so a running cleaner does not keep the JVM alive once the other threads have
            // ended.
            setDaemon(true);
            String name = "SessionPoolManager";
            // Qualifies the name with the package when it can be read; if getPackage returns null,
            // the resulting exception is swallowed and the bare name is kept.
            try {
                name = getClass().getPackage().getName() + "." + name;
            } catch (Throwable ignore) {/* IGNORE */}
            setName(name);
            setPriority(Thread.MIN_PRIORITY);
            // Starting here means the thread runs as soon as construction ends; calling start
            // again on it would throw IllegalThreadStateException.
            start();
        }
        
        /**
         * Adds a non-negative number of seconds to a date; for example, 10:00:00 plus 3600 gives
         * 11:00:00. Negative amounts are rejected, so a schedule built with it never lies before
         * the given date.
         */
        private @NotNull Date addSeconds(@NotNull Date date, int amount) {
            if (0 > amount) {
                throw new IllegalArgumentException("amount is negative.");
            }
            // setTime comes before add so that the calendar's previous time never leaks into the
            // result.
            mCalendar.setTime(date);
            mCalendar.add(Calendar.SECOND, amount);
            return mCalendar.getTime();
        }
        
        /**
         * Each cycle sleeps until nextCheck, sets the next schedule, then cleans every pool once
         * and starts over.
         */
        @Override
        public void run() {
            mLog.logEntry(
                Level.FINEST,
                getClass().getName(),
                "run",
                "Session pool manager thread started."
            );
            // Period in seconds, used both to space the passes and as the value handed to each
            // pool's cleanSessions.
            int cleanPeriod = StorageConnector.DEF_SESSION_IDLE_TIMEOUT; // 1 hour
            try {
                // An unparsable property value throws NumberFormatException, which the catch
                // swallows, so the default period is kept.
                String value = System.getProperty("imis.storageconnector.sessionIdleTimeout");
                if (null != value) {
                    cleanPeriod = Integer.parseInt(value.trim());
                    if (StorageConnector.MIN_SESSION_IDLE_TIMEOUT > cleanPeriod) {
                        // Prevent fast looping by setting repeat timeout to 1 hour.
                        cleanPeriod = StorageConnector.DEF_SESSION_IDLE_TIMEOUT;
                    }
                }
            } catch (Throwable ignore) {/* IGNORE */}
            // Contexts already visited in the current pass, ordered by the same comparator as the
            // parent map so that containsKey matches the same keys; it is cleared when a pass
            // finishes.
            TreeMap<IASessionContext, IASessionPool> checkedSessionPools = new TreeMap<>(
                new IASessionContext.Comparator()
            );
            // The first check lies one full period after the thread starts, so a fresh thread does
            // not clean at once.
            Date previousTime, nextCheck = addSeconds(new Date(), cleanPeriod);
            try {
                IASessionContext context;
                IASessionPool sessionPool;
                // The outer loop has no break of its own; it ends only when an exception reaches
                // the catch clauses below.
                for ( ; ; ) { // Breakable loop.
                    previousTime = new Date();
                    // When a pass overran the schedule, nextCheck is already in the past and the
                    // sleep is skipped, so the next pass starts at once.
                    if (nextCheck.after(previousTime)) {
                        long timeDiff = nextCheck.getTime() - previousTime.getTime();
                        mLog.logEntry(
                            Level.FINEST,
                            getClass().getName(),
                            "run",
                            "Nothing to do. Waiting for {0} seconds...",
                            (timeDiff / 1000L)
                        );
                        // An interrupt from close lands here as InterruptedException and ends the
                        // thread through the first catch clause.
                        Thread.sleep(timeDiff); // Interruptable sleep
                    }
                    // The schedule is reset before cleaning, so the period is measured from the
                    // start of this pass; each cleanSessions call below may then move it.
                    nextCheck = addSeconds(new Date(), cleanPeriod);
                    // The inner loop cleans one pool per iteration and ends when no unvisited pool
                    // remains.
                    for ( ; ; ) {
                        context = null;
                        sessionPool = null;
                        // Only the lookup runs under the map lock; the cleaning below runs outside
                        // it, so getSessionPool and releaseSessionPool are not blocked while a
                        // pool is cleaned.
                        synchronized (mParent.mSessionPools) {
                            // Scans from the start each time and takes the first context not yet
                            // visited, so pools added during the pass are still picked up and
                            // removed ones are simply not seen.
                            for (Map.Entry<IASessionContext, IASessionPool> entry : mParent.mSessionPools.entrySet()) {
                                context = entry.getKey();
                                // When every entry has been visited, context ends up holding the
                                // last key while sessionPool stays null, which is what the check
                                // below detects.
                                if (!checkedSessionPools.containsKey(context)) {
                                    sessionPool = entry.getValue();
                                    checkedSessionPools.put(context, sessionPool);
                                    break;
                                }
                            }
                        }
                        // No unvisited pool was found, which includes an empty map, so the pass is
                        // over.
                        if (null == context || null == sessionPool) {
                            // Clearing lets every pool be visited again on the next pass.
                            checkedSessionPools.clear();
                            mLog.logEntry(
                                Level.FINEST,
                                getClass().getName(),
                                "run",
                                "Next session pools cleanup scheduled for {0}.",
                                DateFormat.format(nextCheck, "HH:mm:ss")
                            );
                            break;
                        }
                        // Cleaning the session pool and all its unused sessions.
                        mLog.logEntry(
                            Level.FINEST,
                            getClass().getName(),
                            "run",
                            "Cleaning the session pool for context ({0}).",
                            context
                        );
                        // The pool receives the current schedule and the period and returns the
                        // date that becomes the new schedule, so each pool can change when the
                        // next pass starts.
                        nextCheck = sessionPool.cleanSessions(nextCheck, cleanPeriod);
                    }
                }
            } catch (InterruptedException ignore) {
                /* IGNORE */
            } catch (ThreadDeath ignore) {
                mLog.logEntry(
                    Level.FINEST,
                    getClass().getName(),
                    "run",
                    "Session pool manager thread stopped by JVM."
                );
                // Clearing the field lets the next getSessionPool start a new cleaner thread.
                synchronized (mParent.mSessionPools) {
                    mParent.mSessionPoolManagerThread = null;
                }
            } catch (Throwable e) {
                mLog.logEntry(
                    Level.FINEST,
                    getClass().getName(),
                    "run",
                    "Unhandled error occurred while cleaning session pools (Reason: {0}).",
                    e.getMessage()
                );
                mLog.logError(
                    Level.FINEST,
                    getClass().getName(),
                    "run",
                    e
                );
                // As with ThreadDeath, any other failure clears the field so getSessionPool can
                // start a replacement; the pools themselves are left as they are.
                synchronized (mParent.mSessionPools) {
                    mParent.mSessionPoolManagerThread = null;
                }
            }
        }
    }
    
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    private static final Object mInstanceGuard = new Object();
    /**
     * Created eagerly during class initialisation, so every getInstance call returns the same
     * object.
     */
    private static final IASessionPoolManager mInstance = new IASessionPoolManager();
    /**
     * Pools keyed by authenticated session context; contexts that compare equal under
     * IASessionContext.Comparator share one pool. This map is also the lock for itself and for
     * mSessionPoolManagerThread.
     */
    private final TreeMap<IASessionContext, IASessionPool> mSessionPools =
        new TreeMap<>(new IASessionContext.Comparator());
    /**
     * Null until the first successful getSessionPool, and null again after close or after the
     * thread ends through ThreadDeath or another failure.
     */
    private Thread mSessionPoolManagerThread = null;
    /**
     * Set only by the constructor; when true, no cleaner thread is ever started and pools are
     * cleaned only when they are released or closed.
     */
    private boolean mDisableThread = false;
    
    /**
     * Reads the disable property trimmed and compared without case: only 1, yes or true disable
     * the thread, and any other value or an absent property leaves it enabled.
     */
    private IASessionPoolManager() {
        try {
            String value = System.getProperty("imis.storageconnector.disableSessionPoolManagerThread");
            if (null != value) {
                value = value.trim();
                if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
                    mDisableThread = true;
                }
            }
        } catch (Throwable ignore) {/* IGNORE */}
    }
    
    /**
     * Returns the single instance of the session pool manager associated
     * with the current process.
     * 
     * @return Instance of the session pool manager associated with the
     *         current process.
     */
    public static @NotNull IASessionPoolManager getInstance() {
        synchronized (mInstanceGuard) {
            return mInstance;
        }
    }
    
    /**
     * Local host name for the session options, or null when it cannot be resolved; the failure is
     * swallowed so that a missing host name never stops getSessionPool.
     */
    private @Nullable String getDefaultComputerName() {
        String result = null;
        try {
            result = InetAddress.getLocalHost().getHostName();
        } catch (Throwable ignore) {/* IGNORE */}
        return result;
    }
    
    /**
     * Fixed product name, followed by a space and the package's implementation version when the
     * manifest provides one; without a version, the bare name is returned.
     */
    private @NotNull String getDefaultApplicationName() {
        String version = null;
        try {
            Package p = IASessionPoolManager.class.getPackage();
            if (null != p) {
                version = p.getImplementationVersion();
            }
        } catch (Throwable ignore) {/* IGNORE */}
        return "IMiS/Storage Connector" + (null != version ? " " + version : "");
    }
    
    /**
     * Closes all pools of sessions controlled by the session pool manager and
     * disposes all sessions, providing all the subscribed clients will stop
     * working with them.
     */
    public synchronized void close() {
        // Copies the field under the lock, then interrupts and joins without holding it. The
        // thread takes the same lock during its passes and in its failure handlers, so joining
        // while holding the lock could block both threads.
        Thread thread;
        synchronized (mSessionPools) {
            thread = mSessionPoolManagerThread;
        }
        if (null != thread) {
            // The interrupt wakes the thread from its sleep, and join normally waits until run
            // returns. If the calling thread is itself interrupted, the wait is abandoned and
            // closing continues.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignore) {/* IGNORE */}
        }
        synchronized (mSessionPools) {
            // Clears the field only if it still refers to the thread just stopped; a
            // getSessionPool that ran meanwhile may have started a new one after a failed thread
            // cleared it.
            if (thread == mSessionPoolManagerThread) {
                mSessionPoolManagerThread = null;
            }
            // Every pool is closed regardless of its reference count or persistence and the map is
            // emptied, so clients still holding a pool keep a reference to one that is no longer
            // in the map.
            for (IASessionPool sessionPool : mSessionPools.values()) {
                sessionPool.closeSessions();
            }
            mSessionPools.clear();
        }
    }
    
    /**
     * Opens new session to the back-end storage server.
     * <br>
     * Opens new session to the back-end storage server, finds the existing
     * pool of sessions that has the same session context as the opened session,
     * subscribes the client as one of the pool clients and returns the pool
     * to the client which can then extract necessary session from the pool as
     * required.
     * <br>
     * If no pool exists yet for the session context, a new pool is created.
     * The opened session is added to the pool, or closed if the pool does
     * not accept it.
     * 
     * @param host Name or IP address of the IMiS/Archive Server to which the
     *        session must be started.
     * @param storageOptions Authentication options in the map in which the
     *        key/value pairs represent the option type and its value.
     * @param connectingListener Interface to be used by the pool to send
     *        connecting requests to the current subscribed listener.
     * @param authenticatingListener Interface to be used by the pool to send
     *        authenticating requests to the current subscribed listener.
     * @return Instance of the session pool that the client can subscribe if
     *         the method returned successfully.
     * @throws LoginException Thrown in case the storage options are invalid or
     *         missing.
     * @throws StorageConnectorException Thrown in case the connector fails to
     *         perform the requested operation.
     * @throws IOException Thrown in case an I/O communication error occurred
     *         trying to connect to the specified storage back-end.
     */
    public @NotNull IASessionPool getSessionPool(
        @NotNull String host,
        @Nullable Map storageOptions,
        @NotNull com.renlador.imisarc.client.IConnectingListener connectingListener,
        @NotNull com.renlador.imisarc.client.IAuthenticatingListener authenticatingListener
    ) throws LoginException, StorageConnectorException, IOException {
        // Stays null unless a pool is found or created; the finally block logs whatever it holds,
        // including null when an exception escapes.
        IASessionPool result = null;
        mLog.entering(getClass().getName(), "getSessionPool", new Object[]{
            host, StorageConnector.optionsToString(storageOptions)
        });
        try {
            mLog.logEntry(Level.FINEST, getClass().getName(), "getSessionPool", "Reading storage options...");
            // A null map is replaced by an empty one, so every option below takes its default.
            if (null == storageOptions) {
                storageOptions = new TreeMap();
            }
            // By default pools stay alive after their last release, and the per-user session limit
            // is the connector default. Both settings take effect only when this call creates the
            // pool; an existing pool keeps its own.
            boolean persistent = true;
            int maxCount = StorageConnector.DEF_MAX_SESSIONS_PER_USER;
            // Each reader runs only when its key is present; an exception from a reader, unlike
            // one from the Nodes reader, ends the call before any session is opened.
            if (storageOptions.containsKey("PersistentSessions")) {
                persistent = StorageConnector.readOptionPersistentSessions(storageOptions);
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_PERSISTENT_STORAGE_SESSIONS value is {0}.",
                    persistent
                );
            }
            if (storageOptions.containsKey("MaxSessionsPerUser")) {
                maxCount = StorageConnector.readOptionMaxSessionsPerUser(storageOptions);
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_MAX_SESSIONS_PER_USER value is {0}.",
                    Integer.toString(maxCount)
                );
            }
            // Options are copied into the session options in a fixed order; the AuthType checks
            // below read the values set from AuthKey, UserPassword and KerberosTicket, so those
            // must be processed before AuthType.
            IASessionOptions sessionOptions = new IASessionOptions();
            // The host and application defaults are set first so that the ComputerName and
            // ApplicationName options below can overwrite them; a null host name is kept when
            // resolution failed.
            sessionOptions.setComputerName(getDefaultComputerName());
            sessionOptions.setApplicationName(getDefaultApplicationName());
            // Node list problems are not fatal: a read failure or an empty list is logged as a
            // warning, and nothing from this option is added to the cluster nodes.
            if (storageOptions.containsKey("Nodes")) {
                try {
                    List<String> nodes = StorageConnector.readOptionNodes(storageOptions);
                    if (0 < nodes.size()) {
                        for (String node : nodes) {
                            // Nodes are appended to the existing cluster node list in the order
                            // readOptionNodes returns them.
                            sessionOptions.getClusterNodes().add(node);
                        }
                        mLog.logEntry(
                            Level.INFO,
                            getClass().getName(),
                            "getSessionPool",
                            "OPTION_NODES value is ({0}).",
                            sessionOptions.getClusterNodes()
                        );
                    } else {
                        mLog.logEntry(
                            Level.WARNING,
                            getClass().getName(),
                            "getSessionPool",
                            "OPTION_NODES value is empty and is ignored."
                        );
                    }
                } catch (Throwable ignore) {
                    mLog.logEntry(
                        Level.WARNING,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_NODES value is invalid and is ignored."
                    );
                }
            }
            // Without ArchiveId, the value already held by the new IASessionOptions is kept and
            // logged as the default.
            if (storageOptions.containsKey("ArchiveId")) {
                sessionOptions.setArchiveId(StorageConnector.readOptionArchiveId(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_ARCHIVE_ID value is ''{0}''.",
                    Integer.toString(sessionOptions.getArchiveId())
                );
            } else {
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_ARCHIVE_ID not specified and is set to default value {0}.",
                    Integer.toString(sessionOptions.getArchiveId())
                );
            }
            // UserName has no default set here; without the option, whatever the new
            // IASessionOptions holds is used.
            if (storageOptions.containsKey("UserName")) {
                sessionOptions.setUserName(StorageConnector.readOptionUserName(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_USER_NAME value is ''{0}''.",
                    sessionOptions.getUserName()
                );
            }
            if (storageOptions.containsKey("ComputerName")) {
                sessionOptions.setComputerName(StorageConnector.readOptionComputerName(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_COMPUTER_NAME value is ''{0}''.",
                    sessionOptions.getComputerName()
                );
            } else {
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_COMPUTER_NAME is set to default value ''{0}''.",
                    sessionOptions.getComputerName()
                );
            }
            if (storageOptions.containsKey("ApplicationName")) {
                sessionOptions.setApplicationName(StorageConnector.readOptionApplicationName(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_APPLICATION_NAME value is ''{0}''.",
                    sessionOptions.getApplicationName()
                );
            } else {
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_APPLICATION_NAME is set to default value ''{0}''.",
                    sessionOptions.getApplicationName()
                );
            }
            if (storageOptions.containsKey("LocalAddress")) {
                sessionOptions.setLocalAddress(StorageConnector.readOptionLocalAddress(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_LOCAL_ADDRESS value is ''{0}''.",
                    sessionOptions.getLocalAddress().getHostAddress()
                );
            }
            // The certificate is logged by its subject principal only.
            if (storageOptions.containsKey("LocalCertificate")) {
                sessionOptions.setLocalCertificate(StorageConnector.readOptionLocalCertificate(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_LOCAL_CERTIFICATE value is ''{0}''.",
                    sessionOptions.getLocalCertificate().getSubjectX500Principal()
                );
            }
            // Key material, the auth key, the password and the Kerberos ticket are stored without
            // a log entry, unlike the options around them.
            if (storageOptions.containsKey("LocalCertificateKey")) {
                sessionOptions.setLocalCertificateKey(StorageConnector.readOptionLocalCertificateKey(storageOptions));
            }
            if (storageOptions.containsKey("AuthKey")) {
                sessionOptions.setAuthenticationData(StorageConnector.readOptionAuthKey(storageOptions));
            }
            if (storageOptions.containsKey("UserPassword")) {
                sessionOptions.setPassword(StorageConnector.readOptionUserPassword(storageOptions));
            }
            if (storageOptions.containsKey("KerberosKDC")) {
                sessionOptions.setKerberosKDC(StorageConnector.readOptionKerberosKDC(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_KERBEROS_KDC value is ''{0}''.",
                    sessionOptions.getKerberosKDC()
                );
            }
            if (storageOptions.containsKey("KerberosSPN")) {
                sessionOptions.setKerberosSPN(StorageConnector.readOptionKerberosSPN(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_KERBEROS_SPN value is ''{0}''.",
                    sessionOptions.getKerberosSPN()
                );
            }
            if (storageOptions.containsKey("KerberosRealm")) {
                sessionOptions.setKerberosRealm(StorageConnector.readOptionKerberosRealm(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_KERBEROS_REALM value is ''{0}''.",
                    sessionOptions.getKerberosRealm()
                );
            }
            if (storageOptions.containsKey("KerberosTicket")) {
                sessionOptions.setKerberosTicket(StorageConnector.readOptionKerberosTicket(storageOptions));
            }
            // Maps the connector's AuthType to the client's AuthenticationType and checks that the
            // credential it needs was supplied by the options read above. A failed check throws
            // IllegalArgumentException, which leaves getSessionPool before any session is opened.
            if (storageOptions.containsKey("AuthType")) {
                AuthType authType = StorageConnector.readOptionAuthType(storageOptions);
                switch (authType) {
                    case PRE_SHARED_KEY:
                        sessionOptions.setAuthenticationType(AuthenticationType.PRE_SHARED_KEY);
                        // PRE_SHARED_KEY needs non-empty authentication data, which only the
                        // AuthKey option sets in this method.
                        if (0 == sessionOptions.getAuthenticationData().length) {
                            throw new IllegalArgumentException(
                                "OPTION_AUTH_KEY value is required if "
                                + "OPTION_AUTH_TYPE is set to PRE_SHARED_KEY."
                            );
                        }
                        break;
                    case LOCAL_CREDENTIALS:
                        sessionOptions.setAuthenticationType(AuthenticationType.LOCAL_CREDENTIALS);
                        // LOCAL_CREDENTIALS also fixes the SRP group to GROUP2048; no option here
                        // changes it.
                        sessionOptions.setAuthenticationSrpGroup(AuthenticationSrpGroup.GROUP2048);
                        if (0 == sessionOptions.getPassword().length) {
                            throw new IllegalArgumentException(
                                "OPTION_USER_PASSWORD value is required if "
                                + "OPTION_AUTH_TYPE is set to LOCAL_CREDENTIALS."
                            );
                        }
                        break;
                    case LDAP_CREDENTIALS:
                        sessionOptions.setAuthenticationType(AuthenticationType.LDAP_CREDENTIALS);
                        // LDAP needs a password but, unlike LOCAL_CREDENTIALS, sets no SRP group.
                        if (0 == sessionOptions.getPassword().length) {
                            throw new IllegalArgumentException(
                                "OPTION_USER_PASSWORD value is required if "
                                + "OPTION_AUTH_TYPE is set to LDAP_CREDENTIALS."
                            );
                        }
                        break;
                    case KERBEROS5_SERVICE_TICKET:
                        sessionOptions.setAuthenticationType(AuthenticationType.KERBEROS5_SERVICE_TICKET);
                        // For Kerberos, the password and the ticket cannot both be set; either one
                        // alone, or neither, is accepted.
                        if (0 < sessionOptions.getPassword().length && 0 < sessionOptions.getKerberosTicket().length) {
                            throw new IllegalArgumentException(
                                "OPTION_USER_PASSWORD and OPTION_KERBEROS_TICKET value cannot both be set if "
                                + "OPTION_AUTH_TYPE is set to KERBEROS5_SERVICE_TICKET."
                            );
                        }
                        break;
                    // Any AuthType value not listed above is rejected.
                    default: throw new IllegalArgumentException("OPTION_AUTH_TYPE value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_AUTH_TYPE value is {0}.",
                    authType
                );
            } else {
                // Without AuthType, no authentication is requested and the crypto options below
                // are skipped entirely.
                sessionOptions.setAuthenticationType(AuthenticationType.NONE);
            }
            // The disposition list is optional and never fatal: a value that the reader or
            // toBackEndAuthenticationType cannot handle, or an empty list, is logged and ignored,
            // leaving the disposition unchanged.
            if (storageOptions.containsKey("AuthTypeDisposition")) {
                try {
                    List<AuthenticationType> value = new ArrayList<>();
                    for (AuthType authType :
                        StorageConnector.readOptionAuthTypeDisposition(storageOptions)
                    ) {
                        value.add(StorageConnector.toBackEndAuthenticationType(authType));
                    }
                    if (0 < value.size()) {
                        // toArray with an array of exactly the right size fills and returns that
                        // array in list order.
                        sessionOptions.setAuthenticationDisposition(value.toArray(new AuthenticationType[value.size()]));
                        mLog.logEntry(
                            Level.INFO,
                            getClass().getName(),
                            "getSessionPool",
                            "OPTION_AUTH_TYPE_DISPOSITION value is ''{0}''.",
                            value.toString()
                        );
                    } else {
                        mLog.logEntry(
                            Level.WARNING,
                            getClass().getName(),
                            "getSessionPool",
                            "OPTION_AUTH_TYPE_DISPOSITION value is empty and is ignored."
                        );
                    }
                } catch (Throwable ignore) {
                    mLog.logEntry(
                        Level.WARNING,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_TYPE_DISPOSITION value is invalid and is ignored."
                    );
                }
            }
            // Crypto settings apply only when some authentication type is set; each missing option
            // gets a default, namely KS256, AES, CBC and BS128 in turn.
            if (AuthenticationType.NONE != sessionOptions.getAuthenticationType()) {
                if (storageOptions.containsKey("AuthCryptoKeySize")) {
                    AuthCryptoKeySize authKeySize = StorageConnector.readOptionAuthCryptoKeySize(storageOptions);
                    // Only the 128, 192 and 256 bit key sizes are mapped, and anything else
                    // throws.
                    switch (authKeySize) {
                        case KS128: sessionOptions.setCryptographicKeySize(CryptographicKeySize.KS128); break;
                        case KS192: sessionOptions.setCryptographicKeySize(CryptographicKeySize.KS192); break;
                        case KS256: sessionOptions.setCryptographicKeySize(CryptographicKeySize.KS256); break;
                        default: throw new IllegalArgumentException(
                            "OPTION_AUTH_CRYPTO_KEYSIZE value is invalid."
                        );
                    }
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_KEYSIZE value is {0}.",
                        authKeySize
                    );
                } else {
                    sessionOptions.setCryptographicKeySize(CryptographicKeySize.KS256);
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_KEYSIZE is set to default value {0}.",
                        AuthCryptoKeySize.KS256
                    );
                }
                if (storageOptions.containsKey("AuthCryptoAlgorithm")) {
                    AuthCryptoAlgorithm authAlgorithm = StorageConnector.readOptionAuthCryptoAlgorithm(storageOptions);
                    // AES is the only algorithm accepted here.
                    switch (authAlgorithm) {
                        case AES: {
                            sessionOptions.setCryptographicAlgorithm(CryptographicAlgorithm.AES);
                            mLog.logEntry(
                                Level.INFO,
                                getClass().getName(),
                                "getSessionPool",
                                "OPTION_AUTH_CRYPTO_ALGORITHM value is {0}.",
                                authAlgorithm
                            );
                        } break;
                        default: throw new IllegalArgumentException(
                            "OPTION_AUTH_CRYPTO_ALGORITHM value is invalid."
                        );
                    }
                } else {
                    sessionOptions.setCryptographicAlgorithm(CryptographicAlgorithm.AES);
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_ALGORITHM is set to default value {0}.",
                        AuthCryptoAlgorithm.AES
                    );
                }
                if (storageOptions.containsKey("AuthCryptoCipherMode")) {
                    AuthCryptoCipherMode authCipherMode = StorageConnector.readOptionAuthCryptoCipherMode(storageOptions);
                    // CBC, CFB and ECB map one to one onto the client's cipher modes.
                    switch (authCipherMode) {
                        case CBC: sessionOptions.setCryptographicCipherMode(CryptographicCipherMode.CBC); break;
                        case CFB: sessionOptions.setCryptographicCipherMode(CryptographicCipherMode.CFB); break;
                        case ECB: sessionOptions.setCryptographicCipherMode(CryptographicCipherMode.ECB); break;
                        default: throw new IllegalArgumentException(
                            "OPTION_AUTH_CRYPTO_CIPHERMODE value is invalid."
                        );
                    }
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_CIPHERMODE value is {0}.",
                        authCipherMode
                    );
                } else {
                    sessionOptions.setCryptographicCipherMode(CryptographicCipherMode.CBC);
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_CIPHERMODE is set to default value {0}.",
                        AuthCryptoCipherMode.CBC
                    );
                }
                if (storageOptions.containsKey("AuthCryptoBlockSize")) {
                    AuthCryptoBlockSize authBlockSize = StorageConnector.readOptionAuthCryptoBlockSize(storageOptions);
                    // Only the 128 bit block size is accepted.
                    switch (authBlockSize) {
                        case BS128: {
                            sessionOptions.setCryptographicBlockSize(CryptographicBlockSize.BS128);
                            mLog.logEntry(
                                Level.INFO,
                                getClass().getName(),
                                "getSessionPool",
                                "OPTION_AUTH_CRYPTO_BLOCKSIZE value is {0}.",
                                authBlockSize
                            );
                        } break;
                        default: throw new IllegalArgumentException(
                            "OPTION_AUTH_CRYPTO_BLOCKSIZE value is invalid."
                        );
                    }
                } else {
                    sessionOptions.setCryptographicBlockSize(CryptographicBlockSize.BS128);
                    mLog.logEntry(
                        Level.INFO,
                        getClass().getName(),
                        "getSessionPool",
                        "OPTION_AUTH_CRYPTO_BLOCKSIZE is set to default value {0}.",
                        AuthCryptoBlockSize.BS128
                    );
                }
            }
            // The identifier options below are set only when present, so otherwise whatever the
            // new IASessionOptions holds applies; each one maps a connector enum to the client
            // enum of the same name and throws on an unlisted value.
            if (storageOptions.containsKey("ObjectIdType")) {
                ObjectIdType objIdType = StorageConnector.readOptionObjectIdType(storageOptions);
                switch (objIdType) {
                    case ID192: sessionOptions.setObjectIdType(IAObjectIdType.ID192); break;
                    case ID256: sessionOptions.setObjectIdType(IAObjectIdType.ID256); break;
                    default: throw new IllegalArgumentException("OPTION_OBJECT_IDTYPE value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_OBJECT_IDTYPE value is {0}.",
                    objIdType
                );
            }
            if (storageOptions.containsKey("ObjectIdEncoding")) {
                ObjectIdEncoding objIdEncoding = StorageConnector.readOptionObjectIdEncoding(storageOptions);
                switch (objIdEncoding) {
                    case BASE16: sessionOptions.setObjectIdEncoding(IAObjectIdEncoding.BASE16); break;
                    case BASE64: sessionOptions.setObjectIdEncoding(IAObjectIdEncoding.BASE64); break;
                    case BASE85: sessionOptions.setObjectIdEncoding(IAObjectIdEncoding.BASE85); break;
                    default: throw new IllegalArgumentException("OPTION_OBJECT_IDENCODING value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_OBJECT_IDENCODING value is {0}.",
                    objIdEncoding
                );
            }
            if (storageOptions.containsKey("ObjectIdKind")) {
                ObjectIdKind objIdKind = StorageConnector.readOptionObjectIdKind(storageOptions);
                switch (objIdKind) {
                    case UNKNOWN: sessionOptions.setObjectIdKind(IAObjectIdKind.UNKNOWN); break;
                    case INTERNAL: sessionOptions.setObjectIdKind(IAObjectIdKind.INTERNAL); break;
                    case EXTERNAL: sessionOptions.setObjectIdKind(IAObjectIdKind.EXTERNAL); break;
                    default: throw new IllegalArgumentException("OPTION_OBJECT_IDKIND value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_OBJECT_IDKIND value is {0}.",
                    objIdKind
                );
            }
            // EntityIdType and EntityIdEncoding share simple names with the client's enums, so the
            // client ones are written fully qualified.
            if (storageOptions.containsKey("EntityIdType")) {
                EntityIdType entityIdType = StorageConnector.readOptionEntityIdType(storageOptions);
                switch (entityIdType) {
                    case ID192: sessionOptions.setEntityIdType(com.renlador.imisarc.client.EntityIdType.ID192); break;
                    case ID256: sessionOptions.setEntityIdType(com.renlador.imisarc.client.EntityIdType.ID256); break;
                    default: throw new IllegalArgumentException("OPTION_ENTITY_IDTYPE value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_ENTITY_IDTYPE value is {0}.",
                    entityIdType
                );
            }
            if (storageOptions.containsKey("EntityIdEncoding")) {
                EntityIdEncoding entityIdEncoding = StorageConnector.readOptionEntityIdEncoding(storageOptions);
                switch (entityIdEncoding) {
                    case BASE16: sessionOptions.setEntityIdEncoding(com.renlador.imisarc.client.EntityIdEncoding.BASE16); break;
                    case BASE64: sessionOptions.setEntityIdEncoding(com.renlador.imisarc.client.EntityIdEncoding.BASE64); break;
                    case BASE85: sessionOptions.setEntityIdEncoding(com.renlador.imisarc.client.EntityIdEncoding.BASE85); break;
                    default: throw new IllegalArgumentException("OPTION_ENTITY_IDENCODING value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_ENTITY_IDENCODING value is {0}.",
                    entityIdEncoding
                );
            }
            // Content part identifiers map onto the client's FileValueId settings.
            if (storageOptions.containsKey("ContentPartIdType")) {
                ContentPartIdType contentPartIdType = StorageConnector.readOptionContentPartIdType(storageOptions);
                switch (contentPartIdType) {
                    case ID192: sessionOptions.setFileValueIdType(FileValueIdType.ID192); break;
                    case ID256: sessionOptions.setFileValueIdType(FileValueIdType.ID256); break;
                    default: throw new IllegalArgumentException("OPTION_CONTENT_PART_IDTYPE value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_CONTENT_PART_IDTYPE value is {0}.",
                    contentPartIdType
                );
            }
            if (storageOptions.containsKey("ContentPartIdEncoding")) {
                ContentPartIdEncoding contentPartIdEncoding = StorageConnector.readOptionContentPartIdEncoding(storageOptions);
                switch (contentPartIdEncoding) {
                    case BASE16: sessionOptions.setFileValueIdEncoding(FileValueIdEncoding.BASE16); break;
                    case BASE64: sessionOptions.setFileValueIdEncoding(FileValueIdEncoding.BASE64); break;
                    case BASE85: sessionOptions.setFileValueIdEncoding(FileValueIdEncoding.BASE85); break;
                    default: throw new IllegalArgumentException("OPTION_CONTENT_PART_IDENCODING value is invalid.");
                }
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_CONTENT_PART_IDENCODING value is {0}.",
                    contentPartIdEncoding
                );
            }
            // IPv4 and IPv6 outbound addresses are separate options, and both may be set.
            if (storageOptions.containsKey("OutboundAddress")) {
                sessionOptions.setOutboundAddress(StorageConnector.readOptionOutboundAddress(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_OUTBOUND_ADDRESS value is ''{0}''.",
                    sessionOptions.getOutboundAddress().getHostAddress()
                );
            }
            if (storageOptions.containsKey("OutboundAddressV6")) {
                sessionOptions.setOutboundAddressV6(StorageConnector.readOptionOutboundAddressV6(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_OUTBOUND_ADDRESS_V6 value is ''{0}''.",
                    sessionOptions.getOutboundAddressV6().getHostAddress()
                );
            }
            if (storageOptions.containsKey("ImpersonalizationUserName")) {
                sessionOptions.setImpersonalizationUserName(StorageConnector.readOptionImpersonalizationUserName(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_IMPERSONALIZATION_USER_NAME value is ''{0}''.",
                    sessionOptions.getImpersonalizationUserName()
                );
            }
            if (storageOptions.containsKey("MaxIOPayloadSize")) {
                sessionOptions.setMaxIOPayloadSize(StorageConnector.readOptionMaxIOPayloadSize(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_MAX_IO_PAYLOAD_SIZE value is ''{0}''.",
                    sessionOptions.getMaxIOPayloadSize()
                );
            }
            if (storageOptions.containsKey("DeferredCollectionFiltering")) {
                sessionOptions.setDeferredCollectionFiltering(StorageConnector.readOptionDeferredCollectionFiltering(storageOptions));
                mLog.logEntry(
                    Level.INFO,
                    getClass().getName(),
                    "getSessionPool",
                    "OPTION_DEFERRED_COLLECTION_FILTERING value is ''{0}''.",
                    sessionOptions.isDeferredCollectionFiltering()
                );
            }
            mLog.logEntry(Level.FINEST, getClass().getName(), "getSessionPool","Finished reading storage options.");
            mLog.logEntry(
                Level.FINEST,
                getClass().getName(),
                "getSessionPool",
                "Creating session using the specified host and storage/archive options..."
            );
            // A fresh session is opened to learn the authenticated context; afterwards it is
            // either added to the pool or closed.
            IACSession session = new IACSession(null);
            // The connecting listener is attached only for the duration of open and removed in
            // finally, whether open succeeds or fails.
            session.addConnectingListener(connectingListener);
            try {
                session.open(host, sessionOptions);
            } catch (IAClientException e) {
                // Client errors are wrapped in StorageConnectorException with the host as
                // argument.
                throw new StorageConnectorException("ERR_IASESSION_OPEN", e, host);
            } finally {
                session.removeConnectingListener(connectingListener);
            }
            session.addAuthenticatingListener(authenticatingListener);
            // Stays false unless authenticate returns and leaves a non-null context, so the
            // finally closes the session on any failure, whether thrown or silent.
            boolean authenticated = false;
            try {
                session.authenticate();
                authenticated = null != session.getContext();
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_AUTHENTICATE", e, host);
            } finally {
                session.removeAuthenticatingListener(authenticatingListener);
                if (!authenticated) {
                    try {
                        session.close();
                    } catch (Throwable ignore) {/* IGNORE */}
                }
            }
            // Reached when authenticate returned normally but produced no context; the session has
            // already been closed above.
            if (!authenticated) {
                throw new StorageConnectorException("ERR_IASESSION_AUTHENTICATE", host);
            }
            // Lookup, creation, adding the session, acquiring the pool and starting the thread all
            // happen under one hold of the map lock. A concurrent release or cleaner pass
            // therefore sees a new pool only after its reference has been counted.
            synchronized (mSessionPools) {
                if (!mSessionPools.containsKey(session.getContext())) {
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Creating a session pool for the specified context..."
                    );
                    // The new pool keeps the host, the options, the context, the limit, the
                    // persistence flag and both listeners; its map key is the context of the
                    // session that just authenticated.
                    result = new IASessionPool(
                        host,
                        sessionOptions,
                        session.getContext(),
                        maxCount,
                        persistent,
                        connectingListener,
                        authenticatingListener
                    );
                    mSessionPools.put(session.getContext(), result);
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Session pool for the specified context successfully created."
                    );
                } else {
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Retrieving existing session pool for the specified context..."
                    );
                    // Existing pool: the maxCount and persistent values computed above are not
                    // applied to it.
                    result = mSessionPools.get(session.getContext());
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Session pool for the specified context successfully retrieved."
                    );
                }
                // The pool is acquired and returned even when it rejects the session; only the
                // rejected session is closed, and errors from closing it are ignored.
                if (!result.addSession(session)) {
                    // The pool did not accept the session, so it is closed.
                    int sessionId = session.getId();
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Closing initial session {0}...",
                        sessionId
                    );
                    try {
                        session.close();
                    } catch (Throwable ignore) {/* IGNORE */}
                    mLog.logEntry(
                        Level.FINEST,
                        getClass().getName(),
                        "getSessionPool",
                        "Initial session {0} closed.",
                        sessionId
                    );
                }
                // Each successful call adds one reference, to be matched by one
                // releaseSessionPool; the returned count is used only for logging.
                int refCount = result.acquire();
                mLog.logEntry(
                    Level.FINEST,
                    getClass().getName(),
                    "getSessionPool",
                    "Session pool ''{0}'' acquired (refCnt={1}).",
                    new Object[]{result.getContext(), refCount}
                );
                // The cleaner is started lazily on the first acquisition, and started again here
                // after it ended through ThreadDeath or another failure, since those paths clear
                // the field.
                if (!mDisableThread && null == mSessionPoolManagerThread) {
                    mSessionPoolManagerThread = new SessionPoolManagerThread(this);
                }
            }
        } finally {
            mLog.exiting(getClass().getName(), "getSessionPool", result);
        }
        return result;
    }
    
    /**
     * Releases the session pool that was previously acquired by calling a
     * {@link #getSessionPool} method.
     * <br>
     * If the specified session pool is no longer used by any client and is
     * not persistent, removes the pool and closes all sessions that are
     * controlled by the pool.
     * 
     * @param sessionPool Instance of the session pool that was acquired by
     *        the caller and which needs to be released.
     */
    public void releaseSessionPool(IASessionPool sessionPool) {
        mLog.entering(getClass().getName(), "releaseSessionPool", sessionPool);
        try {
            // The reference drop and the map removal happen under the map lock; the sessions are
            // closed after the lock is released, so other pools stay available while this one
            // closes.
            boolean closeSessions = false;
            synchronized (mSessionPools) {
                // release returns the number of references left; at 0, no client holds the pool.
                int refCount = sessionPool.release();
                mLog.logEntry(
                    Level.FINEST,
                    getClass().getName(),
                    "releaseSessionPool",
                    "Session pool ''{0}'' released (refCnt={1}).",
                    new Object[]{sessionPool.getContext(), refCount}
                );
                // Persistent pools stay in the map with zero references, so a later getSessionPool
                // with the same context reuses them and the cleaner keeps visiting them.
                if (0 == refCount) {
                    // Only non-persistent pools are removed and closed.
                    closeSessions = !sessionPool.getPersistent();
                    if (closeSessions) {
                        mLog.logEntry(
                            Level.FINEST,
                            getClass().getName(),
                            "releaseSessionPool",
                            "Removing the session pool from the context session pool list..."
                        );
                        // The pool is found by identity rather than by its context key, and the
                        // loop breaks right after remove, so iteration never continues over the
                        // changed map.
                        for (Map.Entry<IASessionContext, IASessionPool> entry : mSessionPools.entrySet()) {
                            if (sessionPool == entry.getValue()) {
                                mSessionPools.remove(entry.getKey());
                                break;
                            }
                        }
                        mLog.logEntry(
                            Level.FINEST,
                            getClass().getName(),
                            "releaseSessionPool",
                            "Session pool successfully removed from the context session pool list."
                        );
                    }
                }
            }
            if (closeSessions) {
                // Close pool sessions when sessions pool is no longer used.
                mLog.logEntry(
                    Level.FINEST,
                    getClass().getName(),
                    "releaseSessionPool",
                    "Closing session pool sessions..."
                );
                // The pool is already out of the map, so no new client can acquire it while its
                // sessions are closed.
                sessionPool.closeSessions();
            }
        } finally {
            mLog.exiting(getClass().getName(), "releaseSessionPool");
        }
    }
}
