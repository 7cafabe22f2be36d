package com.renlador.storageconnector.services;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.ArchiveType;
import com.renlador.storageconnector.ConnectingEvent;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.IConnectingListener;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Discovery class.
 *
 */
public class Discovery {

    /**
     * Archive descriptor class.
     *
     */
    private static class ArchiveDescriptor implements IArchiveDescriptor {

        private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

        private String mId;
        private String mName;
        private String mDescription;
        private String mHost;

        /**
         * The numeric archive id is stored as decimal text; open() parses it back, e.g. 42 becomes
         * "42" and then Integer 42.
         */
        ArchiveDescriptor(@NotNull String host, @NotNull com.renlador.imisarc.client.ArchiveDescriptor data) {
            mHost = host;
            mId = Integer.toString(data.getId());
            mName = data.getName();
            mDescription = data.getDescription();
        }

        /**
         * Gets the identifier.
         *
         * @return A string that identifies the archive.
         */
        @NotNull
        public String getId() {
            return mId;
        }

        /**
         * Gets the type.
         *
         * @return Type of the archive.
         */
        public ArchiveType getType() {
            return ArchiveType.IMIS_ARCHIVE;
        }

        /**
         * Gets the archive name.
         *
         * @return Name of the archive or null if no name is set.
         */
        public String getName() {
            return mName;
        }

        /**
         * Gets the archive description.
         *
         * @return Description of the archive or null if no description is set.
         */
        public String getDescription() {
            return mDescription;
        }

        /**
         * Gets the host.
         *
         * @return Host of the archive.
         */
        @NotNull
        public String getHost() {
            return mHost;
        }

