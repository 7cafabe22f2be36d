/*
 * Turns connector-level archive requests for one server host into back-end session calls and wraps
 * the native answers in connector objects such as entities, stubs, collections, reviews and
 * directory members. Each server call borrows a session from a pool that getSessionPool creates on
 * first use and close hands back to the pool manager. checkVersion reads the server's service
 * version once and caches it under mGuard. Write calls copy the calling thread's audit log into
 * the session and clear it afterwards. Move, status and security-class changes keep the server's
 * report bytes per thread for getReport. Templates, policies, holds and directory members come
 * from SharedData by host.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuditQuery;
import com.renlador.imisarc.client.AuthenticatingEvent;
import com.renlador.imisarc.client.AuthenticationType;
import com.renlador.imisarc.client.ConnectingEvent;
import com.renlador.imisarc.client.EntityAccess;
import com.renlador.imisarc.client.EntityCheckInFlags;
import com.renlador.imisarc.client.EntityType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAObjectIdEncoding;
import com.renlador.imisarc.client.IAObjectIdType;
import com.renlador.imisarc.client.IAObjectOptions;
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
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.LogType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IIcon;
import com.renlador.storageconnector.services.IUserProfile;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Archive for one host, mHost. The get methods answer from SharedData by host. The read methods
 * fetch from the server through a pooled session and wrap the native objects.
 * <p>
 * The public operations follow one pattern: check the archive is not closed, check the service
 * version, borrow a pooled session, release it in finally, and log and rethrow any failure.
 * <p>
 * Each public operation checks that the archive is open, checks the backend version, takes one
 * pooled session, and logs and rethrows any failure unchanged.
 * <p>
 * Implements an archive.
 * <p>
 * Provides access to the entities of an IMIS Storage Location.
 * <p>
 * Every public operation follows one pattern. It logs entry, rejects a closed archive, checks the
 * version, borrows a pooled session, releases it in finally, wraps the back-end result, and logs
 * and rethrows any failure.
 * <p>
 * Archive connector that also serves as the directory. Report bytes saved by saveReport are kept
 * per thread, so only the thread that saved a report can fetch it with getReport.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {

    // Forwards the back end's connecting event to this archive's listeners and copies their answers back.
    public void connecting(ConnectingEvent e) {
        // Only an event the back end has not already cancelled is offered to listeners. A
        // cancelled one is left exactly as it arrived.
        if (!e.cancel()) {
            // The connector-level event wraps the back-end event with this archive as its source,
            // so listeners work with connector types rather than client types.
            com.renlador.storageconnector.ConnectingEvent args = new com.renlador.storageconnector.ConnectingEvent(this, e);
            // Every registered listener runs, in registration order, against the same event
            // object, so a later listener can overwrite a value an earlier one set.
            onConnecting(args);
            if (!args.cancel()) {
                // Only the answers that belong to the current stage are copied back to the back
                // end. For example, at REMOTE_CERTIFICATE_VALIDATION only the accepted flag
                // travels back; a password or certificate a listener set at that stage is ignored.
                switch (args.getStage()) {
                    case SESSION_INITIALIZATION:
                        // Session initialization hands back the password, the trust anchors and
                        // the TLS protocol list together.
                        e.getPasswordCallback().setPassword(args.getPasswordCallback().getPassword());
                        e.setTrustAnchors(args.getTrustAnchors());
                        e.setSslProtocols(args.getSslProtocols());
                        break;
                    case REMOTE_CERTIFICATE_VALIDATION:
                        e.setRemoteCertificateAccepted(args.isRemoteCertificateAccepted());
                        break;
                    case LOCAL_CERTIFICATE_SELECTION:
                        // Local certificate selection returns the certificate together with its
                        // key.
                        e.setLocalCertificate(args.getLocalCertificate());
                        e.setLocalCertificateKey(args.getLocalCertificateKey());
                        break;
                    // Stages not listed copy nothing back, so the back-end event keeps its own
                    // values.
                    default:
                        break;
                }
            } else {
                // Reached only when a listener cancelled, so this always writes true into the
                // back-end event.
                e.setCancel(args.cancel());
            }
        }
    }

    // Forwards the back end's authenticating event to this archive's listeners and copies the options back.
    public void authenticating(AuthenticatingEvent e) {
        if (!e.cancel()) {
            // The back-end authentication type and options are translated into connector form
            // before listeners see them, and the options are translated back afterwards.
            AuthType type = StorageConnector.fromBackEndAuthenticationType(e.getType());
            // A fresh mutable map receives the options, so listeners can add, change or remove
            // entries through the connector event without touching the back-end map directly.
            Map<String, Object> options = new HashMap<String, Object>();
            StorageConnector.fromBackEndAuthenticationOptions(e.getOptions(), options);
            com.renlador.storageconnector.AuthenticatingEvent event
                    = new com.renlador.storageconnector.AuthenticatingEvent(this, type, options);
            onAuthenticating(event);
            if (!event.cancel()) {
                // The possibly edited map is written back into the back-end option map only when
                // no listener cancelled; a cancel discards every edit.
                StorageConnector.toBackEndAuthenticationOptions(options, e.getOptions());
            } else {
                // Cancellation goes to the back end instead; as on the connecting path, this
                // always writes true.
                e.setCancel(event.cancel());
            }
        }
    }

    /**
     * Date limits re-exported from the back-end session class, so callers of this connector need
     * not use the client class for them.
     */
    public static final Calendar MAX_DATETIME = IASession.MAX_DATETIME;
    public static final Calendar MIN_DATETIME = IASession.MIN_DATETIME;

    /**
     * Minimum service versions, compared with the server's ServiceVersion property by checkVersion
     * and authenticate. An operation is allowed only when the server's value is at least the
     * constant it names.
     */
    private static final long SERVICE_VERSION_9_x = 590L;
    private static final long SERVICE_VERSION_9_7_x = 670L;
    private static final long SERVICE_VERSION_9_8_x = 685L;
    private static final long SERVICE_VERSION_9_9_1810_690 = 690L;
    private static final long SERVICE_VERSION_9_10_1903_695 = 695L;

    /**
     * Process-wide singletons shared by every archive instance.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    private static final IASessionPoolManager mIASessionPoolManager = IASessionPoolManager.getInstance();
    /**
     * Minimum version for the template, retention policy and disposition hold operations; its
     * value equals SERVICE_VERSION_9_x.
     */
    private static final long mTemplateServiceFunctionVersion = 590;

    /**
     * Lock for the cached service version, the session pool, the page settings, the report slots
     * and the closed state. The listener lists use this object's own monitor instead, and close
     * takes mGuard first and this second.
     */
    private final Object mGuard = new Object();
    /**
     * User name from the UserName option; getUser falls back to it whenever the session context
     * cannot be read.
     */
    private String mUser;
    /**
     * Stores the domain name of the server that hosts the archive.
     */
    private final String mHost;
    /**
     * Private copy of the caller's options, passed to the pool manager when the session pool is
     * first created.
     */
    private Map mOptions;
    /**
     * Created lazily by getSessionPool and set back to null by close.
     */
    private IASessionPool mSessionPool = null;
    /**
     * Paging defaults of 64 items per page and 8 pages. The EntityCollectionPageSize and
     * EntityCollectionPageCount options replace them when present, and the setters reject values
     * of 0 or less.
     */
    private int mEntityCollectionPageSize = 64;
    private int mEntityCollectionPageCount = 8;
    /**
     * Holds each thread's audit log and doubles as the open flag: isClosed reports closed exactly
     * when this field is null, and close is the only method here that nulls it.
     */
    private ThreadLocal<ArchiveAuditLog> mSessionTLSSlot;
    /**
     * Listener lists. close clears and nulls them, after which add and remove calls are silently
     * ignored and events reach no listener.
     */
    private List<com.renlador.storageconnector.IConnectingListener> mConnectingListeners;
    private List<com.renlador.storageconnector.IAuthenticatingListener> mAuthenticatingListeners;
    /**
     * Report bytes saved by saveReport, one slot per report type. Each ThreadLocal is created on
     * the first save of its type, so getReport finds no slot and returns null until then.
     */
    private ThreadLocal<byte[]> mMoveLog = null;
    private ThreadLocal<byte[]> mStatusLog = null;
    private ThreadLocal<byte[]> mSecurityClassLog = null;
    /**
     * -1 means the service version has not been read yet; authenticate or checkVersion fills it
     * in.
     */
    private long mServiceVersion = -1L;

    public Archive(@NotNull String host, @Nullable Map options) throws StorageConnectorException {

        // A null host is rejected before the instance registers itself with anything.
        if (null == host) {
            throw new NullPointerException("host is a null reference.");
        }

        // Registers this instance with the StorageConnector singleton as the first step after the
        // host check.
        StorageConnector.getInstance().addObjectRef(this);

        this.mHost = host;
        // The options are copied into a new HashMap, so later changes to the caller's map do not
        // reach this archive; a null map becomes an empty one.
        this.mOptions = null == options ? new HashMap() : new HashMap(options);
        Object value = this.mOptions.get("UserName");
        // A missing UserName key, or a value of any type other than String, leaves the user name
        // as an empty string.
        this.mUser = !(value instanceof String) ? "" : (String) value;
        // Each paging option is read and logged only when its key is present; otherwise the field
        // default stays.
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
        // Creating the audit-log slot is what makes the archive count as open.
        this.mSessionTLSSlot = new ThreadLocal<ArchiveAuditLog>();
        this.mConnectingListeners = new ArrayList<com.renlador.storageconnector.IConnectingListener>();
        this.mAuthenticatingListeners = new ArrayList<com.renlador.storageconnector.IAuthenticatingListener>();
        // Registration with SharedData comes last, after every field above has been set.
        SharedData.getInstance().set(this);
    }

    /**
     * An archive garbage-collected while still open is closed here. Any failure from close is
     * swallowed, so the superclass finalizer still runs.
     */
    @Override
    protected void finalize() throws Throwable {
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
        // Only the listed property keys are carried over, and a key whose value is null is left
        // out of the result; any other back-end key is dropped. Capabilities and
        // RootEffectiveRights are converted, and the rest are copied unchanged.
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
            // The value is cast to a set of back-end capabilities and mapped flag by flag into the
            // connector enum set.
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
            // The root ACL entry is wrapped in an EntityRights whose other two constructor
            // arguments are null.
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
        // Each of the five back-end flags maps to the connector flag of the same name. A back-end
        // flag without a counterpart is left out, and an empty input gives an empty set.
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
        // Both save kinds map to ENTITY_COMMIT and both status kinds to ENTITY_STATUS, so the back
        // end receives the same report type for an entity and a review. Any other value throws
        // IllegalArgumentException, and a null type throws NullPointerException from the switch.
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
        // One-to-one enum translation, used for both the session query type and the event id query
        // type; an unknown constant throws IllegalArgumentException.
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
        // Translates the session scope constant by constant; an unknown value throws
        // IllegalArgumentException.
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

    /**
     * The two object scopes map one to one; any other value throws IllegalArgumentException.
     */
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
        // Each of the six sort orders maps to the back-end constant with the same name.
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
        // Copies the three filter flags one by one into a new EnumSet; an empty filter stays
        // empty.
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

    @Nullable
    private static com.renlador.imisarc.client.EntityStub findEntityStub(
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> list, EntityIdKind idKind, String id) {
        // A null or empty list gives null without looking at idKind.
        if (null == list || list.isEmpty()) {
            return null;
        }
        // Linear search in list order. The first stub that matches wins, so among duplicates the
        // later stubs are never returned.
        for (com.renlador.imisarc.client.EntityStub entityStub : list) {
            // idKind chooses which field is compared with id. Kinds other than the three listed
            // never match, so the method returns null for them after the whole list is scanned.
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
                    // For an external id every value of the sys:ExternalIds property is compared,
                    // so a stub carrying several external ids matches any one of them.
                    com.renlador.imisarc.client.ReadOnlyProperty property
                            = (com.renlador.imisarc.client.ReadOnlyProperty) entityStub.getProperties().get("sys:ExternalIds");
                    // A stub without that property, or with zero values in it, cannot match by
                    // external id and the search moves to the next stub.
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
        // Builds a new back-end query field by field. List parameters are appended to the query's
        // own lists with addAll, and the enum fields go through the translation helpers, which
        // throw IllegalArgumentException on a value they do not know.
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
        // The event id query type reuses the same LIST and RANGE translation as the session query
        // type.
        auditQuery.setEventIdQueryType(toBackEndQueryParamsType(parameters.getEventIdQueryType()));
        auditQuery.getEventIds().addAll(parameters.getEventIds());
        auditQuery.setEventIdFrom(parameters.getEventIdFrom());
        auditQuery.setEventIdTo(parameters.getEventIdTo());
        auditQuery.setDateFrom(parameters.getDateFrom());
        auditQuery.setDateTo(parameters.getDateTo());
        auditQuery.setSortOrder(toBackEndResultSortOrder(parameters.getSortOrder()));
        // Filter flags are translated into a new set and appended to the query's own filter set.
        auditQuery.getFilter().addAll(toBackEndResultFilter(parameters.getFilter()));
        auditQuery.setRecursive(parameters.isRecursive());
        return auditQuery;
    }

    void setAuditLogToSession(IACSession session) {
        // A null session is ignored and nothing is copied.
        if (null == session) {
            return;
        }
        // getAuditLog creates an empty log for this thread when none exists, so auditLog is never
        // null here.
        AuditLog auditLog = this.getAuditLog();
        // Only a log with a message is copied; without one, the session's own audit log is left as
        // it is.
        if (null != auditLog.getMessage()) {
            com.renlador.imisarc.client.AuditLog sessionAuditLog = session.getAuditLog();
            sessionAuditLog.setMessage(auditLog.getMessage());
            // An empty argument list is sent as null rather than as an empty list.
            sessionAuditLog.setArguments(0 == auditLog.getArguments().size() ? null : auditLog.getArguments());
        }
    }

    private long checkVersion(long minVersion) throws StorageConnectorException {
        // The whole check runs under mGuard, so concurrent first callers read the version once,
        // and the property read borrows a pooled session while the lock is held. Example: the
        // server reports 600; minVersion 590 passes and returns 600, while minVersion 690 throws
        // ERR_ARCHIVE_INVSVC with 600 as its argument.
        synchronized (mGuard) {
            // -1 means not read yet. A failed property read is rethrown. If it gives no Long, the
            // value stays -1: this call throws for any minVersion of 0 or more, and the next call
            // tries again.
            if (0L > this.mServiceVersion) {
                Object obj = null;
                try {
                    obj = this.getProperties().get("ServiceVersion");
                } catch (StorageConnectorException e) {
                    throw e;
                } catch (Exception e) {
                    // LoginException, IOException and runtime failures from the property read are
                    // all wrapped into one connector exception that carries the host.
                    throw new StorageConnectorException("ERR_IASESSION_PROPERTIES", e, this.mHost);
                }
                // Only a Long is accepted; any other type leaves the cache at -1.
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
     * Synchronized on this, like the other listener methods. Duplicates are allowed, and after
     * close the list is null so the listener is dropped.
     */
    public synchronized void addConnectingListener(com.renlador.storageconnector.IConnectingListener listener) {
        if (null != this.mConnectingListeners) {
            this.mConnectingListeners.add(listener);
        }
    }

    /**
     * ArrayList.remove takes out the first equal entry only, so a listener added twice must be
     * removed twice.
     */
    public synchronized void removeConnectingListener(com.renlador.storageconnector.IConnectingListener listener) {
        if (null != this.mConnectingListeners) {
            this.mConnectingListeners.remove(listener);
        }
    }

    /**
     * Called from connecting; each listener runs while this object's monitor is held.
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

    /**
     * Called from authenticating; each listener runs while this object's monitor is held.
     */
    synchronized void onAuthenticating(com.renlador.storageconnector.AuthenticatingEvent e) {
        if (null != this.mAuthenticatingListeners) {
            for (com.renlador.storageconnector.IAuthenticatingListener listener : this.mAuthenticatingListeners) {
                listener.authenticating(e);
            }
        }
    }

    @NotNull
    IASessionPool getSessionPool()
            throws LoginException, StorageConnectorException, IOException {
        // Under mGuard, so two threads cannot both create a pool. The first call asks the pool
        // manager for a pool for this host and options, passing this archive as both the
        // connecting and the authenticating listener; later calls return the same pool until
        // close.
        synchronized (mGuard) {
            // A closed archive throws here, so every call that borrows a session after close fails
            // with ERR_ARCHIVE_CLOSED even without its own check.
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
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
            // Closed means close has nulled the audit-log slot.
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
        // Borrows a session to read the effective user name from its context. A null context, or
        // any Throwable at all, including a failed login, falls back to the configured user name.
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
        // Each call reads the properties from the server afresh; nothing is cached here.
        IACSession session = this.getSessionPool().getSession();
        try {
            // Only the keys known to fromBackEndProperties survive, wrapped in a read-only map.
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
        // This class also implements IDirectory, so the archive itself serves as its directory.
        return this;
    }

  @NotNull
  ArchiveAuditLog getInternalAuditLog() {
    // The audit log is kept per thread. A log found in the slot that reports it belongs to a
    // different archive is closed and replaced with a new one for this archive.
    ArchiveAuditLog auditLog = mSessionTLSSlot.get();
    if(null != auditLog && !auditLog.isArchive(this)){
      auditLog.close();
      auditLog = null;
    }

    if(null == auditLog){
      auditLog = new ArchiveAuditLog(this);
      mSessionTLSSlot.set(auditLog);
    }

    return auditLog;
  }

  @NotNull
  public AuditLog getAuditLog() {
    // Returns this thread's log, creating it on first use.
    return getInternalAuditLog();
  }

  public int getEntityCollectionPageSize() {
    // Read under mGuard so a value set on another thread is seen.
    synchronized (mGuard){
      return mEntityCollectionPageSize;
    }
  }

  public void setEntityCollectionPageSize(int value) {
    // Zero and negative values are rejected before the lock is taken, and the old value stays in
    // place.
    if(0 >= value){
      throw new IllegalArgumentException("value is less than or equal to 0.");
    }

    synchronized (mGuard){
      mEntityCollectionPageSize = value;
    }
  }

  public int getEntityCollectionPageCount() {
    synchronized (mGuard){
      return mEntityCollectionPageCount;
    }
  }

  public void setEntityCollectionPageCount(int value) {
    if(0 >= value){
      throw new IllegalArgumentException("value is less than or equal to 0.");
    }

    synchronized (mGuard){
      mEntityCollectionPageCount = value;
    }
  }

  @Nullable
  ITemplate readTemplate(@NotNull String templateId) throws LoginException, StorageConnectorException, IOException {
    // Fetches one template from the server; the result is null when the server's answer has no
    // entry for templateId.
    ITemplate result = null;
    mLog.entering(this.getClass().getName(), "readTemplate", templateId);

    try {
      // The null check sits inside the try, so the NullPointerException is logged by the
      // RuntimeException handler before it propagates.
      if(null == templateId){
        throw new NullPointerException("templateId is a null reference.");
      }

      if(isClosed()){
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      IReadOnlyMap<String, com.renlador.imisarc.client.Template> templates;

      IACSession session = getSessionPool().getSession();
      try{
        // The session is released before the answer is wrapped, so the Template object is built
        // after the session is back in the pool.
        templates = session.getTemplates(templateId);
      }catch(IAClientException e){
        throw new StorageConnectorException("ERR_IASESSION_GETTEMPLATES", e, mHost);
      }finally {
        getSessionPool().releaseSession(session);
      }

      // The map is looked up with the same id that was requested; any other entries in it are
      // ignored.
      com.renlador.imisarc.client.Template nativeTemplate = templates.get(templateId);
      result = (null == nativeTemplate) ? null : new Template(mHost, nativeTemplate);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readTemplate", result);
    }

    return result;
  }

  @NotNull
  Map<String, ITemplate> readTemplates() throws LoginException, StorageConnectorException, IOException {
    // Reads every template from the server by passing a null filter and returns them in a TreeMap
    // sorted by id; an empty answer gives an empty map, not null.
    Map<String, ITemplate> result = null;
    mLog.entering(this.getClass().getName(), "readTemplates");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      IReadOnlyMap<String, com.renlador.imisarc.client.Template> templates;

      IACSession session = getSessionPool().getSession();
      try{
        templates = session.getTemplates(null);
      } catch(IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETTEMPLATES", e, mHost);
      } finally {
        getSessionPool().releaseSession(session);
      }

      result = new TreeMap<String, ITemplate>();
      for(Map.Entry<String, com.renlador.imisarc.client.Template> template : templates.entrySet()){
        // Each native template is wrapped together with the host name.
        result.put(template.getKey(), new Template(mHost, template.getValue()));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readTemplates",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  IReadOnlyMap<String, ITemplate> getAllTemplates(){
    // Answers from the SharedData cache for this host, not from the server. A closed archive gets
    // an empty map rather than an exception, so the create methods report Invalid template in that
    // case.
    synchronized (mGuard){
      if(isClosed()){
        return new ReadOnlyTreeMap<String, ITemplate>();
      }

      return SharedData.getInstance().getTemplates(mHost);
    }
  }

  @NotNull
  public IReadOnlyMap<String, ITemplate> getTemplates() throws StorageConnectorException {
    // Unlike getAllTemplates, this throws when closed and checks the service version before
    // returning the cached map.
    IReadOnlyMap<String, ITemplate> result = null;
    mLog.entering(this.getClass().getName(), "getTemplates");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      result = getAllTemplates();
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getTemplates", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getTemplates", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getTemplates",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  Map<String, IRetentionPolicy> readRetentionPolicies() throws LoginException, StorageConnectorException, IOException {
    // Lists the entities under the retention policies classification code with every entity type
    // allowed, then wraps each stub as a RetentionPolicy keyed by its id in a sorted map.
    Map<String, IRetentionPolicy> result = null;
    mLog.entering(this.getClass().getName(), "readRetentionPolicies");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);

      com.renlador.imisarc.client.EntityCollection nativeCollection = null;
      IACSession session = getSessionPool().getSession();
      try {
        // C=sys^C=Retention^C=Policies
        nativeCollection = session.getSubEntities(
            com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
            "C=sys^C=Retention^C=Policies",
            BaseCollection.toBackEndFilter(EnumSet.allOf(com.renlador.storageconnector.entitymodel.EntityTypeFilter.class)),
            null, null, null);
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
            new Object[]{"C=sys^C=Retention^C=Policies", mHost});
      }finally {
        getSessionPool().releaseSession(session);
      }

      // The native collection is wrapped with this archive as its owner and then iterated through
      // the connector collection.
      EntityCollection collection = new EntityCollection(this, nativeCollection);
      result = new TreeMap<String, IRetentionPolicy>();
      for(IEntityStub entity : collection){
        // The cast relies on the collection yielding EntityStub instances.
        result.put(entity.getId(), new RetentionPolicy((EntityStub)entity));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readRetentionPolicies",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  public IReadOnlyMap<String, IRetentionPolicy> getRetentionPolicies() throws StorageConnectorException {
    // Served from the SharedData cache for this host after the closed and version checks.
    IReadOnlyMap<String, IRetentionPolicy> result = null;
    mLog.entering(this.getClass().getName(), "getRetentionPolicies");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      result = SharedData.getInstance().getRetentionPolicies(mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetentionPolicies", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetentionPolicies", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getRetentionPolicies",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  Map<String, IDispositionHold> readDispositionHolds() throws LoginException, StorageConnectorException, IOException {
    // Same flow as readRetentionPolicies, reading the holds classification code and wrapping each
    // stub as a DispositionHold keyed by id.
    Map<String, IDispositionHold> result = null;
    mLog.entering(this.getClass().getName(), "readDispositionHolds");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);

      com.renlador.imisarc.client.EntityCollection nativeCollection = null;
      IACSession session = getSessionPool().getSession();
      try {
        // C=sys^C=Retention^C=Holds
        nativeCollection = session.getSubEntities(
            com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
            "C=sys^C=Retention^C=Holds",
            BaseCollection.toBackEndFilter(EnumSet.allOf(com.renlador.storageconnector.entitymodel.EntityTypeFilter.class)),
            null, null, null);
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
            new Object[]{"C=sys^C=Retention^C=Holds", mHost});
      }finally {
        getSessionPool().releaseSession(session);
      }

      EntityCollection collection = new EntityCollection(this, nativeCollection);
      result = new TreeMap<String, IDispositionHold>();
      for(IEntityStub entity : collection){
        result.put(entity.getId(), new DispositionHold((EntityStub)entity));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDispositionHolds",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  IDirectoryEntity readDirectoryEntity(@NotNull String subject) throws LoginException, StorageConnectorException, IOException {
    IDirectoryEntity result = null;
    // Reads one directory member from the server; the result is null when the answer has no entry
    // for subject. No version check is made here.
    mLog.entering(this.getClass().getName(), "readDirectoryEntity", subject);

    try {
      if(null == subject){
        throw new NullPointerException("subject is a null reference.");
      }

      // The closed check, the server call and the wrapping all run under mGuard, so single-member
      // reads wait for, and block, other guarded work such as checkVersion and getSessionPool.
      synchronized (mGuard){
        if(isClosed()){
          throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
        }

        IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
        IACSession session = getSessionPool().getSession();
        try{
          // The subject is sent as a one-element list, and the answer is keyed by subject.
          directoryEntities =
              session.directoryGetMembers(Collections.singletonList(subject), null);
        }catch (IAClientException e) {
          throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
        }finally {
          getSessionPool().releaseSession(session);
        }

        com.renlador.imisarc.client.DirectoryEntity nativeDirectoryEntity = directoryEntities.get(subject);
        if(null != nativeDirectoryEntity) {
          Template internalTemplate = null;

          // Only the first known template is used.
          IReadOnlyMap<String, ITemplate> templates = getAllTemplates();
          // The first template in the map's iteration order goes to the wrapper, and only if it is
          // a Template; otherwise, and for an empty template map, null is passed.
          Iterator<ITemplate> iter = templates.values().iterator();
          if (iter.hasNext()) {
            ITemplate template = iter.next();
            if (template instanceof Template) {
              internalTemplate = (Template) template;
            }
          }

          result = new DirectoryEntity(nativeDirectoryEntity, mHost, internalTemplate);
        }
      }
    } catch(StorageConnectorException e) {
      // A LoginException is not caught in this method, so it propagates without an error log
      // entry; only the exit record is written.
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntity", result);
    }

    return result;
  }

  IIcon readDirectoryEntityIcon(@NotNull String subject) throws LoginException, StorageConnectorException, IOException {
    IIcon result = null;
    // Same member lookup as readDirectoryEntity, returning only the icon.
    mLog.entering(this.getClass().getName(), "readDirectoryEntityIcon", subject);

    try {
      if(null == subject){
        throw new NullPointerException("subject is a null reference.");
      }

      synchronized (mGuard){
        if(isClosed()){
          throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
        }

        IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
        IACSession session = getSessionPool().getSession();
        try{
          directoryEntities =
              session.directoryGetMembers(Collections.singletonList(subject), null);
        }catch (IAClientException e) {
          throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
        }finally {
          getSessionPool().releaseSession(session);
        }

        com.renlador.imisarc.client.DirectoryEntity nativeDirectoryEntity = directoryEntities.get(subject);
        if(null != nativeDirectoryEntity) {
          // An icon is returned only when the member reports having one and the icon itself is not
          // null; otherwise the result stays null.
          if(nativeDirectoryEntity.hasIcon() && null != nativeDirectoryEntity.getIcon()){
            result = new Icon(nativeDirectoryEntity.getIcon());
          }
        }
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntityIcon", result);
    }

    return result;
  }

  Map<String, IDirectoryEntity> readDirectoryEntities(@Nullable String groupName) throws LoginException, StorageConnectorException, IOException {
    Map<String, IDirectoryEntity> result = null;
    // Reads members without taking mGuard and without a version check, unlike the single-member
    // read.
    mLog.entering(this.getClass().getName(), "readDirectoryEntities");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }
      mLog.logEntry(Level.INFO, this.getClass().getName(), "readDirectoryEntities", "INF_DIRECTORY_READMEMBERSBEGIN", mHost);

      IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
      IACSession session = getSessionPool().getSession();
      try{
        // A null or empty group name lists all members; any other value lists only that group's
        // members.
        if(null == groupName || 0 == groupName.length()){
          directoryEntities = session.directoryGetMembers(null, null);
        }else{
          directoryEntities = session.directoryGetGroupMembers(groupName, null);
        }
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
      }finally {
        getSessionPool().releaseSession(session);
      }

      Template internalTemplate = null;

      // Only the first known template is used.
      IReadOnlyMap<String, ITemplate> templates = getAllTemplates();
      Iterator<ITemplate> iter = templates.values().iterator();
      if (iter.hasNext()) {
        ITemplate template = iter.next();
        if (template instanceof Template) {
          internalTemplate = (Template) template;
        }
      }

      // Members are keyed by the server's keys in a sorted map; the first cached template is
      // shared by every wrapper.
      result = new TreeMap<String, IDirectoryEntity>();
      for(Map.Entry<String, com.renlador.imisarc.client.DirectoryEntity> item : directoryEntities.entrySet()){
        result.put(item.getKey(), new DirectoryEntity(item.getValue(), mHost, internalTemplate));
      }

      mLog.logEntry(Level.INFO, this.getClass().getName(), "readDirectoryEntities", "INF_DIRECTORY_READMEMBERSEND", mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntities",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  public IReadOnlyMap<String, IDispositionHold> getDispositionHolds() throws StorageConnectorException {
    // Served from the SharedData cache for this host after the closed and version checks.
    IReadOnlyMap<String, IDispositionHold> result = null;
    mLog.entering(this.getClass().getName(), "getDispositionHolds");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      result = SharedData.getInstance().getDispositionHolds(mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getDispositionHolds", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getDispositionHolds", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getDispositionHolds",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

	/**
	 * Enter authentication mode to validate your credentials.
	 * 
	 * @throws LoginException an error occurred when logging on to the archive.
	 * @throws StorageConnectorException an error occurred.
	 * @throws IOException an I/O error occurred.
	 */
	@Override
	public void authenticate()
		throws LoginException, StorageConnectorException, IOException
	{
		// Try to authenticate.
		mLog.entering(
			this.getClass().getName(),
			"authenticate");
		
		try
		{
			// Authentication succeeds only when the borrowed session has a context, the server's
			// version is high enough, and the context reports an authentication type other than
			// NONE.
			if (isClosed())
			{
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			}
			
			// Obtain an IMIS.archive session
			IACSession session = getSessionPool().getSession();
			
			try
			{
				IASessionContext context = session.getContext();
				
				// A session without a context is treated as a failed login.
				if (null == context)
				{
					throw new LoginException("Authentication failed");
				}
				
				Object obj = null;
				try
				{
					// The version is read straight from this session rather than through
					// getProperties, which would borrow a second session.
					obj = session.getProperties().get("ServiceVersion");
				}
				catch (IAClientException ex)
				{
					// A failed property read is reported as an unsupported service with -1 as the
					// version.
					throw new StorageConnectorException("ERR_ARCHIVE_INVSVC", Integer.valueOf(-1));
				}
				// A missing or non-Long version skips both the minimum check and the cache update,
				// leaving the cached version as it was.
				if (null != obj && obj instanceof Long)
				{	
					long version = ((Long)obj).longValue();

					//If service version < 5.9.0 then throw StorageConnectorException.
					if (SERVICE_VERSION_9_x > version)
					{
						// The rejected version is passed to the exception as its argument.
						throw new StorageConnectorException("ERR_ARCHIVE_INVSVC", Long.valueOf(version));
					}

					synchronized(mGuard)
					{
						// Caching the version here spares later checkVersion calls the property
						// read.
						mServiceVersion = version;
					}
				}
				
				// Checked after the version, so an old server reports a version error before an
				// authentication-type error; a null or NONE type means the session is not
				// authenticated.
				if (null == context.getAuthenticationType() || AuthenticationType.NONE == context.getAuthenticationType())
				{
					throw new LoginException("Insufficient session capabilities");
				}
			}
			finally
			{
				// Release an already connected IMIS.archive session.
				getSessionPool().releaseSession(session);
			}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"authenticate");
		}
	}

	List<IReadOnlyEntityReference> getEntityReferences(Collection<String> referenceIds)
		throws LoginException, StorageConnectorException, IOException
	{
		// Batch form of getEntityReference for internal ids. Stubs are wrapped in the order the
		// server returns them, with no filtering, and ids the server does not return are simply
		// missing from the list.
		List<IReadOnlyEntityReference> result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"getEntityReferences",
			referenceIds);
		
		try
		{
			if (null == referenceIds) { throw new NullPointerException("referenceIds is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			// Reference operations need at least SERVICE_VERSION_9_9_1810_690.
			checkVersion(SERVICE_VERSION_9_9_1810_690);

			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
	        	// Enumerate through the entities.
        		try
        		{
        			entityStubs = session.entityGetInfo(com.renlador.imisarc.client.EntityIdKind.INTERNAL, referenceIds);
        		}
        		catch (IAClientException ex)
        		{
        			throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", ex, mHost);
        		}
        	}
	        finally
	        {
	        	// Return (disconnect) the session.
	        	getSessionPool().releaseSession(session);
	        }
        	
        	result = new ArrayList<IReadOnlyEntityReference>();
        	for (com.renlador.imisarc.client.EntityStub entityStub : entityStubs)
        	{
        		result.add(new ReadOnlyEntityReference(this, entityStub));
        	}
        	
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"getEntityReferences",
				null == result ? "null" : String.format("Size:%s", Integer.valueOf(result.size())));
		}
		
		return result;
	}
	
	/**
	 * Gets a reference for the entity with the specified id.
	 * 
	 * @param referenceId the unique identifier of the entity.
	 * @return the read-only reference object for the entity specified by the referenceId parameter.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IReadOnlyEntityReference getEntityReference(String referenceId)
		throws LoginException, StorageConnectorException, IOException
	{
		IReadOnlyEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"getEntityReference",
			referenceId);
		
		try
		{
			if (null == referenceId) { throw new NullPointerException("referenceIds is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			checkVersion(SERVICE_VERSION_9_9_1810_690);

			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
	        	// Enumerate through the entities.
        		try
        		{
        			// A one-element list is sent, so only this id's stub is looked for in the
        			// answer.
        			entityStubs = session.entityGetInfo(com.renlador.imisarc.client.EntityIdKind.INTERNAL, Collections.singletonList(referenceId));
        		}
        		catch (IAClientException ex)
        		{
        			throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", ex, mHost);
        		}
        	}
	        finally
	        {
	        	// Return (disconnect) the session.
	        	getSessionPool().releaseSession(session);
	        }
        	
        	// Retrieve entity stub by referenceId.
        	com.renlador.imisarc.client.EntityStub entityStub = findEntityStub(entityStubs, EntityIdKind.INTERNAL, referenceId);
        	// A missing stub, including one returned under a different id, becomes
        	// ERR_ARCHIVE_GETENTITYINFO carrying the requested id.
        	if (null == entityStub)
        	{
        		throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO", referenceId);
        	}
        	
        	result = new ReadOnlyEntityReference(this, entityStub);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"getEntityReference",
				result);
		}
		
		return result;
	}
	
	/**
	 * Create a new entity reference.
	 * 
	 * @return the entity reference object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IEntityReference createEntityReference()
		throws LoginException, StorageConnectorException, IOException
	{
		IEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntityReference");
		
		try
		{
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			checkVersion(SERVICE_VERSION_9_9_1810_690);

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
        		com.renlador.imisarc.client.Entity iacEntity = null;
        		
        		try
        		{
        			// The thread's audit message is attached before the create call, and the
        			// finally below clears the thread's log whether or not the call succeeded, so
        			// a message set by the caller applies to one write only.
        			setAuditLogToSession(session);
        			
        			try
        			{
        				// Reference documents are created under the system references class.
        				iacEntity = session.entityCreate(
							EntityType.DOCUMENT,
							"sys:Reference",
							com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
							"C=sys^C=References");
        			}
        			catch (IAClientException ex)
        			{
        				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", ex, mHost);
        			}
        		}
        		finally
        		{
        			getAuditLog().clear();
        		}
        		
        		// The reference is built while the session is still borrowed; the session goes
        		// back to the pool right after, even when the constructor throws.
        		result = new EntityReference(this, session, iacEntity);
        	}
        	finally
        	{
        		// Return (disconnect) the session.
        		getSessionPool().releaseSession(session);
        	}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntityReference",
				result);
		}
		
		return result;
	}
	
	/*
	 * PACKAGE PRIVATE INTERFACE
	 */
	IEntityReference editEntityReference(String referenceId)
		throws LoginException, StorageConnectorException, IOException
	{
		IEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"editEntityReference",
			referenceId);
		
		try
		{
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			
			checkVersion(SERVICE_VERSION_9_9_1810_690);
			
			// Obtain an IMIS.archive session.
	    	IACSession session = getSessionPool().getSession();
	    	
	    	try
	    	{
	    		com.renlador.imisarc.client.Entity iacEntity = null;
	    		
	    		try
	    		{
	    			// Same audit-log handling as createEntityReference: attached before the open,
	    			// cleared afterwards whatever the outcome.
	    			setAuditLogToSession(session);
	    			
	    			try
	    			{
	    				// Open the entity for writing based on the supplied entity identifier.
	    				iacEntity = session.entityOpen(com.renlador.imisarc.client.EntityIdKind.INTERNAL, referenceId, null, EntityAccess.OPEN_READ_WRITE, null);
	    			}
	    			catch (IAClientException ex)
	    			{
	    				// The error carries the id, the text null for the absent sequence, and the
	    				// host.
	    				throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", ex, new Object[] {referenceId, "null", mHost});
	    			}
	    		}
	    		finally
	    		{
	    			getAuditLog().clear();
	    		}
	    		
	    		// Built while the session is still borrowed and released right after, as in
	    		// createEntityReference.
	    		result = new EntityReference(this, session, iacEntity);
	    	}
	    	finally
	    	{
	    		// Return (disconnect) the session.
	    		getSessionPool().releaseSession(session);
	    	}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"editEntityReference",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parent the parent of the new entity or null.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	Entity createEntityInternal(
		@NotNull String templateId,
		@Nullable Entity parent)
			throws LoginException, StorageConnectorException, IOException
	{
		Entity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parent});
		
		try
		{
			// Checks run in this order: null template id, closed archive, empty template id, then
			// service version, so a closed archive reports ERR_ARCHIVE_CLOSED even for an empty
			// id.
			if (null == templateId) { throw new NullPointerException("templateId is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			if (0 == templateId.length()) { throw new StorageConnectorException("ERR_ARCHIVE_NOTEMPLATEID"); }

			checkVersion(SERVICE_VERSION_9_x);

			// Validate templateId exists.
			ITemplate template = getAllTemplates().get(templateId);
			// The template must be in the SharedData cache for this host; an unknown id fails
			// before anything is sent to the server.
			if (null == template)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEBEGIN",
				mHost);
			
			// Entity.create receives the template's entity type along with the archive, template
			// id and parent; the parent may be null.
			result = Entity.create(
				template.getEntityType(),
				this,
				templateId,
				parent);
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEEND",
				mHost);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	Entity createEntityInternal(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		Entity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Same checks as the parent-object overload; here the parent is given as an id and an
			// id kind.
			if (null == templateId) { throw new NullPointerException("templateId is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			if (0 == templateId.length()) { throw new StorageConnectorException("ERR_ARCHIVE_NOTEMPLATEID"); }

			checkVersion(SERVICE_VERSION_9_x);

			// Validate templateId exists.
			ITemplate template = getAllTemplates().get(templateId);
			if (null == template)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEBEGIN",
				mHost);
			
			// parentIdKind and parentId are passed on without checks in this method.
			result = Entity.create(
				template.getEntityType(),
				this,
				templateId,
				parentIdKind,
				parentId);
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEEND",
				mHost);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IEntity createEntity(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IEntity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Errors are logged by createEntityInternal; this wrapper adds only its own entry and
			// exit records.
			result = createEntityInternal(
				templateId,
				parentIdKind,
				parentId
				);
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new class based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * class entity.
	 * @return the class object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IClass createClass(@NotNull String templateId)
		throws LoginException, StorageConnectorException, IOException
	{
		IClass result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createClass",
			templateId);
		
		try
		{
			// Validate that a class template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// The template's type is checked before any entity is built, so a folder or document
			// template fails fast with Invalid template. On a closed archive the cache lookup
			// gives null, so this also reports Invalid template rather than ERR_ARCHIVE_CLOSED.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.CLASS)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(templateId, null);
			if (entity instanceof IClass)
			{
				result = (IClass)entity;
			}
			else
			{
				// An entity of the wrong kind is closed before the error is thrown, so it does not
				// stay open.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createClass",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new class based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * class entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the class object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IClass createClass(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IClass result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createClass",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a class template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// Same template check as the other createClass overload, here with the parent given by
			// id.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.CLASS)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IClass)
			{
				result = (IClass)entity;
			}
			else
			{
				// A result that is not a class is closed before the error is thrown.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createClass",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new folder based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * folder entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the folder object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IFolder createFolder(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IFolder result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createFolder",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a folder template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// Only a FOLDER template is accepted; anything else, or an unknown id, gives Invalid
			// template.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.FOLDER)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IFolder)
			{
				result = (IFolder)entity;
			}
			else
			{
				// A result that is not a folder is closed before the error is thrown.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createFolder",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new document based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * document entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the document object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IDocument createDocument(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IDocument result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createDocument",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a document template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// Only a DOCUMENT template is accepted; anything else, or an unknown id, gives Invalid
			// template.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.DOCUMENT)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IDocument)
			{
				result = (IDocument)entity;
			}
			else
			{
				// A result that is not a document is closed before the error is thrown.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createDocument",
				result);
		}
		
		return result;
	}

	@NotNull
	Entity openEntityInternal(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode, String templateId, @Nullable IEntity syncEntity) throws LoginException, StorageConnectorException, IOException {
		// Shared by every open method. templateId is null except when changeEntityTemplate passes
		// the new template, and sequence is passed through unchanged, null meaning none given.
		Entity result = null;
		mLog.entering(this, "openEntity", new Object[] {idKind, id, sequence, templateId, mode});
		try {
			// Same check order as the create methods: null id, closed, empty id, then version.
			if (null == id) throw new NullPointerException("id is a null reference.");
			if (this.isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			checkVersion(SERVICE_VERSION_9_x);
			// A null sequence is logged as the text null.
			mLog.info(this, "openEntity", "INF_ARCHIVE_ENTITYOPENBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			// All server work for the open is delegated to Entity.open; this method only validates
			// and logs.
			result = Entity.open(this, idKind, id, sequence, mode, templateId, syncEntity);
			mLog.info(this, "openEntity", "INF_ARCHIVE_ENTITYOPENEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this, "openEntity", result);
		}
		return result;
	}
	
	@Override
	@NotNull
	public IEntity openEntity(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode, @Nullable IEntity syncEntity) throws LoginException, StorageConnectorException, IOException {
		Entity result = null;
		mLog.entering(this.getClass().getName(), "openEntity", new Object[] {idKind, id, mode});
		try {
			// No template id is passed, unlike changeEntityTemplate.
			result = openEntityInternal(idKind, id, sequence, mode, null, syncEntity);
		}
		finally {
			mLog.exiting(this.getClass().getName(), "openEntity", result);
		}
		return result;
	}

	@Override
	@NotNull
	public IDraft openDraft(@NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		// Opens by internal id whatever id format callers use elsewhere, with the access mode
		// translated for the back end.
		IDraft result = null;
		mLog.entering(this.getClass().getName(), "openDraft", new Object[] {id, mode});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// Drafts use checkVersion(SERVICE_VERSION_9_9_1810_690), a higher minimum than the 590L checked when opening,
			// moving or deleting entities.
			this.checkVersion(SERVICE_VERSION_9_9_1810_690);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "openDraft", "INF_ARCHIVE_ENTITYOPENBEGIN", new Object[] {id, "null", mHost});
			IACSession session = this.getSessionPool().getSession();
			com.renlador.imisarc.client.Entity iacEntity = null;
			try {
				this.setAuditLogToSession(session);
				try {
					iacEntity = session.entityOpen(
							com.renlador.imisarc.client.EntityIdKind.INTERNAL,
							id,
							null,
							Entity.toBackEndEntityAccess(mode),
							null);
				}
				catch(IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", e, new Object[] {id, "null", getHost()});
				}
				finally {
					this.getAuditLog().clear();
				}
				// The Draft is built before the type check so it can be closed if the entity is
				// not a draft document; that close happens while the session is still borrowed.
				result = new Draft(this, session, iacEntity);
				// Only a DOCUMENT entity flagged as a draft passes.
				if (iacEntity.getType() != EntityType.DOCUMENT || !iacEntity.isDraft()) {
					result.close();
					throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Draft");
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "openDraft", "INF_ARCHIVE_ENTITYOPENEND", new Object[] {id, "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "openDraft", result);
		}
		return result;
	}
	
	@Override
	@NotNull
	public IDraftStub getDraftInfo(@NotNull String id) throws LoginException, StorageConnectorException, IOException {
		// Loads draft, property and template information for one internal id and wraps the
		// matching stub as a DraftStub.
		IDraftStub result = null;
		mLog.entering(this.getClass().getName(), "getDraft", id);
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			this.checkVersion(SERVICE_VERSION_9_9_1810_690);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "getDraft", "INF_ARCHIVE_GETDRAFTINFOBEGIN", mHost);
			Set<EntityQueryScope> scope = new HashSet<>();
			scope.add(EntityQueryScope.DRAFT);
			scope.add(EntityQueryScope.PROPERTIES);
			scope.add(EntityQueryScope.TEMPLATES);
			com.renlador.imisarc.client.EntityStub entityStub;
			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
			IACSession session = this.getSessionPool().getSession();
			try {
				try {
					entityStubs = session.entityGetInfo(
							com.renlador.imisarc.client.EntityIdKind.INTERNAL,
							Collections.singletonList(id),
							null,
							EntityStub.toBackEndEntityQueryScope(scope));
				}
				catch(IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", e, mHost);
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			entityStub = Archive.findEntityStub(entityStubs, EntityIdKind.INTERNAL, id);
			if (null != entityStub) {
				String templateId = entityStub.getTemplateId();
				// A stub survives only when it is a draft and its template is none of the three
				// system templates. Example: a draft whose template is sys:DeletionStub is
				// rejected, and so is any stub that is not a draft.
				if (!(entityStub.isDraft() && !templateId.equals("sys:EntityContainer") && !templateId.equals("sys:DeletionStub") && !templateId.equals("sys:ret:Review")))
					entityStub = null;
			}
			// A missing stub and a rejected one both end in ERR_ARCHIVE_GETDRAFTINFO.
			if (null == entityStub)
				throw new StorageConnectorException("ERR_ARCHIVE_GETDRAFTINFO", id);
			result = new DraftStub(this, entityStub);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "getDraft", "INF_ARCHIVE_GETDRAFTINFOEND", mHost);
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "getDraft", result);
		}
		return result;
	}

	@NotNull
	public IClass openClass(EntityIdKind idKind, @NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IClass result = null;
		mLog.entering(this, "openClass", new Object[] {idKind, id, mode});
		try {
			// No sequence or template is passed; an entity of another kind is closed before the
			// type error.
			Entity entity = openEntityInternal(idKind, id, null, mode, null, null);
			if (!(entity instanceof IClass)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
			result = (IClass)entity;
		}
		finally {
			mLog.exiting(this, "openClass", result);
		}
		return result;
	}
	
	@NotNull
	public IFolder openFolder(EntityIdKind idKind, @NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IFolder result = null;
		mLog.entering(this, "openFolder", new Object[] {idKind, id, mode});
		try {
			// Same flow as openClass, accepting only folders.
			Entity entity = openEntityInternal(idKind, id, null, mode, null, null);
			if (!(entity instanceof IFolder)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
			}
			result = (IFolder)entity;
		}
		finally {
			mLog.exiting(this, "openFolder", result);
		}
		return result;
	}
	
	@NotNull
	public IDocument openDocument(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IDocument result = null;
		mLog.entering(this, "openDocument", new Object[] {idKind, id, mode});
		try {
			// Documents pass the sequence through, unlike classes and folders.
			Entity entity = openEntityInternal(idKind, id, sequence, mode, null, null);
			if (!(entity instanceof IDocument)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
			}
			result = (IDocument)entity;
		}
		finally {
			mLog.exiting(this, "openDocument", result);
		}
		return result;
	}

	@Override
	@NotNull
	public IEntity changeEntityTemplate(EntityIdKind idKind, @NotNull String id, @NotNull String templateId, @Nullable IEntity syncEntity) throws LoginException,StorageConnectorException, IOException {
		IEntity result = null;
		mLog.entering(this, "changeEntityTemplate", new Object[] {idKind, id, templateId});
		// This check runs before the try, so a null template id throws without an error log entry.
		if (null == templateId) throw new NullPointerException("templateId is a null reference.");
		try {
			// The entity is always opened read-write with the new template id.
			result = (IEntity)openEntityInternal(idKind, id, null, AccessMode.READ_WRITE, templateId, null);
		}
		finally {
			mLog.exiting(this, "changeEntityTemplate", result);
		}
		return result;
	}

	@Override
	public void moveEntity(EntityIdKind idKind, @NotNull String id, EntityIdKind parentIdKind, String parentId) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "moveEntity", new Object[] {idKind, id, parentIdKind, parentId});
		try {
			// Checks run as null id, closed, empty id, empty parent id, then version.
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// A null parent id is allowed, but an empty one is rejected.
			if (null != parentId && 0 == parentId.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOPARENTENTITYID");
			this.checkVersion(SERVICE_VERSION_9_x);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "moveEntity", "INF_ARCHIVE_ENTITYMOVEBEGIN", new Object[] {id, mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					// With a null parentId the parent kind is sent as NONE and parentIdKind is not
					// translated.
					session.entityMove(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							null == parentId ? com.renlador.imisarc.client.EntityIdKind.NONE : Entity.toBackEndEntityIdKind(parentIdKind),
							parentId);
				}
				catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYMOVE", e, new Object[] {id, mHost});
				}
				finally {
					// Clears this thread's audit log even when the move failed.
					this.getAuditLog().clear();
				}
				// The move report is read from the same session before it returns to the pool and
				// is kept for this thread only. A failed move never reaches this line, so a report
				// from an earlier move on this thread stays in its slot.
				this.saveReport(session, com.renlador.storageconnector.entitymodel.ReportType.ENTITY_MOVE);
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "moveEntity", "INF_ARCHIVE_ENTITYMOVEEND", new Object[] {id, mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "moveEntity");
		}
	}

	@Override
	public void deleteEntity(EntityIdKind idKind, @NotNull String id) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "deleteEntity", new Object[] {idKind, id});
		try {
			// Delegates with no description and no sequence.
			deleteEntity(idKind, id, null, null);
		}
		finally {
			mLog.exiting(this.getClass().getName(), "deleteEntity");
		}
	}

	@Override
	public void deleteEntity(EntityIdKind idKind, @NotNull String id,
			@Nullable String description, @Nullable Integer sequence)
			throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "deleteEntity", new Object[] {idKind, id, description, sequence});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// A null description is allowed, but an empty one is rejected.
			if (null != description && 0 == description.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYDESC");
			this.checkVersion(SERVICE_VERSION_9_x);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "deleteEntity", "INF_ARCHIVE_ENTITYREMOVEBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					// Unlike moves and status changes, deletion saves no report.
					session.entityRemove(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							description,
							sequence);
				}
				catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYREMOVE", e, new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
				}
				finally {
					this.getAuditLog().clear();
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "deleteEntity", "INF_ARCHIVE_ENTITYREMOVEEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "deleteEntity");
		}
	}

	@Override
	@NotNull
	public String checkOutEntity(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence) throws LoginException, StorageConnectorException, IOException {
		// Returns the string the back end gives for the checkout; needs at least
		// SERVICE_VERSION_9_9_1810_690.
		String result = null;
		mLog.entering(this.getClass().getName(), "checkOutEntity", new Object[] {idKind, id, sequence});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			this.checkVersion(SERVICE_VERSION_9_9_1810_690);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "checkOutEntity", "INF_ARCHIVE_ENTITYCHECKOUTBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					result = session.entityCheckOut(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							sequence);
				}
				catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKOUT", e, new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
				}
				finally {
					this.getAuditLog().clear();
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "checkOutEntity", "INF_ARCHIVE_ENTITYCHECKOUTEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "checkOutEntity", result);
		}
		return result;
	}

    @NotNull
    @Override
    public String checkInDraft(@NotNull String id, Short position, String comment) throws LoginException,
                                                                                StorageConnectorException,
                                                                                IOException
    {
        // Checks in a draft by internal id and returns the back end's answer.
        String result = null;
        mLog.entering(this.getClass().getName(), "checkInDraft", new Object[]
            {
                id, position, comment,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            this.checkVersion(SERVICE_VERSION_9_9_1810_690);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "checkInDraft", "INF_ARCHIVE_ENTITYCHECKINBEGIN", new Object[]
                {
                    id, (null != position ? Short.toString(position.shortValue()) : "null"), mHost,
                });
            final IACSession sess = this.getSessionPool().getSession();

            try {
                this.setAuditLogToSession(sess);

                try {
                    // Example: a null position sends the REPLACE flag with position 0; position 3
                    // sends no flags and position 3.
                    final Set<EntityCheckInFlags> flags = new HashSet<EntityCheckInFlags>();
                    /* If no position is used then we request full replacement. */
                    if(null == position) {
                        flags.add(EntityCheckInFlags.REPLACE);
                    }
                    /* We check in the draft. */
                    result = sess.entityCheckIn(com.renlador.imisarc.client.
                                                EntityIdKind.INTERNAL, id, flags,
                                                (null != position ?
                                                 position.shortValue() :
                                                 (short) 0), comment);
                }
                catch(final IAClientException iace) {
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKIN",
                                                        iace,
                                                        new Object[]
                                                        {
                                                            id,
                                                            (null != position ? Short.toString(position.shortValue()) : "null"),
                                                            mHost,
                                                        });
                }
                finally {
                    this.getAuditLog().clear();
                }
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "checkInDraft", "INF_ARCHIVE_ENTITYCHECKINEND", new Object[]
                {
                    id, (null != position ? Short.toString(position.shortValue()) : "null"), mHost,
                });
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "checkInDraft", result);
        }

        return result;
    }

    @Override
    public void discardDraft(@NotNull String id) throws LoginException,
                                                        StorageConnectorException,
                                                        IOException
    {
        mLog.entering(this.getClass().getName(), "discardDraft", id);

        // Discarding is a check-in with only the DISCARD flag, position 0 and no comment, so its
        // error message reports position 0.
        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            this.checkVersion(SERVICE_VERSION_9_9_1810_690);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "discardDraft", "INF_ARCHIVE_ENTITYDISCARDBEGIN", new Object[]
                {
                    id, mHost,
                });
            final IACSession sess = this.getSessionPool().getSession();

            try {
                this.setAuditLogToSession(sess);

                try {
                    /* We check in the draft to discard it. */
                    sess.entityCheckIn(com.renlador.imisarc.client.EntityIdKind.INTERNAL,
                        id, EnumSet.of(EntityCheckInFlags.DISCARD), (short) 0, null);
                }
                catch(final IAClientException iace) {
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKIN",
                                                        iace, new Object[]
                                                        {
                                                            id, "0", mHost,
                                                        });
                }
                finally {
                    this.getAuditLog().clear();
                }
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "discardDraft", "INF_ARCHIVE_ENTITYDISCARDEND", new Object[]
                {
                    id, mHost,
                });
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "discardDraft");
        }
    }

    @NotNull
    @Override
    public IEntityStub getEntityInfo(EntityIdKind idKind,
                                     @NotNull String id) throws LoginException,
                                                                StorageConnectorException,
                                                                IOException
    {
        IEntityStub result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, id,
            });

        // The single-id overload uses this default scope of draft, parent, property, reference and
        // template information.
        final Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
        scope.add(EntityQueryScope.DRAFT);
        scope.add(EntityQueryScope.PARENT_INFO);
        scope.add(EntityQueryScope.PROPERTIES);
        scope.add(EntityQueryScope.REFERENCES);
        scope.add(EntityQueryScope.TEMPLATES);

        try {
            result = this.getEntityInfo(idKind, id, scope);
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo", result);
        }

        return result;
    }

    @NotNull
    @Override
    public IEntityStub getEntityInfo(EntityIdKind idKind,
                                     @NotNull String id,
                                     @NotNull Set<EntityQueryScope> scope) throws LoginException,
                                                                                  StorageConnectorException,
                                                                                  IOException
    {
        IEntityStub result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, id, scope,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            // The returned version decides below whether drafts are hidden.
            final long serviceVersion = this.checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITYINFOBEGIN", mHost);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /*
             * We load the information of the entity with the defined entity
             * query scope.
             */
            try {
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 Collections.singletonList(id),
                                                 null, EntityStub.
                                                 toBackEndEntityQueryScope(scope));
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            // Only the stub matching id in the requested format is used; any other returned stub
            // is ignored.
            com.renlador.imisarc.client.EntityStub entityStub = this.findEntityStub(entityStubs,
                                                                                idKind, id);

            if(null != entityStub) {
                // The template id is read before any filtering, so the template test below still
                // works after the draft test has cleared the stub.
                final String templateId = entityStub.getTemplateId();

                /* We do not give back information on draft entities. */
                if((SERVICE_VERSION_9_9_1810_690 <= serviceVersion) && (entityStub.isDraft())) {
                    // Drafts are hidden only on servers at or above SERVICE_VERSION_9_9_1810_690;
                    // on older servers a draft stub is returned like any other.
                    entityStub = null;
                }

                /*
                 * We give back no entities of the following types:
                 * - sys:EntityContainer
                 * - sys:DeletionStub
                 * - sys:ret:Review
                 */
                if((templateId.equals("sys:EntityContainer")) ||
                   (templateId.equals("sys:DeletionStub")) ||
                   (templateId.equals("sys:ret:Review"))) {
                    entityStub = null;
                }
            }

            // A missing stub and a filtered one both give ERR_ARCHIVE_GETENTITYINFO with the
            // requested id.
            if(null == entityStub) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                    id);
            }
            else {
                result = new EntityStub(this, entityStub);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITYINFOEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "getEntityInfo", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "getEntityInfo", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo", result);
        }

        return result;
    }

    @NotNull
    @Override
    public Map<String, IEntityStub> getEntityInfo(EntityIdKind idKind,
                                                  @NotNull Collection<String> ids) throws LoginException,
                                                                                          StorageConnectorException,
                                                                                          IOException
    {
        Map<String, IEntityStub> result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, ids,
            });

        // Same default scope as the single-id overload, built in another order.
        final Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
        scope.add(EntityQueryScope.TEMPLATES);
        scope.add(EntityQueryScope.PROPERTIES);
        scope.add(EntityQueryScope.PARENT_INFO);
        scope.add(EntityQueryScope.DRAFT);
        scope.add(EntityQueryScope.REFERENCES);

        try {
            result = this.getEntityInfo(idKind, ids, scope);
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo",
                         (null == result ?
                          "null" :
                          String.format("Size:%s", result.size())));
        }

        return result;
    }

    @NotNull
    @Override
    public Map<String, IEntityStub> getEntityInfo(EntityIdKind idKind,
                                                  @NotNull Collection<String> ids,
                                                  @NotNull Set<EntityQueryScope> scope) throws LoginException,
                                                                                               StorageConnectorException,
                                                                                               IOException
    {
        Map<String, IEntityStub> result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, ids, scope,
            });

        try {
            if(null == ids) {
                throw new NullPointerException("ids is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            // An empty collection is rejected after the closed check; a null one before it.
            if(0 == ids.size()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYIDS");
            }
            /* We check the version of the service used by the back-end. */
            final long serviceVersion = this.checkVersion(SERVICE_VERSION_9_x);
            // For internal ids every id must have the length of the first one. Example: "ab12"
            // then "ab123" throws ERR_ARCHIVE_VARIOUSIDS at the second id. Other id kinds allow
            // mixed lengths.
            int idLen = 0;
            for(final String id : ids) {
                if(null == id) {
                    throw new NullPointerException("ids contains a null reference.");
                }
                if(0 == id.length()) {
                    throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
                }
                if(EntityIdKind.INTERNAL == idKind) {
                    // idLen is 0 only before the first id, because empty ids have already been
                    // rejected.
                    if(0 == idLen) {
                        idLen = id.length();
                    }
                    if(idLen != id.length()) {
                        throw new StorageConnectorException("ERR_ARCHIVE_VARIOUSIDS");
                    }
                }
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITIESINFOBEGIN", mHost);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /*
             * We load the information of the entities with the defined entity
             * query scope.
             */
            try {
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 ids, null, EntityStub.
                                                 toBackEndEntityQueryScope(scope));
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            // Results are keyed by stub id in a sorted map, so duplicate ids collapse to one entry
            // and ids the server does not return are absent.
            result = new TreeMap<String, IEntityStub>();
            for(final com.renlador.imisarc.client.EntityStub entityStub : entityStubs) {
                /* If we find any draft then we throw an exception. */
                if((SERVICE_VERSION_9_9_1810_690 <= serviceVersion) && (entityStub.isDraft())) {
                    // Unlike the single-id overload, which throws for its one id, one draft here
                    // fails the whole call instead of being skipped.
                    throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                        entityStub.getId());
                }
                else {
                    final String templateId = entityStub.getTemplateId();

                    /*
                     * We give back no entities of the following types:
                     * - sys:EntityContainer
                     * - sys:DeletionStub
                     * - sys:ret:Review
                     *
                     * If we find any then we throw an exception.
                     */
                    if((templateId.equals("sys:EntityContainer")) ||
                       (templateId.equals("sys:DeletionStub")) ||
                       (templateId.equals("sys:ret:Review"))) {
                        // One system-template stub also fails the whole call, naming that stub's
                        // id.
                        throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                            entityStub.getId());
                    }
                    else {
                        result.put(entityStub.getId(),
                                   new EntityStub(this, entityStub));
                    }
                }
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITIESINFOEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo",
                         (null == result ?
                          "null" :
                          String.format("Size:%s", result.size())));
        }

        return result;
    }

    @NotNull
    @Override
    public IReadOnlyEntityRights getEffectiveRights(EntityIdKind idKind,
                                                    @NotNull String id,
                                                    @Nullable IDirectoryEntity subject) throws LoginException,
                                                                                               StorageConnectorException,
                                                                                               IOException
    {
        // Returns only the effective rights for one entity, with no draft or system-template
        // filtering.
        IReadOnlyEntityRights result = null;
        mLog.entering(this.getClass().getName(), "getEffectiveRights", new Object[]
            {
                idKind, id, subject,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            this.checkVersion(SERVICE_VERSION_9_x);

            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /* We do the query to get the effective rights. */
            try {
                // An empty query scope is sent along with the subject, which is null when no
                // directory entity is given.
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 Collections.singletonList(id),
                                                 (null == subject ?
                                                  null :
                                                  subject.getSubject()),
                                                 new HashSet<>());
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            /* We find the wanted information on the effective rights. */
            final com.renlador.imisarc.client.EntityStub entityStub = this.findEntityStub(entityStubs,
                idKind, id);

            if(null == entityStub) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                    id);
            }
            else {
                // Only the stub's effective rights are wrapped; the other stub details are
                // discarded.
                result = new EntityRights(null, entityStub.getEffectiveRights(), null);
            }
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEffectiveRights", result);
        }

        return result;
    }

    @Override
    public void setEntityStatus(EntityIdKind idKind,
                                @NotNull String id,
                                String status) throws LoginException,
                                                      StorageConnectorException,
                                                      IOException
    {
        mLog.entering(this.getClass().getName(), "setEntityStatus", new Object[]
            {
                idKind, id, status,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            /* We check the version of the service used by the back-end. */
            this.checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "setEntityStatus", "INF_ARCHIVE_SETENTITYSTATUSBEGIN", mHost);
            /* We load the information about a entity with default subject. */
            final IEntityStub entityStub = this.getEntityInfo(idKind, id);
            /* We retrieve the status pick list. */
            Long statusValue = null;
            // The entity is first loaded through the public getEntityInfo, which repeats the
            // checks, logs on its own and throws for drafts and system-template entities, so those
            // cannot have their status set. The status text is then looked up in the template's
            // sys:Status pick list; the cast assumes the template implements IInternalTemplate.
            final IPickListValue pickListValue = ((IInternalTemplate) entityStub.
                getTemplate()).
                getPickListValue("sys:Status", status);
            // An unknown status leaves the value null, and 0 is sent in its place.
            if(null != pickListValue) {
                statusValue = (Long) pickListValue.getValue();
            }

            final IACSession sess = this.getSessionPool().getSession();
            try {
                this.setAuditLogToSession(sess);

                /* We finally set the status of the entity. */
                try {
                    /* We set the status of this entity. */
                    sess.entitySetStatus(com.renlador.imisarc.client.EntityIdKind.
                                         INTERNAL,
                                         entityStub.getId(), (null == statusValue ?
                                                              0 :
                                                              statusValue.
                                                              intValue()));
                }
                catch(final IAClientException iace) {
                    // The back end is addressed by the stub's internal id whatever idKind the
                    // caller used; this error carries the status text rather than the host.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSTATUS",
                                                        iace, status);
                }
                finally {
                    // Cleared whether or not the status call succeeded; the report below is read
                    // only after success.
                    this.getAuditLog().clear();
                }

                /* We save the corresponding report for the audit trail. */
                this.saveReport(sess,
                                com.renlador.storageconnector.entitymodel.
                                ReportType.ENTITY_STATUS);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "setEntityStatus", "INF_ARCHIVE_SETENTITYSTATUSEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "setEntityStatus");
        }
    }

    @Override
    public void setEntitySecurityClass(EntityIdKind idKind, @NotNull String id, String code) throws LoginException, StorageConnectorException, IOException {
        mLog.entering(getClass().getName(), "setEntitySecurityClass", new Object[]{idKind, id, code});

        try {
            //throw exception if the id is a null reference
            if (null == id)
                throw new NullPointerException("id is a null reference.");

            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //throw exception if the entity identifier is an empty string
            if (0 == id.length()) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, getClass().getName(), "setEntitySecurityClass", "INF_ARCHIVE_SETENTITYSECURITYCLASSBEGIN", mHost);

            //get entity info
            IEntityStub entity = getEntityInfo(idKind, id);

            //get the target security class; an unknown code clears it
            Long securityClassId = null;
            // The code is looked up in the sys:SecurityClass pick list of the entity's template;
            // since the entity comes from getEntityInfo, drafts and system-template entities fail
            // there first.
            IPickListValue securityClass = ((IInternalTemplate) entity.getTemplate()).getPickListValue("sys:SecurityClass", code);
            if (null != securityClass)
                securityClassId = (Long) securityClass.getValue();

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                setAuditLogToSession(session);

                try {
                    //call the associated API
                    session.entitySetSecurityClass(com.renlador.imisarc.client.EntityIdKind.INTERNAL, entity.getId(),
                            null == securityClassId ? 0 : securityClassId.intValue());
                } catch (IAClientException iace) {
                    // The back end is addressed by the stub's internal id whatever idKind the
                    // caller used; this error carries the code.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSECURITYCLASS", iace, code);
                } finally {
                    //empty the Audit Log
                    getAuditLog().clear();
                }

                //save report
                saveReport(session, com.renlador.storageconnector.entitymodel.ReportType.ENTITY_SECURITY_CLASS);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "setEntitySecurityClass", "INF_ARCHIVE_SETENTITYSECURITYCLASSEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "setEntitySecurityClass");
        }
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getRootClasses(@Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        mLog.entering(getClass().getName(), "getRootClasses", new Object[]{sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, getClass().getName(), "getRootClasses", "INF_ARCHIVE_GETROOTCLASSESBEGIN", mHost);

            // No parent id or id kind is sent and only classes are requested; sort keys are
            // translated and categorization names passed as given.
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get the root classes information
                internalEntityCollection = session.getSubEntities(null, null,
                        EnumSet.of(com.renlador.imisarc.client.EntityCollection.Filter.CLASSES), null,
                        BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETROOTCLASSES", iace, mHost);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new EntityCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getRootClasses", "INF_ARCHIVE_GETROOTCLASSESEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getRootClasses", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getSubEntities(EntityIdKind entityIdKind, @Nullable String id, @Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        mLog.entering(getClass().getName(), "getSubEntities", new Object[]{filter, sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            // A null id kind defaults to INTERNAL.
            if (null == entityIdKind)
                entityIdKind = EntityIdKind.INTERNAL;

            // A null filter allows every entity type and sends no item; otherwise the filter's
            // types are translated and its item, when set, is sent as its toString text.
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get the sub entities information
                internalEntityCollection = session.getSubEntities(Entity.toBackEndEntityIdKind(entityIdKind), id,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETSUBENTITIES", iace, new Object[]{id, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new EntityCollection(this, internalEntityCollection);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getSubEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IDeletionStub getDeletedEntity(EntityIdKind entityIdKind, @NotNull String id) throws LoginException, StorageConnectorException, IOException {
        // Here the empty-id check comes before the closed check, the reverse of most methods.
        IDeletionStub result = null;
        mLog.entering(getClass().getName(), "getDeletedEntity", new Object[]{entityIdKind, id});

        try {
            //throw exception if the id is a null reference
            if (null == id)
                throw new NullPointerException("ids is a null reference.");

            //throw exception if the entity identifier is an empty string
            if (0 == id.length()) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");

            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntity", "INF_ARCHIVE_GETDELETEDENTITYBEGIN", mHost);

            IReadOnlyList<com.renlador.imisarc.client.EntityStub> internalEntityStubs = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entities information
                internalEntityStubs = session.entityGetInfo(Entity.toBackEndEntityIdKind(entityIdKind), Collections.singletonList(id));
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", iace, mHost);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            // No query scope was passed to entityGetInfo; only the stub matching id in the
            // requested format is used.
            com.renlador.imisarc.client.EntityStub entityStub = findEntityStub(internalEntityStubs, entityIdKind, id);

            if (null == entityStub)
                throw new StorageConnectorException("ERR_ARCHIVE_GETDELETEDENTITY", id);

            // Only stubs with the sys:EntityContainer or sys:DeletionStub template count as
            // deleted entities; anything else gives ERR_ARCHIVE_GETDELETEDENTITY.
            if (!entityStub.getTemplateId().equals("sys:EntityContainer") && !entityStub.getTemplateId().equals("sys:DeletionStub")) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_GETDELETEDENTITY", id);

            result = new DeletionStub(this, entityStub);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntity", "INF_ARCHIVE_GETDELETEDENTITYEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getDeletedEntity", result);
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IDeletionStub> getDeletedEntities(DeletionKind deletionKind, @Nullable Collection<EntitySortKey> sortKeys) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IDeletionStub> result = null;
        mLog.entering(getClass().getName(), "getDeletedEntities", new Object[]{deletionKind, sortKeys});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntities", "INF_ARCHIVE_GETDELETEDENTITIESBEGIN", mHost);

            String codePath;
            // Each deletion kind maps to its own classification code path; any other value throws
            // IllegalArgumentException, and a null kind throws NullPointerException from the
            // switch.
            switch (deletionKind) {
                case DELETED:
                    codePath = "C=sys^C=Trash^C=Deleted";
                    break;
                case DISPOSED:
                    codePath = "C=sys^C=Trash^C=Disposed";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid deletion kind.");
            }
            // Every entity type is requested and no item is sent; the answer is wrapped in a
            // DeletionCollection.
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entity children information
                internalEntityCollection = session.getSubEntities(com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE, codePath,
                        EnumSet.allOf(com.renlador.imisarc.client.EntityCollection.Filter.class), null, BaseCollection.toBackEndSortKeys(sortKeys), null);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", iace, new Object[]{codePath, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new DeletionCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntities", "INF_ARCHIVE_GETDELETEDENTITIESEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getDeletedEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IDraftStub> getDrafts(@Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        // Needs SERVICE_VERSION_9_9_1810_690; the children of the drafts classification code are
        // wrapped in a DraftCollection.
        IEntityCollection<IDraftStub> result = null;
        mLog.entering(getClass().getName(), "getDrafts", new Object[]{sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_9_1810_690);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDrafts", "INF_ARCHIVE_GETDRAFTSBEGIN", mHost);

            String codePath = "C=sys^C=Drafts";
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entity children information
                internalEntityCollection = session.getSubEntities(com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE, codePath,
                        EnumSet.allOf(com.renlador.imisarc.client.EntityCollection.Filter.class), null, BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", iace, new Object[]{codePath, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new DraftCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDrafts", "INF_ARCHIVE_GETDRAFTSEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getDrafts", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getLogEntities(LogType logType, @Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        mLog.entering(getClass().getName(), "getLogEntities", new Object[]{logType, sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(SERVICE_VERSION_9_x);

            String codePath;
            // Only IMPORT and EXPORT have a code path; any other type throws
            // IllegalArgumentException.
            switch (logType) {
                case IMPORT:
                    codePath = "C=sys^C=Logs^C=Import";
                    break;
                case EXPORT:
                    codePath = "C=sys^C=Logs^C=Export";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid log type.");
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getLogEntities", "INF_ARCHIVE_GETLOGSBEGIN", new Object[]{logType, mHost});

            // Delegates to the public getSubEntities, which repeats the closed and version checks
            // and logs its own errors, so a failure here is logged twice.
            result = getSubEntities(EntityIdKind.CLASSIFICATION_CODE, codePath, EntityFilter.ALL, sortKeys, categorizationPropertyNames);

            mLog.logEntry(Level.INFO, getClass().getName(), "getLogEntities", "INF_ARCHIVE_GETLOGSEND", new Object[]{logType, mHost});
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getLogEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    /**
     * Selects which of policies and queryExpression createReview requires.
     */
    enum ReviewType {
        REGULAR,
        AD_HOC
    }
    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IEntityCollection<ISearchedEntityStub> search(@Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys, @NotNull Set<SearchOptions> options, String searchExpression, @Nullable Collection<String> categorizationPropertyNames, Long maxElements) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<ISearchedEntityStub> result = null;
        mLog.entering(getClass().getName(), "search", new Object[] { filter, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements });
        try {
            // Searches the whole archive: no id kind and no id are sent. A null filter allows
            // every type, options and sort keys are translated, and maxElements is passed through
            // unchanged, null included.
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHBEGIN", mHost);
            IACSession session = getSessionPool().getSession();
            com.renlador.imisarc.client.EntityCollection entityCollection;
            try {
                entityCollection = session.search(
                        null,
                        null,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        BaseCollection.toBackEndOptions(options),
                        searchExpression,
                        categorizationPropertyNames,
                        maxElements);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_SEARCHARCHIVE", e, mHost);
            } finally {
                getSessionPool().releaseSession(session);
            }

            result = new SearchCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "search", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IEntityCollection<ISearchedEntityStub> search(final EntityIdKind idKind, @Nullable final String id, @Nullable final EntityFilter filter, @Nullable final Collection<EntitySortKey> sortKeys, @NotNull final Set<SearchOptions> options, final String searchExpression, @Nullable final Collection<String> categorizationPropertyNames, final Long maxElements) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<ISearchedEntityStub> result = null;
        mLog.entering(getClass().getName(), "search", new Object[] { filter, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements });
        try {
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHBEGIN", mHost);
            // Unlike the archive-wide search, a null id kind defaults to INTERNAL here, and a null
            // id is sent as null.
            final EntityIdKind entityIdKind = null == idKind ? EntityIdKind.INTERNAL : idKind;
            IACSession session = getSessionPool().getSession();
            com.renlador.imisarc.client.EntityCollection entityCollection;
            try {
                entityCollection = session.search(
                        Entity.toBackEndEntityIdKind(entityIdKind),
                        id,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        BaseCollection.toBackEndOptions(options),
                        searchExpression,
                        categorizationPropertyNames,
                        maxElements);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_SEARCHARCHIVE", e, mHost);
            } finally {
                getSessionPool().releaseSession(session);
            }

            result = new SearchCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "search", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }
    @NotNull
    Review createReview(ReviewType type, @Nullable IEntityStub scope, @Nullable Collection<IRetentionPolicy> policies, @Nullable String queryExpression) throws LoginException, StorageConnectorException, IOException {
        Review result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { type, scope, policies, queryExpression });
        try {
            // For REGULAR, policies must be non-null and non-empty; for AD_HOC, queryExpression
            // must be. The null checks run before the closed check and the emptiness checks after
            // it. Example: an AD_HOC call with "" passes the null check and then fails with
            // ERR_ARCHIVE_NOQUERYEXPRESSION.
            if (ReviewType.REGULAR == type && null == policies) throw new NullPointerException("policies is a null reference.");
            if (ReviewType.AD_HOC == type && null == queryExpression) throw new NullPointerException("queryExpression is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            if (ReviewType.REGULAR == type && 0 == policies.size()) throw new StorageConnectorException("ERR_ARCHIVE_NORETENTIONPOLICIES");
            if (ReviewType.AD_HOC == type && 0 == queryExpression.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOQUERYEXPRESSION");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "createReview", "INF_ARCHIVE_REVIEWCREATEBEGIN", mHost);
            IACSession session = getSessionPool().getSession();
            try {
                com.renlador.imisarc.client.Entity iacEntity = null;
                try {
                    setAuditLogToSession(session);
                    try {
                        // Reviews are created as FOLDER entities with the sys:ret:Review template
                        // under the reviews classification code, the same place getReviews lists
                        // and the template getReviewInfo requires.
                        iacEntity = session.entityCreate(
                                EntityType.FOLDER,
                                "sys:ret:Review",
                                com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
                                "C=sys^C=Retention^C=Reviews");
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", e, mHost);
                    }
                } finally {
                    getAuditLog().clear();
                }

                Review review = new Review();
                // The review is initialised with the borrowed session before the session is
                // released; both review types get the scope, and only the type-specific argument
                // differs.
                review.initialize(this, session, iacEntity);
                switch (type) {
                    case REGULAR:
                        review.setScope(scope);
                        review.setRetentionPolicies(policies);
                        break;
                    case AD_HOC:
                        review.setScope(scope);
                        review.setQueryExpression(queryExpression);
                        break;
                    default: throw new IllegalArgumentException("Invalid review type.");
                }
                result = review;
            } finally {
                getSessionPool().releaseSession(session);
            }
            mLog.logEntry(Level.INFO, getClass().getName(), "createReview", "INF_ARCHIVE_REVIEWCREATEEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview createReview(@Nullable IEntityStub scope, @NotNull Collection<IRetentionPolicy> policies) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { scope, policies });
        // The REGULAR path receives the policies and no query expression.
        try { result = this.createReview(ReviewType.REGULAR, scope, policies, null); }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview createReview(@Nullable final IEntityStub scope, @NotNull final String queryExpression) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { scope, queryExpression });
        // The AD_HOC path receives the query expression and no policies.
        try { result = this.createReview(ReviewType.AD_HOC, scope, null, queryExpression); }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    @NotNull
    public IEntityCollection<IReviewStub> getReviews(@Nullable final Collection<EntitySortKey> sortKeys, @Nullable final Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        // Only FOLDERS are requested under the reviews classification code, matching the folder
        // type createReview uses.
        IEntityCollection<IReviewStub> result = null;
        mLog.entering(getClass().getName(), "getReviews", new Object[] { sortKeys, categorizationPropertyNames });
        try {
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviews", "INF_ARCHIVE_GETREVIEWSBEGIN", mHost);
            com.renlador.imisarc.client.EntityCollection entityCollection = null;
            IACSession session = getSessionPool().getSession();
            try {
                entityCollection = session.getSubEntities(
                        com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
                        "C=sys^C=Retention^C=Reviews",
                        EnumSet.of(com.renlador.imisarc.client.EntityCollection.Filter.FOLDERS),
                        null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        categorizationPropertyNames);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
                        new Object[] { "C=sys^C=Retention^C=Reviews", mHost });
            } finally {
                getSessionPool().releaseSession(session);
            }

            result = new ReviewCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviews", "INF_ARCHIVE_GETREVIEWSEND", mHost);

        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "getReviews", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReviewStub getReviewInfo(EntityIdKind idKind, @NotNull final String id) throws LoginException, StorageConnectorException, IOException {
        IReviewStub result = null;
        mLog.entering(getClass().getName(), "getReviewInfo", new Object[] { idKind, id });
        try {
            if (null == id) throw new NullPointerException("id is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviewInfo", "INF_ARCHIVE_GETREVIEWINFOBEGIN", mHost);
            // Only property and template information is requested.
            Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
            scope.add(EntityQueryScope.PROPERTIES);
            scope.add(EntityQueryScope.TEMPLATES);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            IACSession session = getSessionPool().getSession();
            try {
                entityStubs = session.entityGetInfo(Entity.toBackEndEntityIdKind(idKind), Collections.singletonList(id), null, EntityStub.toBackEndEntityQueryScope(scope));
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", e, mHost);
            } finally {
                getSessionPool().releaseSession(session);
            }

            com.renlador.imisarc.client.EntityStub entityStub = Archive.findEntityStub(entityStubs, idKind, id);
            // A stub with any other template is treated as not found.
            if (null != entityStub && !entityStub.getTemplateId().equals("sys:ret:Review")) entityStub = null;
            if (null == entityStub) throw new StorageConnectorException("ERR_ARCHIVE_GETREVIEWINFO", id);
            result = new ReviewStub(this, entityStub);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviewInfo", "INF_ARCHIVE_GETREVIEWINFOEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "getReviewInfo", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview openReview(EntityIdKind idKind, @NotNull final String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "openReview", new Object[] { idKind, id, mode });
        try {
            if (null == id) throw new NullPointerException("id is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            checkVersion(SERVICE_VERSION_9_x);
            mLog.logEntry(Level.INFO, getClass().getName(), "openReview", "INF_ARCHIVE_REVIEWOPENBEGIN", new Object[] { id, mHost });
            IACSession session = getSessionPool().getSession();
            try {
                com.renlador.imisarc.client.Entity iacEntity = null;
                try {
                    setAuditLogToSession(session);
                    try {
                        // The entity is opened with the caller's id kind and translated access
                        // mode, then wrapped as a Review initialised with the borrowed session.
                        iacEntity = session.entityOpen(Entity.toBackEndEntityIdKind(idKind), id, null, Entity.toBackEndEntityAccess(mode), null);
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", e,
                                new Object[] { id, "null", mHost });
                    }
                } finally {
                    getAuditLog().clear();
                }

                Review review = new Review();
                review.initialize(this, session, iacEntity);
                result = review;
            } finally {
                getSessionPool().releaseSession(session);
            }
            mLog.logEntry(Level.INFO, getClass().getName(), "openReview", "INF_ARCHIVE_REVIEWOPENEND", new Object[] { id, mHost });
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "openReview", result); }
        return result;
    }

	@NotNull
    public InputStream auditLogQuery(@NotNull final com.renlador.storageconnector.AuditQuery parameters) 
		throws LoginException, StorageConnectorException, IOException {
        InputStream result = null;

        mLog.entering(getClass().getName(), "auditLogQuery", parameters);

        try {
            if (null == parameters) {
                throw new NullPointerException("parameters is a null reference.");
            }

            if (isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			checkVersion(SERVICE_VERSION_9_x);

            mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery", "INF_ARCHIVE_AUDITLOGQUERYBEGIN", mHost);
			
            final IAObjectOptions objectOptions = new IAObjectOptions();
			
			// The id type and encoding are taken from the pool's session context and copied into
			// the object options; values without a case here throw IllegalArgumentException.
			switch(getSessionPool().getContext().getEntityIdType()) {
				case ID192:
					objectOptions.setIdType(IAObjectIdType.ID192);
					break;
					
				case ID256:
					objectOptions.setIdType(IAObjectIdType.ID256);
					break;
					
				default:
					throw new IllegalArgumentException("Invalid entity identifier type.");
			}
			
			switch(getSessionPool().getContext().getEntityIdEncoding()) {
				case BASE16:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE16);
					break;
					
				case BASE64:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE64);
					break;
					
				case BASE85:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE85);
					break;
					
				default:
					throw new IllegalArgumentException("Invalid entity identifier encoding.");
			}

            final IACSession session = getSessionPool().getSession();

            try {
                // The parameters are translated by toBackEndAuditQuery, which throws
                // IllegalArgumentException for an enum it cannot translate; the stream is returned
                // as the back end gave it.
                result = session.auditLogQuery(toBackEndAuditQuery(parameters), objectOptions);
            }
            catch (IAClientException e) {
                // This error carries no host argument.
                throw new StorageConnectorException("ERR_IASESSION_AUDITLOGQUERY", e);
            }
            finally {
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery", "INF_ARCHIVE_AUDITLOGQUERYEND", mHost);
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "auditLogQuery", result);
        }

        return result;
    }
	
	void saveReport(final IACSession session, final com.renlador.storageconnector.entitymodel.ReportType type)
		throws LoginException, IOException {
		// Copies a report from the session into this thread's slot for its type. Only move, status
		// and security-class reports are accepted; any other type throws
		// UnsupportedOperationException. A null report stores nothing, so an earlier report of
		// that type on this thread stays.
		mLog.entering(getClass().getName(), "saveReport", type);
		
		try {
			switch(type) {
				case ENTITY_MOVE:
				case ENTITY_STATUS:
                case ENTITY_SECURITY_CLASS:
					final InputStream report = session.getReport(toBackEndReportType(type));
					
					if(null != report) {
						byte[] bytes = null;
						
						try {
							final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
							
							try {
								int readLen = 0;
								// Reads up to 8192 bytes at a time into memory; for example a
								// 20000-byte report needs at least three reads.
								final byte[] buffer = new byte[8192];
								
								// The loop stops on -1 at end of stream and also on a read that
								// returns 0.
								while(0 < (readLen = report.read(buffer))) {
									memoryStream.write(buffer, 0, readLen);
								}
								
								bytes = memoryStream.toByteArray();
							}
							finally {
								try {
									// Failures while closing are ignored so they cannot replace
									// the bytes already read or an earlier exception.
									memoryStream.close();	
								}
								catch(Throwable e) {}
							}
						}
						finally {
							try {
								report.close();
							}
							catch(Throwable e) {}
						}
						
						switch(type) {
							case ENTITY_MOVE:
								// The slot is created under mGuard because the field is shared by
								// all threads; the bytes set are still visible only to the calling
								// thread.
								synchronized (mGuard) {
									if(null == mMoveLog) {
										mMoveLog = new ThreadLocal<>();
									}
								
									mMoveLog.set(bytes);
								}
								break;
								
							case ENTITY_STATUS:
								synchronized (mGuard) {
									if(null == mStatusLog) {
										mStatusLog = new ThreadLocal<>();
									}
								
									mStatusLog.set(bytes);
								}
								break;
                            case ENTITY_SECURITY_CLASS:
                                synchronized (mGuard) {
                                    if(null == mSecurityClassLog) {
                                        mSecurityClassLog = new ThreadLocal<>();
                                    }

                                    mSecurityClassLog.set(bytes);
                                }
                                break;
							default:
								break;
						}
					}
					
					break;
					
				default:
					throw new UnsupportedOperationException("Report " + type + " not supported.");
			}
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "saveReport", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "saveReport", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "saveReport");
		}
	}
	
	@Nullable
	public InputStream getReport(final com.renlador.storageconnector.entitymodel.ReportType type)
		throws StorageConnectorException {
		// Hands back the last report saved on this thread for the given type as a fresh stream
		// over the stored bytes, then empties the slot so a second call returns null. Example:
		// thread A moves an entity; getReport(ENTITY_MOVE) on thread A returns the report once,
		// while the same call on thread B returns null.
		InputStream result = null;
		
		mLog.entering(getClass().getName(), "getReport", type);
		
		try {
			if(isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			checkVersion(SERVICE_VERSION_9_x);
			
			ThreadLocal<byte[]> threadLocal = null;
			
			switch(type) {
				case ENTITY_MOVE:
					threadLocal = mMoveLog;
					break;
					
				case ENTITY_STATUS:
					threadLocal = mStatusLog;
					break;

                case ENTITY_SECURITY_CLASS:
                    threadLocal = mSecurityClassLog;
                    break;

				default:
					throw new UnsupportedOperationException("Report " + type + " not supported.");
			}
			
			// A slot that was never created means no report of that type was saved since the
			// archive opened, so the result stays null.
			if(null != threadLocal) {
				final byte[] bytes = threadLocal.get();
				
				if(null != bytes) {
					result = new ByteArrayInputStream(bytes, 0, bytes.length);
					threadLocal.set(null);
				}
			}
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "getReport", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "getReport", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "getReport", result);
		}
		
		return result;
	}
	
	public String getSystemPropertyName(final SystemProperty systemProperty) {
		// Delegates to Property; no closed check is made.
		return Property.getSystemPropertyName(systemProperty);
	}
	
	public String getPublicClassificationCode(final String classificationCode)
        throws LoginException, StorageConnectorException, IOException {
        String result = null;

        mLog.entering(getClass().getName(), "getPublicClassificationCode", classificationCode);

        try {
            // No closed or version check of its own; a closed archive still fails in
            // getSessionPool with ERR_ARCHIVE_CLOSED.
            final IACSession session = getSessionPool().getSession();

            try {
                result = session.getPublicClassificationCode(classificationCode);
            }
            catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETPUBLICCLASSCODE", e);
            }
            finally {
                getSessionPool().releaseSession(session);
            }
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getPublicClassificationCode", result);
        }

        return result;
    }
	
	@NotNull
	public EntitySortKey getSystemPropertySortKey(final SystemProperty systemProperty, final EntitySortKeyDirection direction) {
		// Builds a sort key from the system property's name and the given direction.
		final String propertyName = Property.getSystemPropertyName(systemProperty);
		return new EntitySortKey(propertyName, direction);
	}
	
	public String getInternalId(final String externalId)
        throws LoginException, StorageConnectorException, IOException {
        // Resolves an external id to an internal id through the back end; unlike most operations
        // there is no version check.
        String result = null;

        mLog.entering(getClass().getName(), "getInternalId", externalId);

        try {
            if (null == externalId) {
                throw new NullPointerException("externalId is a null reference.");
            }

            if (isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }

            if (0 == externalId.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getInternalId",
                          "INF_ARCHIVE_GETINTIDBEGIN", new Object[]{externalId, mHost});

			final IACSession session = getSessionPool().getSession();

            try {
                result = session.objectResolveExternalId(externalId, null);
            }
            catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETINTID", e, externalId);
            }
            finally {
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getInternalId",
                          "INF_ARCHIVE_GETINTIDEND", new Object[]{externalId, result, mHost});
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getInternalId", result);
        }

        return result;
    }
	
	@NotNull
    public IDirectoryEntity getInvalidDirectoryEntity() {
        // A new placeholder object on every call.
        return new InvalidDirectoryEntity();
    }
	
	@NotNull
	public IReadOnlyMap<String, IDirectoryEntity> getMembers()
	    throws StorageConnectorException {
		// Answers from SharedData for this host; a null group name asks for all members.
		return SharedData.getInstance().getDirectoryEntities(getHost(), null);
	}
	
	@NotNull
	public IReadOnlyList<IDirectoryEntity> search(final String query)
		throws StorageConnectorException {
		// Directory search is answered from SharedData for this host, not from the server.
		return SharedData.getInstance().searchDirectoryEntities(getHost(), query);
	}

	@NotNull
    public IReadOnlyMap<String, IDirectoryEntity> getGroupMembers(@NotNull final String groupName)
        throws StorageConnectorException {
        IReadOnlyMap<String, IDirectoryEntity> result = null;

        mLog.entering(getClass().getName(), "getGroupMembers", groupName);

        try {
            // Null is rejected with NullPointerException and an empty name with
            // ERR_DIRECTORY_NOGROUPNAME, before SharedData is asked.
            if (null == groupName) {
                throw new NullPointerException("groupName is a null reference.");
            }

            if (0 == groupName.length()) {
                throw new StorageConnectorException("ERR_DIRECTORY_NOGROUPNAME");
            }

            result = SharedData.getInstance().getDirectoryEntities(getHost(), groupName);
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getGroupMembers", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getGroupMembers", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getGroupMembers",
                         (null == result) ? "null" : String.format("Size:%s", result.size()));
        }

        return result;
    }
	
	@Nullable
	public IUserProfile getUserProfile()
        throws LoginException, StorageConnectorException, IOException {
        IUserProfile result = null;

        mLog.entering(getClass().getName(), "getUserProfile");

        try {
            // The closed check, the server call and the wrapping run under mGuard; the result is
            // null when the back end returns no profile. A LoginException is not caught below, so
            // it leaves without an error log entry.
            synchronized (mGuard) {
                if (isClosed()) {
                    throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
                }

                mLog.logEntry(Level.INFO, getClass().getName(), "getUserProfile",
                              "INF_DIRECTORY_GETUSERPROFILEBEGIN", mHost);
				
				final IACSession session = getSessionPool().getSession();
				
				com.renlador.imisarc.client.UserProfile userProfileCS = null;
				
                try {
                    userProfileCS = session.directoryGetUserProfile();
                }
                catch (IAClientException e) {
                    throw new StorageConnectorException("ERR_IASESSION_GETUSERPROFILE", e, getHost());
                }
                finally {
                    getSessionPool().releaseSession(session);
                }

                if (null != userProfileCS) {
                    result = new UserProfile(this, userProfileCS);
                }

                mLog.logEntry(Level.INFO, getClass().getName(), "getUserProfile",
                              "INF_DIRECTORY_GETUSERPROFILEEND", getHost());
            }
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getUserProfile", result);
        }

        return result;
    }
	
	public void objectTransfer(final EntityIdKind sourceIdKind,
							   final List<String> sourceIds,
							   final EntityIdKind targetIdKind,
							   final String targetId,
                               final String targetContentName,
							   @Nullable final List<String> descriptions)
		throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this, "objectTransfer",
				new Object[]{sourceIdKind, sourceIds, targetIdKind, targetId, targetContentName, descriptions});
		
		try {
			// Arguments are checked before the archive's state: null kinds, ids, target and
			// content name, an empty id list, and a description count that differs from the id
			// count. Example: three source ids with two descriptions throw
			// ERR_ARCHIVE_OBJDESCCOUNT; a null description list is allowed.
			if(null == sourceIdKind) {
                throw new NullPointerException("sourceIdKind is a null reference.");
            }

            if(null == sourceIds) {
                throw new NullPointerException("sourceIds is a null reference.");
            }

            if(0 == sourceIds.size()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOOBJIDS");
            }

            if(null == targetIdKind) {
                throw new NullPointerException("targetIdKind is a null reference.");
            }

            if(null == targetId) {
                throw new NullPointerException("targetId is a null reference.");
            }

            if(null == targetContentName) {
                throw new NullPointerException("targetContentName is a null reference.");
            }

            if((null != descriptions) && (sourceIds.size() != descriptions.size())) {
                throw new StorageConnectorException("ERR_ARCHIVE_OBJDESCCOUNT");
            }

            if(isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			// Transfer needs at least SERVICE_VERSION_9_10_1903_695, the highest minimum in this
			// class.
			checkVersion(SERVICE_VERSION_9_10_1903_695);
            mLog.info(this, "objectTransfer", "INF_ARCHIVE_OBJTRANSFERBEGIN", new Object[]{mHost});
			
			final IACSession session = getSessionPool().getSession();
			
			try {
				setAuditLogToSession(session);
				
				try {
					// Both id kinds are translated; no report is saved after a transfer.
					session.objectTransfer(Entity.toBackEndEntityIdKind(sourceIdKind), sourceIds, Entity.toBackEndEntityIdKind(targetIdKind), targetId, targetContentName, descriptions);
				}
				catch(IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_OBJTRANSFER", e, mHost);
				}
				finally {
					getAuditLog().clear();
				}
			}
			finally {
				getSessionPool().releaseSession(session);
			}
            
            mLog.info(this, "objectTransfer", "INF_ARCHIVE_OBJTRANSFEREND", new Object[]{mHost});
		}
		catch(StorageConnectorException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(IOException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		finally {
			mLog.exiting(this, "objectTransfer");
		}
	}
	
	public void close() {
		mLog.entering(getClass().getName(), "close");

        try {
            // All work runs under mGuard and only while open, so a second call does nothing.
            synchronized (mGuard) {
                if (!isClosed()) {
					// The audit-log slot is nulled first, which is what makes isClosed return
					// true; set(null) clears only the calling thread's value before the field is
					// dropped.
					if(null != mSessionTLSSlot) {
						mSessionTLSSlot.set(null);
						mSessionTLSSlot = null;
					}
					
					// Report slots are dropped the same way, and only those created by an earlier
					// saveReport exist to drop.
					if(null != mMoveLog) {
						mMoveLog.set(null);
						mMoveLog = null;
					}
					
					if(null != mStatusLog) {
						mStatusLog.set(null);
						mStatusLog = null;
					}

                    if(null != mSecurityClassLog) {
                        mSecurityClassLog.set(null);
                        mSecurityClassLog = null;
                    }
					
                    // The pool is handed back to the pool manager rather than closed here.
                    if (null != mSessionPool) {
                        mIASessionPoolManager.releaseSessionPool(mSessionPool);
                        mSessionPool = null;
                    }
					
					// The listener lists are guarded by this object's monitor, so it is taken
					// inside mGuard here.
					synchronized (this) {
						if(null != mConnectingListeners) {
							mConnectingListeners.clear();
							mConnectingListeners = null;
						}
						
						if(null != mAuthenticatingListeners) {
							mAuthenticatingListeners.clear();
							mAuthenticatingListeners = null;
						}
					}

                    // Unregistering from SharedData is the last step.
                    SharedData.getInstance().remove(this);
                }
            }
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "close", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "close");
        }
	}
	
	// /////////////////////////////////////////////////////////////////////
    // Overrides java.lang.Object
    // /////////////////////////////////////////////////////////////////////
	
	@Override
    public String toString() {
        // The text includes the host name.
        return "IMiS/ARChive Storage Server at " + mHost;
    }

}
