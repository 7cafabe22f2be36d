package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuditQuery;
import com.renlador.imisarc.client.AuthenticatingEvent;
import com.renlador.imisarc.client.ConnectingEvent;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IASession;
import com.renlador.imisarc.client.IASessionCapabilities;
import com.renlador.imisarc.client.IASessionContext;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.imisarc.client.ReportType;
import com.renlador.storageconnector.ArchiveCapabilities;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.AuthType;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IASessionPool;
import com.renlador.storageconnector.IASessionPoolManager;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {

    // Forwards the back end's connecting event to this archive's listeners and copies their answers back.
    public void connecting(ConnectingEvent e) {
        // An event the back end already cancelled is not forwarded. The listeners' cancel flag is
        // copied back only when they cancel; otherwise only the fields of the current stage are
        // copied back.
        if (!e.cancel()) {
            com.renlador.storageconnector.ConnectingEvent args = new com.renlador.storageconnector.ConnectingEvent(this, e);
            onConnecting(args);
            if (!args.cancel()) {
                switch (args.getStage()) {
                    case SESSION_INITIALIZATION:
                        // For this stage the password, trust anchors and SSL protocols always take
                        // the listeners' values, whether or not a listener set them.
                        e.getPasswordCallback().setPassword(args.getPasswordCallback().getPassword());
                        e.setTrustAnchors(args.getTrustAnchors());
                        e.setSslProtocols(args.getSslProtocols());
                        break;
                    case REMOTE_CERTIFICATE_VALIDATION:
                        e.setRemoteCertificateAccepted(args.isRemoteCertificateAccepted());
                        break;
                    case LOCAL_CERTIFICATE_SELECTION:
                        e.setLocalCertificate(args.getLocalCertificate());
                        e.setLocalCertificateKey(args.getLocalCertificateKey());
                        break;
                    default:
                        break;
                }
            } else {
                e.setCancel(args.cancel());
            }
        }
    }

    // Forwards the back end's authenticating event to this archive's listeners and copies the options back.
    public void authenticating(AuthenticatingEvent e) {
        // The back-end options are translated into a plain map that the listeners may change. The
        // map is translated back only when no listener cancelled, so a cancelled event leaves e's
        // options as they were.
        if (!e.cancel()) {
            AuthType type = StorageConnector.fromBackEndAuthenticationType(e.getType());
            Map<String, Object> options = new HashMap<String, Object>();
            StorageConnector.fromBackEndAuthenticationOptions(e.getOptions(), options);
            com.renlador.storageconnector.AuthenticatingEvent event
                    = new com.renlador.storageconnector.AuthenticatingEvent(this, type, options);
            onAuthenticating(event);
            if (!event.cancel()) {
                StorageConnector.toBackEndAuthenticationOptions(options, e.getOptions());
            } else {
                e.setCancel(event.cancel());
            }
        }
    }

    /**
     * These are the same Calendar instances IASession holds, not copies.
     */
    public static final Calendar MAX_DATETIME = IASession.MAX_DATETIME;
    public static final Calendar MIN_DATETIME = IASession.MIN_DATETIME;

    private static final long SERVICE_VERSION_9_x = 590L;
    private static final long SERVICE_VERSION_9_7_x = 670L;
    private static final long SERVICE_VERSION_9_8_x = 685L;
    private static final long SERVICE_VERSION_9_9_1810_690 = 690L;
    private static final long SERVICE_VERSION_9_10_1903_695 = 695L;

    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    private static final IASessionPoolManager mIASessionPoolManager = IASessionPoolManager.getInstance();

    private final Object mGuard = new Object();
    private String mUser;
    private final String mHost;
    private Map mOptions;
    private IASessionPool mSessionPool = null;
    private int mEntityCollectionPageSize = 64;
    private int mEntityCollectionPageCount = 8;
    private ThreadLocal<ArchiveAuditLog> mSessionTLSSlot;
    private List<com.renlador.storageconnector.IConnectingListener> mConnectingListeners;
    private List<com.renlador.storageconnector.IAuthenticatingListener> mAuthenticatingListeners;
    private ThreadLocal<byte[]> mMoveLog = null;
    private ThreadLocal<byte[]> mStatusLog = null;
    private ThreadLocal<byte[]> mSecurityClassLog = null;
    /**
     * Holds -1 until checkVersion has read the service version.
     */
    private long mServiceVersion = -1L;

    public Archive(@NotNull String host, @Nullable Map options) throws StorageConnectorException {

        // Checked before addObjectRef, so a null host throws without registering the archive with
        // StorageConnector.
        if (null == host) {
            throw new NullPointerException("host is a null reference.");
        }

        StorageConnector.getInstance().addObjectRef(this);

        this.mHost = host;
        // The options are copied, so later changes to the caller's map have no effect here. A null
        // map becomes an empty one.
        this.mOptions = null == options ? new HashMap() : new HashMap(options);
        Object value = this.mOptions.get("UserName");
        // A missing or non-String UserName gives "". getUser returns this value when no session
        // context is available.
        this.mUser = !(value instanceof String) ? "" : (String) value;
        // The page size (default 64) and page count (default 8) change only when their key is
        // present. The values are read and checked by StorageConnector.
        if (this.mOptions.containsKey("EntityCollectionPageSize")) {
            this.mEntityCollectionPageSize
                    = StorageConnector.readOptionEntityCollectionPageSize(this.mOptions);
            mLog.logEntry(Level.INFO, this.getClass().getName(),
                    "Archive", "OPTION_ENTITYCOLLECTION_PAGESIZE value is {0}.",
                    Integer.toString(this.mEntityCollectionPageSize));
        }
        if (this.mOptions.containsKey("EntityCollectionPageCount")) {
            this.mEntityCollectionPageCount
                    = StorageConnector.readOptionEntityCollectionPageCount(this.mOptions);
            mLog.logEntry(Level.INFO, this.getClass().getName(),
                    "Archive", "OPTION_ENTITYCOLLECTION_PAGECOUNT value is {0}.",
                    Integer.toString(this.mEntityCollectionPageCount));
        }
        // isClosed reports the archive as closed exactly when this slot is null. Setting it here
        // makes a new archive open.
        this.mSessionTLSSlot = new ThreadLocal<ArchiveAuditLog>();
        this.mConnectingListeners = new ArrayList<com.renlador.storageconnector.IConnectingListener>();
        this.mAuthenticatingListeners = new ArrayList<com.renlador.storageconnector.IAuthenticatingListener>();
        // Done last, once every field is set, so the registered archive is fully built.
        SharedData.getInstance().set(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // The finalizer closes an archive that is still open and ignores any failure, so an
        // exception from close() never escapes garbage collection and super.finalize() always
        // runs.
        if (!isClosed()) {
            try {
                close();
            } catch (Throwable ignored) {
            }
        }
        super.finalize();
    }

    @NotNull
    static Map<String, Object> fromBackEndProperties(@NotNull IReadOnlyMap<String, Object> properties) {
        Map<String, Object> result = new HashMap<String, Object>();
        Object value = properties.get("AuditLogRequired");
        if (null != value) {
            result.put("AuditLogRequired", value);
        }
        value = properties.get("AuditLogSupported");
        if (null != value) {
            result.put("AuditLogSupported", value);
        }
        value = properties.get("Capabilities");
        if (null != value) {
            value = fromBackEndCapabilities((Set<IASessionCapabilities>) value);
            result.put("Capabilities", value);
        }
        value = properties.get("ClassHierarchyDelimiter");
        if (null != value) {
            result.put("ClassHierarchyDelimiter", value);
        }
        value = properties.get("DocumentHierarchyDelimiter");
        if (null != value) {
            result.put("DocumentHierarchyDelimiter", value);
        }
        value = properties.get("FolderHierarchyDelimiter");
        if (null != value) {
            result.put("FolderHierarchyDelimiter", value);
        }
        value = properties.get("RootEffectiveRights");
        if (null != value) {
            value = new EntityRights(null, (ReadOnlyACLEntry) value, null);
            result.put("RootEffectiveRights", value);
        }
        value = properties.get("ServiceName");
        if (null != value) {
            result.put("ServiceName", value);
        }
        value = properties.get("ServiceVersion");
        if (null != value) {
            result.put("ServiceVersion", value);
        }
        value = properties.get("TrafficEncrypted");
        if (null != value) {
            result.put("TrafficEncrypted", value);
        }
        value = properties.get("AuthenticatedUserAccount");
        if (null != value) {
            result.put("AuthenticatedUserAccount", value);
        }
        return result;
    }

    @NotNull
    static Set<ArchiveCapabilities> fromBackEndCapabilities(@NotNull Set<IASessionCapabilities> capabilities) {
        // Back-end capabilities with no mapping here are dropped. An empty input gives an empty
        // set.
        Set<ArchiveCapabilities> result = EnumSet.noneOf(ArchiveCapabilities.class);
        if (capabilities.contains(IASessionCapabilities.AUDIT_QUERY)) {
            result.add(ArchiveCapabilities.AUDIT_QUERY);
        }
        if (capabilities.contains(IASessionCapabilities.IMPORT_EXPORT)) {
            result.add(ArchiveCapabilities.IMPORT_EXPORT);
        }
        if (capabilities.contains(IASessionCapabilities.CONTENT_MANAGEMENT)) {
            result.add(ArchiveCapabilities.CONTENT_MANAGEMENT);
        }
        if (capabilities.contains(IASessionCapabilities.REPORTS)) {
            result.add(ArchiveCapabilities.REPORTS);
        }
        if (capabilities.contains(IASessionCapabilities.DRAFT_MANAGEMENT)) {
            result.add(ArchiveCapabilities.DRAFT_MANAGEMENT);
        }
        return result;
    }

    static ReportType toBackEndReportType(com.renlador.storageconnector.entitymodel.ReportType type) {
        // The review report types fall back to the matching entity types. A null type throws
        // NullPointerException from the switch.
        switch (type) {
            case ENTITY_SAVE:
            case REVIEW_SAVE:
                return ReportType.ENTITY_COMMIT;
            case ENTITY_MOVE:
                return ReportType.ENTITY_MOVE;
            case ENTITY_STATUS:
            case REVIEW_STATUS:
                return ReportType.ENTITY_STATUS;
            case ENTITY_SECURITY_CLASS:
                return ReportType.ENTITY_SECURITY_CLASS;
            default:
                throw new IllegalArgumentException("Invalid report type.");
        }
    }

    private static AuditQuery.QueryParamsType toBackEndQueryParamsType(
            com.renlador.storageconnector.AuditQuery.QueryParamsType type) {
        switch (type) {
            case LIST:
                return AuditQuery.QueryParamsType.LIST;
            case RANGE:
                return AuditQuery.QueryParamsType.RANGE;
            default:
                throw new IllegalArgumentException("Invalid audit query parameters type.");
        }
    }

    private static AuditQuery.SessionParamsScope toBackEndSessionParamsScope(
            com.renlador.storageconnector.AuditQuery.SessionParamsScope scope) {
        switch (scope) {
            case ADDRESSES:
                return AuditQuery.SessionParamsScope.ADDRESSES;
            case USER_NAMES:
                return AuditQuery.SessionParamsScope.USER_NAMES;
            case COMPUTER_NAMES:
                return AuditQuery.SessionParamsScope.COMPUTER_NAMES;
            default:
                throw new IllegalArgumentException("Invalid audit query session parameters scope.");
        }
    }

    private static AuditQuery.ObjectParamsScope toBackEndObjectParamsScope(
            com.renlador.storageconnector.AuditQuery.ObjectParamsScope scope) {
        switch (scope) {
            case OBJECT_IDS:
                return AuditQuery.ObjectParamsScope.OBJECT_IDS;
            case EVENT_IDS:
                return AuditQuery.ObjectParamsScope.EVENT_IDS;
            default:
                throw new IllegalArgumentException("Invalid audit query object parameters scope.");
        }
    }

    private static AuditQuery.ResultSortOrder toBackEndResultSortOrder(
            com.renlador.storageconnector.AuditQuery.ResultSortOrder sort) {
        switch (sort) {
            case SESSION_TIMESTAMP_OBJECT:
                return AuditQuery.ResultSortOrder.SESSION_TIMESTAMP_OBJECT;
            case SESSION_OBJECT_TIMESTAMP:
                return AuditQuery.ResultSortOrder.SESSION_OBJECT_TIMESTAMP;
            case TIMESTAMP_SESSION_OBJECT:
                return AuditQuery.ResultSortOrder.TIMESTAMP_SESSION_OBJECT;
            case TIMESTAMP_OBJECT_SESSION:
                return AuditQuery.ResultSortOrder.TIMESTAMP_OBJECT_SESSION;
            case OBJECT_SESSION_TIMESTAMP:
                return AuditQuery.ResultSortOrder.OBJECT_SESSION_TIMESTAMP;
            case OBJECT_TIMESTAMP_SESSION:
                return AuditQuery.ResultSortOrder.OBJECT_TIMESTAMP_SESSION;
            default:
                throw new IllegalArgumentException("Invalid audit query result sort order.");
        }
    }

    @NotNull
    private static Set<AuditQuery.ResultFilter> toBackEndResultFilter(
            @NotNull Set<com.renlador.storageconnector.AuditQuery.ResultFilter> filter) {
        Set<AuditQuery.ResultFilter> result = EnumSet.noneOf(AuditQuery.ResultFilter.class);
        if (filter.contains(com.renlador.storageconnector.AuditQuery.ResultFilter.CLASSES)) {
            result.add(AuditQuery.ResultFilter.CLASSES);
        }
        if (filter.contains(com.renlador.storageconnector.AuditQuery.ResultFilter.FOLDERS)) {
            result.add(AuditQuery.ResultFilter.FOLDERS);
        }
        if (filter.contains(com.renlador.storageconnector.AuditQuery.ResultFilter.DOCUMENTS)) {
            result.add(AuditQuery.ResultFilter.DOCUMENTS);
        }
        return result;
    }

    /**
     * Returns the first stub whose id of the given kind equals id. A null or empty list gives
     * null, and an unlisted idKind never matches.
     */
    @Nullable
    private static com.renlador.imisarc.client.EntityStub findEntityStub(
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> list, EntityIdKind idKind, String id) {
        if (null == list || list.isEmpty()) {
            return null;
        }
        for (com.renlador.imisarc.client.EntityStub entityStub : list) {
            switch (idKind) {
                case INTERNAL:
                    if (entityStub.getId().equals(id)) {
                        return entityStub;
                    }
                    break;
                case CLASSIFICATION_CODE:
                    if (entityStub.getClassificationCode().equals(id)) {
                        return entityStub;
                    }
                    break;
                case EXTERNAL:
                    // The external kind matches any one value of the multi-valued sys:ExternalIds
                    // property. A stub without that property is skipped.
                    com.renlador.imisarc.client.ReadOnlyProperty property
                            = (com.renlador.imisarc.client.ReadOnlyProperty) entityStub.getProperties().get("sys:ExternalIds");
                    if (null != property && 0 < property.valueCount()) {
                        for (String externalId : property.getValues(String.class)) {
                            if (externalId.equals(id)) {
                                return entityStub;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    @NotNull
    static AuditQuery toBackEndAuditQuery(@NotNull com.renlador.storageconnector.AuditQuery parameters) {
        // Any enum value with no back-end mapping throws IllegalArgumentException. The list values
        // are added to the back-end query's own collections.
        AuditQuery auditQuery = new AuditQuery();
        auditQuery.setSessionQueryType(toBackEndQueryParamsType(parameters.getSessionQueryType()));
        auditQuery.setSessionScope(toBackEndSessionParamsScope(parameters.getSessionScope()));
        auditQuery.getAddresses().addAll(parameters.getAddresses());
        auditQuery.setAddressFrom(parameters.getAddressFrom());
        auditQuery.setAddressTo(parameters.getAddressTo());
        auditQuery.getUserNames().addAll(parameters.getUserNames());
        auditQuery.setUserNameFrom(parameters.getUserNameFrom());
        auditQuery.setUserNameTo(parameters.getUserNameTo());
        auditQuery.getComputerNames().addAll(parameters.getComputerNames());
        auditQuery.setComputerNameFrom(parameters.getComputerNameFrom());
        auditQuery.setComputerNameTo(parameters.getComputerNameTo());
        auditQuery.setObjectScope(toBackEndObjectParamsScope(parameters.getObjectScope()));
        auditQuery.getObjectIds().addAll(parameters.getObjectIds());
        auditQuery.setEventIdQueryType(toBackEndQueryParamsType(parameters.getEventIdQueryType()));
        auditQuery.getEventIds().addAll(parameters.getEventIds());
        auditQuery.setEventIdFrom(parameters.getEventIdFrom());
        auditQuery.setEventIdTo(parameters.getEventIdTo());
        auditQuery.setDateFrom(parameters.getDateFrom());
        auditQuery.setDateTo(parameters.getDateTo());
        auditQuery.setSortOrder(toBackEndResultSortOrder(parameters.getSortOrder()));
        auditQuery.getFilter().addAll(toBackEndResultFilter(parameters.getFilter()));
        auditQuery.setRecursive(parameters.isRecursive());
        return auditQuery;
    }

    /**
     * A null session does nothing. The archive's audit log is copied only when it has a message.
     */
    void setAuditLogToSession(IACSession session) {
        if (null == session) {
            return;
        }
        AuditLog auditLog = this.getAuditLog();
        if (null != auditLog.getMessage()) {
            com.renlador.imisarc.client.AuditLog sessionAuditLog = session.getAuditLog();
            sessionAuditLog.setMessage(auditLog.getMessage());
            // An empty argument list is passed to the session as null.
            sessionAuditLog.setArguments(0 == auditLog.getArguments().size() ? null : auditLog.getArguments());
        }
    }

    /**
     * Reads the back end's service version once and caches it. Returns it when it is at least
     * minVersion and throws ERR_ARCHIVE_INVSVC otherwise.
     */
    private long checkVersion(long minVersion) throws StorageConnectorException {
        synchronized (mGuard) {
            // -1 means not read yet. If the property read fails or gives no Long, the value stays
            // -1: this call throws for any minVersion of 0 or more, and the next call tries again.
            if (0L > this.mServiceVersion) {
                Object obj = null;
                try {
                    obj = this.getProperties().get("ServiceVersion");
                } catch (Exception ignored) {
                }
                if (null != obj && obj instanceof Long) {
                    this.mServiceVersion = (Long) obj;
                }
            }
            if (minVersion > this.mServiceVersion) {
                throw new StorageConnectorException("ERR_ARCHIVE_INVSVC", Long.valueOf(this.mServiceVersion));
            }
            return this.mServiceVersion;
        }
    }

    /**
     * The listener lists are guarded by this object's monitor. Session pool and version state use
     * mGuard instead.
     */
    public synchronized void addConnectingListener(com.renlador.storageconnector.IConnectingListener listener) {
        if (null != this.mConnectingListeners) {
            this.mConnectingListeners.add(listener);
        }
    }

    public synchronized void removeConnectingListener(com.renlador.storageconnector.IConnectingListener listener) {
        if (null != this.mConnectingListeners) {
            this.mConnectingListeners.remove(listener);
        }
    }

    /**
     * Listeners run in registration order while the monitor is held. Adding or removing a listener
     * from inside a callback changes the list being iterated and throws
     * ConcurrentModificationException.
     */
    synchronized void onConnecting(com.renlador.storageconnector.ConnectingEvent e) {
        if (null != this.mConnectingListeners) {
            for (com.renlador.storageconnector.IConnectingListener listener : this.mConnectingListeners) {
                listener.connecting(e);
            }
        }
    }

    public synchronized void addAuthenticatingListener(com.renlador.storageconnector.IAuthenticatingListener listener) {
        if (null != this.mAuthenticatingListeners) {
            this.mAuthenticatingListeners.add(listener);
        }
    }

    public synchronized void removeAuthenticatingListener(com.renlador.storageconnector.IAuthenticatingListener listener) {
        if (null != this.mAuthenticatingListeners) {
            this.mAuthenticatingListeners.remove(listener);
        }
    }

    synchronized void onAuthenticating(com.renlador.storageconnector.AuthenticatingEvent e) {
        if (null != this.mAuthenticatingListeners) {
            for (com.renlador.storageconnector.IAuthenticatingListener listener : this.mAuthenticatingListeners) {
                listener.authenticating(e);
            }
        }
    }

    /**
     * The pool is created on first use under mGuard and then reused. This archive serves as both
     * the connecting and the authenticating listener for it.
     */
    @NotNull
    IASessionPool getSessionPool()
            throws LoginException, StorageConnectorException, IOException {
        synchronized (mGuard) {
            if (null == this.mSessionPool) {
                this.mSessionPool = mIASessionPoolManager.getSessionPool(
                        this.mHost, this.mOptions, this, this);
            }
            return this.mSessionPool;
        }
    }

    @Override
    public boolean isClosed() {
        synchronized (mGuard) {
            return null == this.mSessionTLSSlot;
        }
    }

    @Override
    @NotNull
    public String getHost() {
        return this.mHost;
    }

    @Override
    public String getUser() {
        // Any failure, including a failure to get the pool or a session, falls back to the
        // configured user name. The borrowed session is always released.
        try {
            IACSession session = this.getSessionPool().getSession();
            try {
                IASessionContext context = session.getContext();
                return null == context ? this.mUser : context.getEffectiveUserName();
            } finally {
                this.getSessionPool().releaseSession(session);
            }
        } catch (Throwable e) {
        }
        return this.mUser;
    }

    @Override
    @NotNull
    public IReadOnlyMap<String, Object> getProperties()
            throws LoginException, StorageConnectorException, IOException {
        // The session goes back to the pool on every path. Client errors are rethrown as
        // ERR_IASESSION_PROPERTIES with the host.
        IACSession session = this.getSessionPool().getSession();
        try {
            return new ReadOnlyTreeMap(fromBackEndProperties(session.getProperties()));
        } catch (IAClientException e) {
            throw new StorageConnectorException("ERR_IASESSION_PROPERTIES", e, this.mHost);
        } finally {
            this.getSessionPool().releaseSession(session);
        }
    }

    @Override
    @NotNull
    public IDirectory getDirectory() throws StorageConnectorException {
        // The archive is its own directory.
        return this;
    }

}