        /**
         * Opens the archive.
         *
         * <p>
         * By default, this method behaves the same as {@link StorageConnector#openArchive}.
         *
         * <p>
         * <ul>
         * <li><b>REQUIRED</b> [IMISArchive] <b>ArchiveId</b> (Integer): Identifier of an archive.</li>
         * </ul>
         *
         * @param options
         * A map of options or null if options are used with default values.
         * @return Archive instance.
         * @throws StorageConnectorException
         * @see StorageConnector#openArchive
         */
        public IArchive open(@Nullable Map options)
                throws StorageConnectorException {
            IArchive result = null;
            mLog.entering(this.getClass().getName(), "open",
                    null == options ? "null" : StorageConnector.optionsToString(options));
            try {
                mLog.logEntry(Level.INFO, this.getClass().getName(), "open", "INF_ARCHIVEDESCRIPTOR_OPENBEGIN", mHost);
                // A caller's non-null map is changed in place: "ArchiveId" is written into it,
                // replacing any value already there.
                if (null == options) {
                    options = new TreeMap();
                }
                options.put("ArchiveId", Integer.parseInt(mId));
                result = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, mHost, options);
                mLog.logEntry(Level.INFO, this.getClass().getName(), "open", "INF_ARCHIVEDESCRIPTOR_OPENEND", mHost);
            } finally {
                // Logged in finally, so a failed open is also logged, with a null result.
                mLog.exiting(this.getClass().getName(), "open", result);
            }
            return result;
        }
    };

    /**
     * Connecting listener class.
     *
     */
    static class ConnectingListener implements com.renlador.imisarc.client.IConnectingListener {

        private final Object mSource;

        public ConnectingListener(Object source) {
            mSource = source;
        }

        @Override
        public void connecting(com.renlador.imisarc.client.ConnectingEvent e) {
            // An event that is already cancelled is left as is and not shown to the listeners.
            if (!e.cancel()) {
                ConnectingEvent args = new ConnectingEvent(this, e);
                // Dispatches to every listener registered with Discovery, whichever session raised
                // the event.
                Discovery.onConnecting(args);
                if (!args.cancel()) {

                    // Answers are copied back only for these three stages; any other stage leaves
                    // e unchanged.
                    switch(args.getStage()) {
                        case SESSION_INITIALIZATION:
                            // Password
                            e.getPasswordCallback().setPassword(args.getPasswordCallback().getPassword());
                            // Trusted anchors.
                            e.setTrustAnchors(args.getTrustAnchors());
                            // SSL protocols.
                            e.setSslProtocols(args.getSslProtocols());
                            break;
                        case REMOTE_CERTIFICATE_VALIDATION:
                            e.setRemoteCertificateAccepted(args.isRemoteCertificateAccepted());
                            break;
                        case LOCAL_CERTIFICATE_SELECTION:
                            e.setLocalCertificate(args.getLocalCertificate());
                            e.setLocalCertificateKey(args.getLocalCertificateKey());
                            break;
                    }
                } else {
                    // args.cancel() is true on this branch, so the client event is always
                    // cancelled here.
                    e.setCancel(args.cancel());
                }
            }
        }
    };

    private static final Logger mLog = StorageConnectorLogger.getInstance();
    private static final Object mConnectingListenersGuard = new Object();
    private static List<IConnectingListener> mConnectingListeners = new ArrayList<IConnectingListener>();
    /**
     * One shared instance with a null source serves every findArchives call.
     */
    private static ConnectingListener mConnectingListener = new ConnectingListener(null);

    /**
     * Adds a connecting listener.
     *
     * @param listener
     *          A connecting listener.
     */
    public static void addConnectingListener(IConnectingListener listener) {
        synchronized(mConnectingListenersGuard) {
            // Duplicates are allowed: a listener added twice is called twice, and each remove
            // drops one occurrence.
            mConnectingListeners.add(listener);
        }
    }

    /**
     * Removes a connecting listener.
     *
     * @param listener
     *          A connecting listener.
     */
    public static void removeConnectingListener(IConnectingListener listener) {
        synchronized(mConnectingListenersGuard) {
            mConnectingListeners.remove(listener);
        }
    }

    /**
     * Performs the action associated with the connecting event.
     *
     * @param e
     *          A connecting event arguments.
     */
    static void onConnecting(ConnectingEvent e) {
        // Listeners run while the guard is held. A listener that adds or removes listeners from
        // connecting() changes the list during this loop and causes
        // ConcurrentModificationException. Other threads block on add and remove until dispatch
        // ends.
        synchronized(mConnectingListenersGuard) {
            for(IConnectingListener listener : mConnectingListeners) {
                listener.connecting(e);
            }
        }
    }

    /**
     * Discovers archives.
     *
     * <p>
     * <ul>
     * <li><b>DiscoveryArchiveTypes</b> (Set&lt;ArchiveType&gt;): List of archive types to be discovered.<br></li>
     * <li><b>REQUIRED</b> [IMISArchive] <b>DiscoveryHint</b> (String): Host of storage.</li>
     * </ul>
     *
     * @param options
     * A map of options or null if options are used with default values.
     * @return A collection of archive descriptors.
     * @throws StorageConnectorException
     * @throws IOException
     */
    @NotNull
    public static Collection<IArchiveDescriptor> findArchives(@Nullable Map options)
            throws StorageConnectorException, IOException {
        Collection<IArchiveDescriptor> result = new ArrayList<IArchiveDescriptor>();
        mLog.entering(Discovery.class.getName(), "findArchives", StorageConnector.optionsToString(options));
        try {
            mLog.logEntry(Level.INFO, Discovery.class.getName(), "findArchives", "INF_DISCOVERY_FINDARCHIVESBEGIN");

            // With no options or no "DiscoveryArchiveTypes", only IMIS_ARCHIVE is searched.
            Set<ArchiveType> archiveTypes = EnumSet.of(ArchiveType.IMIS_ARCHIVE);
            String hint = null;
            if (null != options) {
                if (options.containsKey("DiscoveryArchiveTypes")) {
                    archiveTypes = StorageConnector.readOptionDiscoveryArchiveTypes(options);
                    mLog.logEntry(Level.INFO, Discovery.class.getName(), "findArchives",
                            "OPTION_DISCOVERY_ARCHIVETYPES value is {0}.", archiveTypes);
                }
                // A type set without IMIS_ARCHIVE is rejected. Extra types are accepted, but only
                // IMIS archives are discovered.
                if (!archiveTypes.contains(ArchiveType.IMIS_ARCHIVE)) {
                    throw new StorageConnectorException("ERR_DISCOVERY_UNSUPPORTEDTYPES");
                }
                if (options.containsKey("DiscoveryHint")) {
                    hint = StorageConnector.readOptionDiscoveryHint(options);
                    mLog.logEntry(Level.INFO, Discovery.class.getName(), "findArchives",
                            "OPTION_DISCOVERY_HINT value is {0}.", hint);
                }
            }

            // A hint is required. Null options therefore always end here with
            // ERR_DISCOVERY_NOHINT.
            if ((null == hint) || (0 == hint.length())) {
                throw new StorageConnectorException("ERR_DISCOVERY_NOHINT");
            }
            IReadOnlyMap<Integer, com.renlador.imisarc.client.ArchiveDescriptor> archives;
            IACSession session = new IACSession();
            try {
                // The listener is attached only for open(). It is removed in finally, so the
                // shared instance is detached even when open fails.
                session.addConnectingListener(mConnectingListener);
                try {
                    session.open(hint);
                } catch(IAClientException e) {
                    throw new StorageConnectorException("ERR_IASESSION_OPEN", e, hint);
                } finally {
                    session.removeConnectingListener(mConnectingListener);
                }
                try {
                    archives = session.getArchives();
                } catch(IAClientException e) {
                    throw new StorageConnectorException("ERR_IASESSION_GETARCHIVES", e, hint);
                }
                for(com.renlador.imisarc.client.ArchiveDescriptor archive : archives.values()) {
                    // Every descriptor takes the hint as its host, so open() connects to the same
                    // address used for discovery.
                    result.add(new ArchiveDescriptor(hint, archive));
                }
            } finally {
                // Close failures are swallowed so they neither mask an exception from open or
                // getArchives nor discard a result that was already built.
                try {
                    session.close();
                } catch(Throwable e) {
                }
            }

            mLog.logEntry(Level.INFO, Discovery.class.getName(), "findArchives", "INF_DISCOVERY_FINDARCHIVESEND");
        } finally {
            // Logged in finally. On failure the logged result is the empty or partly filled list.
            mLog.exiting(Discovery.class.getName(), "findArchives", result);
        }
        return result;
    }
};
