/*
 * Wraps one back-end archive entity (a class, folder or document) for the storage connector. The
 * static factories create or open the back-end entity through a session, choose the Class, Folder
 * or Document subclass from the type the back end reports, and bind it with initialize. Getters
 * either read the back-end object directly or fill lazy caches: sub-entity templates, references,
 * ACL, property and content maps, and the save log. initialize clears all of these caches
 * together, so a save that keeps the entity open makes later reads fetch fresh values. Most
 * instance methods lock the guard inherited from AbstractEntityStub. The archive's shared audit
 * log is handed to the session around back-end writes and cleared afterwards.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.GlobalizedException;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityAccess;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.PropertyType;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.ContentTypeMapper;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IContent;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ReportType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;
import com.renlador.util.ReadOnlyTreeSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.security.auth.login.LoginException;

/**
 * Holds the back-end data and the caches built from it. The factories below instantiate Class,
 * Folder or Document through the no-argument constructor and then call initialize, so a new
 * instance has no back-end data until that call.
 */
abstract class AbstractEntity extends AbstractEntityStub {

    /**
     * Read-only property map that hides entries whose names start with "sys:imp:" from size,
     * keySet, values, entrySet, equals and hashCode, but still returns them from get. For example,
     * given "Amount" and "sys:imp:Batch", size() is 1 and containsKey("sys:imp:Batch") is false,
     * yet get("sys:imp:Batch") returns that property.
     */
    private static final class ConsolidatedPropertyMap
    implements IReadOnlyMap<String, IProperty> {

        /**
         * Orders entries by key alone so that the TreeSet built in entrySet can hold Map.Entry
         * objects, which are not Comparable themselves. This matches the key order of the backing
         * TreeMap.
         */
        static class EntryComparator
        implements Comparator<Map.Entry<String, IProperty>> {

            /**
             * Compares with String.compareTo, so keys are in case-sensitive lexicographic order. A
             * null key would throw, but the constructor only copies keys from the supplied map.
             */
            @Override
            public int compare(Map.Entry<String, IProperty> left,
                               Map.Entry<String, IProperty> right) {
                return left.getKey().compareTo(right.getKey());
            }
        }

        /**
         * Entries split out by the "sys:imp:" prefix. They are reachable only through get.
         */
        private Map<String, IProperty> mPrivateProperties = null;
        /**
         * Entries visible through every Map view and used for size, equality and hash.
         */
        private Map<String, IProperty> mProperties = null;

        /**
         * These three views are built on first request and then reused. That is valid because
         * neither backing map is written after the constructor finishes.
         */
        private transient volatile Set<String> mKeySet = null;
        private transient volatile Collection<IProperty> mValues = null;
        private transient volatile Set<Map.Entry<String, IProperty>> mEntrySet = null;

        public ConsolidatedPropertyMap(Map<String, IProperty> values) {
            mPrivateProperties = new TreeMap<String, IProperty>();
            // Both maps are TreeMaps, so key order does not depend on the iteration order of the
            // supplied map.
            mProperties = new TreeMap<String, IProperty>();
            // Move private properties from the user-accessible properties to the private collection.
            for ( Map.Entry<String, IProperty> entry : values.entrySet() ) {
                // The prefix test decides visibility. A name such as "sys:Title" does not match
                // and stays visible in this map.
                if ( entry.getKey().startsWith("sys:imp:") ) {
                    mPrivateProperties.put(entry.getKey(), entry.getValue());
                }
                else {
                    mProperties.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public int size() {
            // Counts only visible entries, so isEmpty can be true while get still finds a
            // "sys:imp:" key.
            return mProperties.size();
        }

        @Override
        public boolean isEmpty() {
            return 0 == size();
        }

        @Override
        public boolean containsKey(@NotNull Object key) {
            // Null and non-String keys throw instead of returning false, so callers must pass a
            // String key.
            if ( null == key ) {
                throw new NullPointerException("key is a null reference.");
            }
            if ( ! String.class.isInstance(key) ) {
                throw new ClassCastException("key is not String.");
            }
            // Looks only at visible keys, so containsKey stays consistent with keySet even though
            // get answers for more keys.
            return mProperties.containsKey(key);
        }

        @Override
        public boolean containsValue(@NotNull Object value) {
            // Same strict checking as containsKey, here applied to values and IProperty.
            if ( null == value ) {
                throw new NullPointerException("value is a null reference.");
            }
            if ( ! IProperty.class.isInstance(value) ) {
                throw new ClassCastException("value is not IProperty.");
            }
            return mProperties.containsValue(value);
        }

        @Override
        public IProperty get(@NotNull Object key) {
            if ( null == key ) {
                throw new NullPointerException("key is a null reference.");
            }
            if ( ! String.class.isInstance(key) ) {
                throw new ClassCastException("key is not String.");
            }
            // The visible map is checked first and the hidden map only on a miss. Because the
            // constructor splits keys by prefix, a key lives in exactly one of the two maps.
            IProperty result = mProperties.get(key);
            if ( null == result ) {
                result = mPrivateProperties.get(key);
            }
            return result;
        }

        @Override
        @NotNull
        public Set<String> keySet() {
            if ( null == mKeySet ) {
                // Built from visible keys only, wrapped as a read-only set.
                mKeySet = new ReadOnlyTreeSet<String>(mProperties.keySet());
            }
            return mKeySet;
        }

        @Override
        @NotNull
        public Collection<IProperty> values() {
            if ( null == mValues ) {
                // Values in visible-key order, because they come from the TreeMap.
                mValues = new ReadOnlyArrayList<IProperty>(mProperties.values());
            }
            return mValues;
        }

        @Override
        @NotNull
        public Set<Map.Entry<String, IProperty>> entrySet() {
            if ( null == mEntrySet ) {
                // Entries are copied into a sorted set using EntryComparator and then wrapped
                // read-only. Later calls return the same wrapped set.
                SortedSet<Map.Entry<String, IProperty>> entrySet =
                        new TreeSet<Map.Entry<String, IProperty>>(new EntryComparator());
                entrySet.addAll(mProperties.entrySet());
                mEntrySet = new ReadOnlyTreeSet<Map.Entry<String, IProperty>>(entrySet);
            }
            return mEntrySet;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            // Equality compares only the visible entry sets. Two maps that differ only in
            // "sys:imp:" entries are equal.
            return object instanceof ConsolidatedPropertyMap
                    && this.entrySet().equals(((ConsolidatedPropertyMap) object).entrySet());
        }

        @Override
        public int hashCode() {
            // Sums the entry hashes, the usual Map hash formula. Since it uses the same visible
            // entries as equals, equal maps give equal hashes.
            int h = 0;
            for ( Map.Entry<String, IProperty> entry : this.entrySet() ) {
                h += entry.hashCode();
            }
            return h;
        }
    }

    /**
     * Classification codes form a path whose segments are "C=<name>", joined by "^". For example,
     * the import logs code below works out to "C=sys^C=Logs^C=Import".
     */
    static final String CLASSIFICATION_CODE_SYS = "C=sys";

    /**
     * Prefix for the direct children of the system code; used here only to build the codes that
     * follow.
     */
    private static final String CLASSIFICATION_CODE_SYS_CLASS_PREFIX = CLASSIFICATION_CODE_SYS + "^C=";

    static final String CLASSIFICATION_CODE_SYS_LOGS = CLASSIFICATION_CODE_SYS_CLASS_PREFIX + "Logs";

    /**
     * Separator prefix for children of the logs code. Import and Export each append their name to
     * it.
     */
    private static final String CLASSIFICATION_CODE_SYS_LOGS_CLASS_PREFIX = CLASSIFICATION_CODE_SYS_LOGS + "^C=";

    static final String CLASSIFICATION_CODE_SYS_LOGS_IMPORT = CLASSIFICATION_CODE_SYS_LOGS_CLASS_PREFIX + "Import";

    static final String CLASSIFICATION_CODE_SYS_LOGS_EXPORT = CLASSIFICATION_CODE_SYS_LOGS_CLASS_PREFIX + "Export";

    static final String CLASSIFICATION_CODE_SYS_TRASH = CLASSIFICATION_CODE_SYS_CLASS_PREFIX + "Trash";

    /**
     * Child prefix under the trash code, giving "C=sys^C=Trash^C=Deleted" and
     * "C=sys^C=Trash^C=Disposed".
     */
    private static final String CLASSIFICATION_CODE_SYS_TRASH_CLASS_PREFIX = CLASSIFICATION_CODE_SYS_TRASH + "^C=";

    static final String CLASSIFICATION_CODE_SYS_TRASH_DELETED = CLASSIFICATION_CODE_SYS_TRASH_CLASS_PREFIX + "Deleted";

    static final String CLASSIFICATION_CODE_SYS_TRASH_DISPOSED = CLASSIFICATION_CODE_SYS_TRASH_CLASS_PREFIX + "Disposed";

    static final String CLASSIFICATION_CODE_SYS_RETENTION = CLASSIFICATION_CODE_SYS_CLASS_PREFIX + "Retention";

    /**
     * Child prefix under the retention code, used for the policies, holds and reviews codes.
     */
    private static final String CLASSIFICATION_CODE_SYS_RETENTION_CLASS_PREFIX = CLASSIFICATION_CODE_SYS_RETENTION + "^C=";

    static final String CLASSIFICATION_CODE_SYS_RETENTION_POLICIES = CLASSIFICATION_CODE_SYS_RETENTION_CLASS_PREFIX + "Policies";

    static final String CLASSIFICATION_CODE_SYS_RETENTION_HOLDS = CLASSIFICATION_CODE_SYS_RETENTION_CLASS_PREFIX + "Holds";

    static final String CLASSIFICATION_CODE_SYS_RETENTION_REVIEWS = CLASSIFICATION_CODE_SYS_RETENTION_CLASS_PREFIX + "Reviews";

    static final String CLASSIFICATION_CODE_SYS_REFERENCES = CLASSIFICATION_CODE_SYS_CLASS_PREFIX + "References";

    static final String CLASSIFICATION_CODE_SYS_DRAFTS = CLASSIFICATION_CODE_SYS_CLASS_PREFIX + "Drafts";

    /**
     * Archive this entity belongs to. close sets it to null.
     */
    private Archive mArchive = null;

    /**
     * Session bound at initialize. open may share it with another entity; it is also used by
     * createStringMaxValue, createBinaryValue and save.
     */
    private IACSession mSession = null;

    /**
     * Back-end entity. A null value is what isClosed reports as closed; most accessors dereference
     * it without a check, so they need an open entity.
     */
    private com.renlador.imisarc.client.Entity mData = null;

    /**
     * Not assigned anywhere except initialize and the copy constructor.
     */
    private ITemplate mTemplate = null;

    /**
     * Lazily built list of sub-entity templates. It is null until getSubEntityTemplates runs and
     * is reset by initialize.
     */
    private List<ITemplate> mSubEntityTemplates = null;

    /**
     * Lazily resolved references. An empty list means the back end reported no reference ids.
     */
    private IReadOnlyList<IReadOnlyEntityReference> mReferences = null;

    /**
     * ACL built on first getACL call and dropped by initialize, so a save that keeps the entity
     * open yields a fresh ACL object.
     */
    private ACL mACL = null;

    /**
     * Every non-file property, keyed by name. readProperties fills this map and the four that
     * follow in one pass.
     */
    private Map<String, IProperty> mAllProperties = null;

    /**
     * Non-file "sys:" properties whose names Property.getSystemProperty recognizes, excluding
     * "sys:imp:" names.
     */
    private Map<SystemProperty, IReadOnlyProperty> mSystemProperties = null;

    /**
     * Non-file properties that are not system properties, including the "sys:imp:" ones that
     * ConsolidatedPropertyMap later hides.
     */
    private Map<String, IProperty> mProperties = null;

    /**
     * Every file-type property, keyed by name.
     */
    private Map<String, IContent> mAllContents = null;

    /**
     * File-type properties whose names do not start with "sys:".
     */
    private Map<String, IContent> mCustomContents = null;

    /**
     * Cached values of "sys:CommitLog". It stays null until getSaveLog runs.
     */
    private List<String> mSaveLogs = null;

    AbstractEntity()
    throws StorageConnectorException {
        // The stub starts without archive or back-end stub. initialize supplies both through
        // super.initialize.
        super(null, null);
        // Registers this instance with the connector singleton. Here a failure propagates and the
        // instance is not built.
        StorageConnector.getInstance().addObjectRef(this);
    }

    AbstractEntity(@NotNull AbstractEntity other) {
        // Copies the stub state first, so the guard used below already exists.
        super(other);
        try {
            StorageConnector.getInstance().addObjectRef(this);
        }
        catch ( StorageConnectorException exception ) {
            // Ignored.
        }
        // Archive, session, back-end data and ACL are shared with the other instance. The cache
        // collections are rebuilt as new collections instead, so changes to one instance's maps do
        // not reach the other.
        mArchive = other.mArchive;
        mSession = other.mSession;
        mData = other.mData;
        mTemplate = other.mTemplate;
        // A null cache in the other instance becomes an empty collection here rather than null.
        mSubEntityTemplates =
                ( null == other.mSubEntityTemplates )
                ? new ArrayList<ITemplate>()
                : new ArrayList<ITemplate>(other.mSubEntityTemplates);
        mReferences =
                ( null == other.mReferences )
                ? new ReadOnlyArrayList<IReadOnlyEntityReference>()
                : new ReadOnlyArrayList<IReadOnlyEntityReference>(other.mReferences);
        mACL = other.mACL;
        mAllProperties =
                ( null == other.mAllProperties )
                ? new TreeMap<String, IProperty>()
                : new TreeMap<String, IProperty>(other.mAllProperties);
        mSystemProperties =
                ( null == other.mSystemProperties )
                ? new EnumMap<SystemProperty, IReadOnlyProperty>(SystemProperty.class)
                : new EnumMap<SystemProperty, IReadOnlyProperty>(other.mSystemProperties);
        mProperties =
                ( null == other.mProperties )
                ? new TreeMap<String, IProperty>()
                : new TreeMap<String, IProperty>(other.mProperties);
        mAllContents =
                ( null == other.mAllContents )
                ? new TreeMap<String, IContent>()
                : new TreeMap<String, IContent>(other.mAllContents);
        mCustomContents =
                ( null == other.mCustomContents )
                ? new TreeMap<String, IContent>()
                : new TreeMap<String, IContent>(other.mCustomContents);
        // Unlike the other caches, a null save log is kept null, so getSaveLog still reads
        // "sys:CommitLog" on first use.
        mSaveLogs =
                ( null == other.mSaveLogs )
                ? null
                : new ArrayList<String>(other.mSaveLogs);
    }

    // Binds the back-end data and drops all cached values.
    void initialize(Archive archive, IACSession session, com.renlador.imisarc.client.Entity data) {
        // Binding and reset happen under the guard, so a concurrent getter sees either the old
        // state or the fully reset one.
        synchronized ( super.getGuard() ) {
            // The stub side is rebound to the back-end entity's own stub, keeping the stub data in
            // step with mData.
            super.initialize(archive, data.getStub());
            mArchive = archive;
            mSession = session;
            mData = data;
            // Nulling every cache makes the lazy getters and readProperties read from the newly
            // bound data on their next call.
            mTemplate = null;
            mSubEntityTemplates = null;
            mReferences = null;
            mACL = null;
            mAllProperties = null;
            mSystemProperties = null;
            mProperties = null;
            mAllContents = null;
            mCustomContents = null;
            mSaveLogs = null;
        }
    }

    @Override
    protected void finalize()
    throws Throwable {
        // If the entity was never closed, this closes it. Any error is swallowed so that
        // finalization always reaches super.finalize.
        synchronized ( super.getGuard() ) {
            if ( ! this.isClosed() ) {
                try {
                    this.close();
                }
                catch ( Throwable exception ) {
                    // Do not rethrow in the finalizer, just ignore.
                }
            }
            super.finalize();
        }
    }

    @NotNull
    Entity getEntity() {
        // Returns a new Entity wrapper on each call, built with the copy constructor from this
        // instance.
        return new Entity(this);
    }

    @NotNull
    Review getReview() {
        // Same as getEntity, but wraps this instance in a Review.
        return new Review(this);
    }

    // STATIC FACTORY METHODS TO CREATE/OPEN/LOAD BACK-END ENTITIES

    @NotNull
    static Entity create(final EntityType entityType, final Archive archive, final String templateId, final AbstractEntity parent)
    throws LoginException, StorageConnectorException, IOException {
        // Creates a back-end entity under an optional parent object. The steps are: map the type,
        // borrow a pooled session, call entityCreate with the audit log attached, pick the
        // subclass, bind it with initialize, and return the session to the pool.
        Entity result = null;
        final com.renlador.imisarc.client.EntityType createEntityType;
        // Only CLASS, FOLDER and DOCUMENT are mapped. Any other value is rejected before a session
        // is borrowed.
        switch ( entityType ) {
            case CLASS: {
                createEntityType = com.renlador.imisarc.client.EntityType.CLASS;
            } break;
            case FOLDER: {
                createEntityType = com.renlador.imisarc.client.EntityType.FOLDER;
            } break;
            case DOCUMENT: {
                createEntityType = com.renlador.imisarc.client.EntityType.DOCUMENT;
            } break;
            default: throw new IllegalArgumentException("Invalid entity type.");
        }
        // The session is returned to the pool in the outer finally, even when creation or subclass
        // selection fails.
        IACSession session = archive.getSessionPool().getSession();
        try {
            com.renlador.imisarc.client.Entity iacEntity = null;
            try {
                // The archive's pending audit message goes to this session for the create call.
                // The finally block then clears it, so it is not reused for a later operation.
                archive.setAuditLogToSession(session);
                try {
                    iacEntity =
                            session.entityCreate(
                                    createEntityType,
                                    templateId,
                                    null == parent ? null : parent.getData()
                            );
                }
                catch (IAClientException exception) {
                    // Back-end client errors are rethrown with the archive host as a message
                    // argument.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", exception, archive.getHost());
                }
            }
            finally {
                archive.getAuditLog().clear();
            }
            try {
                // The subclass follows the type the back end reports for the new entity, not the
                // requested type.
                switch ( iacEntity.getType() ) {
                    case CLASS: {
                        result = new Class();
                    } break;
                    case FOLDER: {
                        result = new Folder();
                    } break;
                    case DOCUMENT: {
                        result = new Document();
                    } break;
                    default: throw new UnsupportedOperationException("Unknown entity type.");
                }
            }
            catch ( Throwable exception) {
                // Any failure while choosing the subclass is rethrown unchecked, wrapped in a
                // RuntimeException.
                throw new RuntimeException(exception);
            }
            // Binds the new instance to the archive, the borrowed session and the back-end entity.
            // This also clears any caches.
            result.initialize(
                    archive,
                    session,
                    iacEntity
            );
        }
        finally {
            archive.getSessionPool().releaseSession(session);
        }
        return result;
    }

    /**
     * Same flow as the other create, except the parent is given as an id of a stated kind rather
     * than as an entity object.
     */
    @NotNull
    static Entity create(
            final EntityType entityType,
            @NotNull final Archive archive,
            @NotNull final String templateId,
            final EntityIdKind parentIdKind,
            final String parentId)
    throws LoginException, StorageConnectorException, IOException {
        Entity result = null;
        final com.renlador.imisarc.client.EntityType createEntityType;
        switch ( entityType ) {
            case CLASS: {
                createEntityType = com.renlador.imisarc.client.EntityType.CLASS;
            } break;
            case FOLDER: {
                createEntityType = com.renlador.imisarc.client.EntityType.FOLDER;
            } break;
            case DOCUMENT: {
                createEntityType = com.renlador.imisarc.client.EntityType.DOCUMENT;
            } break;
            default: throw new IllegalArgumentException("Invalid entity type.");
        }
        IACSession session = archive.getSessionPool().getSession();
        try {
            com.renlador.imisarc.client.Entity iacEntity = null;
            try {
                archive.setAuditLogToSession(session);
                try {
                    iacEntity =
                            session.entityCreate(
                                    createEntityType,
                                    templateId,
                                    Entity.toBackEndEntityIdKind(parentIdKind),
                                    parentId
                            );
                }
                catch (IAClientException exception) {
                    // Failures produce the same error key and host argument as the object-parent
                    // variant.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", exception, archive.getHost());
                }
            }
            finally {
                archive.getAuditLog().clear();
            }
            try {
                switch ( iacEntity.getType() ) {
                    case CLASS: {
                        result = new Class();
                    } break;
                    case FOLDER: {
                        result = new Folder();
                    } break;
                    case DOCUMENT: {
                        result = new Document();
                    } break;
                    default: throw new UnsupportedOperationException("Unknown entity type.");
                }
            }
            catch ( Throwable exception) {
                throw new RuntimeException(exception);
            }
            result.initialize(
                    archive,
                    session,
                    iacEntity
            );
        }
        finally {
            archive.getSessionPool().releaseSession(session);
        }
        return result;
    }

    @NotNull
    static Entity open(
            @NotNull final Archive archive,
            final EntityIdKind idKind,
            final String id,
            @Nullable final Integer sequence,
            final AccessMode mode,
            final String templateId,
            @Nullable final IEntity syncEntity)
    throws LoginException, StorageConnectorException, IOException {
        // Opens an existing back-end entity by id, an optional version sequence, access mode and
        // template. The result is bound to a new Class, Folder or Document instance.
        Entity result = null;
        IACSession session = null;
        // Re-use the session of the given entity, if any.
        if ( null != syncEntity && syncEntity instanceof Entity ) {
            // Only an Entity instance supplies a session; any other IEntity implementation leads
            // to a pooled session.
            session = ((Entity)syncEntity).getSession();
        }
        // Records whether the session was borrowed here, so the finally block knows whether it
        // owns the release.
        final boolean pooled = ( null == session );
        if ( pooled ) {
            session = archive.getSessionPool().getSession();
        }
        try {
            com.renlador.imisarc.client.Entity iacEntity = null;
            try {
                archive.setAuditLogToSession(session);
                try {
                    // The id kind and access mode are translated to back-end values. A null
                    // sequence is passed through unchanged.
                    iacEntity =
                            session.entityOpen(
                                    Entity.toBackEndEntityIdKind(idKind),
                                    id,
                                    sequence,
                                    Entity.toBackEndEntityAccess(mode),
                                    templateId
                            );
                }
                catch (IAClientException exception) {
                    // The error message carries the id, the sequence as text (the word "null" when
                    // absent) and the archive host.
                    throw new StorageConnectorException(
                            "ERR_IASESSION_ENTITYOPEN",
                            exception,
                            id,
                            ( null != sequence ) ? Integer.toString(sequence) : "null",
                            archive.getHost()
                    );
                }
            }
            finally {
                archive.getAuditLog().clear();
            }
            try {
                // As in create, the back end's reported type selects the subclass.
                switch ( iacEntity.getType() ) {
                    case CLASS: {
                        result = new Class();
                    } break;
                    case FOLDER: {
                        result = new Folder();
                    } break;
                    case DOCUMENT: {
                        result = new Document();
                    } break;
                    default: throw new UnsupportedOperationException("Unknown entity type.");
                }
            }
            catch ( Throwable exception) {
                throw new RuntimeException(exception);
            }
            result.initialize(
                    archive,
                    session,
                    iacEntity
            );
        }
        finally {
            // Only a session taken from the pool here goes back to it; a reused session stays with its entity.
            if ( pooled ) {
                archive.getSessionPool().releaseSession(session);
            }
        }
        return result;
    }

    // BACK-END PROPERTY GETTERS/SETTERS

    IACSession getSession() {
        synchronized ( super.getGuard() ) {
            return mSession;
        }
    }

    com.renlador.imisarc.client.Entity getData() {
        synchronized ( super.getGuard() ) {
            return mData;
        }
    }

    void setData(com.renlador.imisarc.client.Entity value) {
        synchronized ( super.getGuard() ) {
            mData = value;
        }
    }

    String getId()
    throws GlobalizedException {
        synchronized ( super.getGuard() ) {
            // Reads straight from the back-end object on every call; nothing is cached.
            return mData.getId();
        }
    }

    String getClassificationCode()
    throws GlobalizedException {
        synchronized ( super.getGuard() ) {
            return mData.getClassificationCode();
        }
    }

    void setClassificationCode(String value)
    throws GlobalizedException {
        synchronized ( super.getGuard() ) {
            // Writes the classification code on the back-end object only; nothing here saves it.
            mData.setClassificationCode(value);
        }
    }

    String getPublicClassificationCode()
    throws GlobalizedException {
        synchronized ( super.getGuard() ) {
            return mData.getPublicClassificationCode();
        }
    }

    EntityType getType()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Converts the back-end type with Entity.fromBackEndEntityType, which declares
            // StorageConnectorException.
            return Entity.fromBackEndEntityType(mData.getType());
        }
    }

    AccessMode getMode()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Converts the back-end access value to the connector's AccessMode.
            return Entity.fromBackEndEntityAccess(mData.getMode());
        }
    }

    @NotNull
    Calendar created()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            Calendar created = null;
            try {
                // Prefers the stub's "sys:Created" value. If the stub lookup throws or yields
                // null, the back-end creation time is used instead.
                created = getStubProperty("sys:Created").getValue(Calendar.class);
            }
            catch ( StorageConnectorException ignored ) {
            }
            return ( null != created ) ? created : mData.created();
        }
    }

    @NotNull
    Calendar modified()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            Calendar modified = null;
            try {
                // Same fallback as created: the stub's "sys:Modified" value first, then the
                // back-end value.
                modified = getStubProperty("sys:Modified").getValue(Calendar.class);
            }
            catch ( StorageConnectorException ignored ) {
            }
            return ( null != modified ) ? modified : mData.modified();
        }
    }

    @Nullable
    IDirectoryEntity getModifiedBy()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            try {
                // There is no back-end fallback here: a failed stub lookup of "sys:ModifiedBy"
                // yields null.
                return getStubProperty("sys:ModifiedBy").getValue(IDirectoryEntity.class);
            }
            catch ( StorageConnectorException ignored ) {
            }
            return null;
        }
    }

    @NotNull
    Calendar accessed()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            Calendar accessed = null;
            try {
                // The stub's "sys:Accessed" value, or the back-end access time if that value is
                // missing or unreadable.
                accessed = getStubProperty("sys:Accessed").getValue(Calendar.class);
            }
            catch ( StorageConnectorException ignored ) {
            }
            return ( null != accessed ) ? accessed : mData.accessed();
        }
    }

    boolean isClosed() {
        synchronized ( super.getGuard() ) {
            // The one state test that still works after close, because it only checks the field.
            return null == mData;
        }
    }

    boolean isNew() {
        synchronized ( super.getGuard() ) {
            // CREATE mode marks an entity created through the factories and not yet reopened;
            // other modes come from open.
            return EntityAccess.CREATE == mData.getMode();
        }
    }

    boolean isReadOnly() {
        synchronized ( super.getGuard() ) {
            // True only for OPEN_READ_ONLY. Other open modes report false.
            return EntityAccess.OPEN_READ_ONLY == mData.getMode();
        }
    }

    boolean isPermanent()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // "Permanent" is answered by the back-end reviewed flag.
            return mData.isReviewed();
        }
    }

    boolean hasAIP()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.hasAIP();
        }
    }

    boolean isDraft()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.isDraft();
        }
    }

    boolean hasDraft()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.hasDraft();
        }
    }

    String getDraftId()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.getDraftId();
        }
    }

    @Nullable
    IDirectoryEntity getDraftCreator()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // The back-end creator id is resolved through the archive directory's members. No
            // creator id gives null, and an id missing from the members map also gives null if
            // that map's get returns null for unknown keys.
            return (null == mData.getDraftCreator())
                    ? null
                    : mArchive.getDirectory().getMembers().get(mData.getDraftCreator());
        }
    }

    boolean hasVersions()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.hasVersions();
        }
    }

    Integer getVersionSequence()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.getVersionSequence();
        }
    }

    long subEntityCount()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            return mData.subEntityCount();
        }
    }

    @NotNull
    IReadOnlyList<ITemplate> getSubEntityTemplates()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Built once per binding. Template ids the archive does not know are skipped, so the
            // list can be shorter than the id list.
            if ( null == mSubEntityTemplates ) {
                mSubEntityTemplates = new ArrayList<ITemplate>();
                for ( String templateId : mData.getSubEntityTemplateIds() ) {
                    ITemplate template = mArchive.getAllTemplates().get(templateId);
                    if ( null != template ) {
                        mSubEntityTemplates.add(template);
                    }
                }
            }
            // Wraps the cache in a new read-only list for each call.
            return new ReadOnlyArrayList<ITemplate>(mSubEntityTemplates);
        }
    }

    boolean hasReferences()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Counts reference ids without resolving them, so it needs no archive lookup.
            return 0 < mData.getReferenceIds().size();
        }
    }

    public IReadOnlyList<IReadOnlyEntityReference> getReferences()
    throws LoginException, StorageConnectorException, IOException {
        synchronized ( super.getGuard() ) {
            // Ids are collected first. With no ids, an empty list is cached without calling the
            // archive; otherwise the archive resolves them all in one call.
            if (null == mReferences) {
                List<String> referenceIds = new ArrayList<String>();
                for ( String referenceId : mData.getReferenceIds() ) {
                    referenceIds.add(referenceId);
                }
                mReferences =
                        ( 0 == referenceIds.size() )
                        ? new ReadOnlyArrayList<IReadOnlyEntityReference>()
                        : new ReadOnlyArrayList<IReadOnlyEntityReference>(
                                mArchive.getEntityReferences(new ArrayList<String>(referenceIds))
                          );
            }
            return mReferences;
        }
    }

    @NotNull
    IReadOnlyEntityRights getEffectiveRights()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Builds a new rights object on each call from the back-end effective rights, passing
            // null for the other two arguments.
            return new EntityRights(null, mData.getEffectiveRights(), null);
        }
    }

    @NotNull
    ACL getACL()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mACL ) {
                // The ACL is constructed around this entity and kept until the next initialize.
                mACL = new ACL(this);
            }
            return mACL;
        }
    }

    // AUDIT LOG ACCESS

    @NotNull
    AuditLog getAuditLog()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // NOTE: The archive's audit log instance is returned.
            return mArchive.getAuditLog();
        }
    }

    // RECORDS AND AIP

    @Nullable
    InputStream getArchivalInformationalPackage()
    throws GlobalizedException, IOException {
        synchronized ( super.getGuard() ) {
            return mData.getArchivalInformationalPackage();
        }
    }

    @NotNull
    IReadOnlyList<InputStream> getEvidenceRecords()
    throws GlobalizedException, IOException {
        synchronized ( super.getGuard() ) {
            return mData.getEvidenceRecords();
        }
    }

    // BACK-END PROPERTY ACCESSORS

    private void readProperties()
    throws StorageConnectorException {
        // Callers hold the guard; this method does not lock it itself.
        IReadOnlyMap<String, com.renlador.imisarc.client.Property> properties;
        try {
            // If the back end fails here, the exception leaves before any map is replaced, so the
            // previous maps (or nulls) stay as they were.
            properties = mData.getProperties();
        }
        catch ( IAClientException exception ) {
            throw new StorageConnectorException("ERR_ENTITY_PROPERTIES", exception);
        }
        // All five maps are rebuilt together. That is why each getter below can test only its own
        // map for null before calling this method.
        mAllProperties = new TreeMap<String, IProperty>();
        mSystemProperties = new EnumMap<SystemProperty, IReadOnlyProperty>(SystemProperty.class);
        mProperties = new TreeMap<String, IProperty>();
        mAllContents = new TreeMap<String, IContent>();
        mCustomContents = new TreeMap<String, IContent>();
        for ( Map.Entry<String, com.renlador.imisarc.client.Property> entry : properties.entrySet() ) {
            // File-type properties become contents; every other type becomes a property.
            if ( PropertyType.FILE != entry.getValue().getType() ) {
                String propertyName = entry.getKey();
                Property property = new Property(this, entry.getValue());
                mAllProperties.put(propertyName, property);
                // Example: "sys:Title" goes to all properties and also to system properties if
                // recognized. "sys:imp:Batch" and "Amount" go to all and to mProperties. A "sys:"
                // name that Property.getSystemProperty does not recognize is kept only in all
                // properties.
                if ( propertyName.startsWith("sys:")
                 && !propertyName.startsWith("sys:imp:")) {
                    SystemProperty systemProperty = Property.getSystemProperty(propertyName);
                    if (null != systemProperty) {
                        mSystemProperties.put(systemProperty, property);
                    }
                }
                else {
                    mProperties.put(propertyName, property);
                }
            }
            else {
                String contentName = entry.getKey();
                IContent content = new Content(this, entry.getValue());
                mAllContents.put(contentName, content);
                // File contents named with the "sys:" prefix stay in the all-contents map but not
                // in the custom one.
                if ( !contentName.startsWith("sys:") ) {
                    mCustomContents.put(contentName, content);
                }
            }
        }
    }

    @NotNull
    IReadOnlyMap<String, IProperty> getAllProperties()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mAllProperties ) {
                this.readProperties();
            }
            // Returns a read-only map built from the cache; callers do not write to the cached map
            // through it.
            return new ReadOnlyTreeMap<String, IProperty>(mAllProperties);
        }
    }

    @NotNull
    IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mSystemProperties ) {
                this.readProperties();
            }
            return new ReadOnlyTreeMap<SystemProperty, IReadOnlyProperty>(mSystemProperties);
        }
     }

    @NotNull
    IReadOnlyMap<String, IProperty> getProperties()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mProperties ) {
                this.readProperties();
            }
            // A new ConsolidatedPropertyMap is built on each call, so "sys:imp:" properties are
            // hidden from its views but still found by its get.
            return new ConsolidatedPropertyMap(mProperties);
        }
    }

    @NotNull
    IReadOnlyMap<String, IContent> getAllContents()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mAllContents ) {
                this.readProperties();
            }
            return new ReadOnlyTreeMap<String, IContent>(mAllContents);
        }
    }

    @NotNull
    IReadOnlyMap<String, IContent> getCustomContents()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            if ( null == mCustomContents ) {
                this.readProperties();
            }
            return new ReadOnlyTreeMap<String, IContent>(mCustomContents);
        }
    }

    @NotNull
    IProperty getProperty(String propertyName)
    throws StorageConnectorException {
        // Looks in all properties, so system and "sys:imp:" names resolve here as well.
        IProperty property = null;
        synchronized ( super.getGuard() ) {
            if ( null == mAllProperties ) {
                this.readProperties();
            }
            property = mAllProperties.get(propertyName);
        }
        // An unknown name throws with the name and the stub template id. The check runs after the
        // guard is released.
        if ( null == property ) {
            throw new StorageConnectorException(
                    "ERR_PROPERTY_UNDEFINED",
                    propertyName,
                    this.getStubTemplate().getId()
            );
        }
        return property;
    }

    @NotNull
    IContent getContent(String contentName)
    throws StorageConnectorException {
        IContent content;
        synchronized ( super.getGuard() ) {
            if ( null == mAllContents ) {
                this.readProperties();
            }
            // Unlike getProperty, the undefined-content error here is thrown while the guard is
            // still held.
            content = mAllContents.get(contentName);
            if ( null == content ) {
                throw new StorageConnectorException(
                        "ERR_CONTENT_UNDEFINED",
                        contentName,
                        this.getStubTemplate().getId()
                );
            }
        }
        return content;
    }

    @NotNull
    IPickListValue getPickListValue(@NotNull IProperty property, String key)
    throws StorageConnectorException {
        // Linear search by key through the property's allowed values. The first match wins.
        IPickListValue pickListValue = null;
        for ( IPickListValue validValue : property.getPickListValues() ) {
            if ( validValue.getKey().equals(key) ) {
                pickListValue = validValue;
                break;
            }
        }
        if ( null == pickListValue ) {
            // A key not in the list throws ERR_PROPERTY_INVVALUE with that key, so setters reject
            // keys not offered by the pick list.
            throw new StorageConnectorException(
                    "ERR_PROPERTY_INVVALUE",
                    key
            );
        }
        return pickListValue;
    }

    String getTitle()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty title = this.getProperty("sys:Title");
            // Uses getProperty, so a template without "sys:Title" throws instead of returning
            // null.
            return title.getValue(String.class);
        }
    }

    void setTitle(@NotNull String value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty title = this.getProperty("sys:Title");
            // Writes only when no value exists or the text differs, so setting an equal title
            // leaves the property untouched.
            if ( 0 == title.valueCount() || !title.getValue(String.class).equals(value) ) {
                title.setValue(String.class, value);
            }
        }
    }

    String getDescription()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty description = this.getProperty("sys:Description");
            return description.getValue(String.class);
        }
    }

    void setDescription(@Nullable String value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty description = this.getProperty("sys:Description");
            // A null value clears the description only if it has values. Otherwise the same
            // compare-before-write rule as setTitle applies.
            if ( null == value) {
                if ( 0 < description.valueCount() ) {
                    description.clear();
                }
            }
            else if ( 0 == description.valueCount() || !description.getValue(String.class).equals(value) ) {
                description.setValue(String.class, value);
            }
        }
    }

    String getSourceId()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // The source id is the value of "sys:ver:SeriesId".
            return getProperty("sys:ver:SeriesId").getValue(String.class);
        }
    }

    String getSignificance()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty significance = this.getProperty("sys:Significance");
            IPickListValue value = significance.getValue(IPickListValue.class);
            // Returns the pick-list key, or the value's string form when the key is null. With no
            // value set, it returns null.
            return (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
        }
    }

    void setSignificance(@Nullable String value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty significance = this.getProperty("sys:Significance");
            // Null clears only a value set on this entity. Inherited values are left in place.
            if ( null == value ) {
                if ( !significance.areValuesInherited() ) {
                    significance.clear();
                }
            }
            else if ( 0 == value.length() ) {
                // An empty string calls clear(false). This is the only path that clears a
                // significance without checking inheritance.
                significance.clear(false);
            }
            else {
                IPickListValue pickListValue = getPickListValue(significance, value);
                // Writes when there is no value, when the current value is inherited, or when the
                // keys differ. Example: an inherited key "High" set again to "High" is still
                // written, so the entity gets its own value.
                if ( 0 == significance.valueCount() || significance.areValuesInherited() || !Objects.equals(significance.getValue(IPickListValue.class).getKey(), pickListValue.getKey()) ) {
                    significance.setValue(IPickListValue.class, pickListValue);
                }
            }
        }
    }

    String getStatus()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty status = this.getProperty("sys:Status");
            IPickListValue value = status.getValue(IPickListValue.class);
            return (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
        }
    }

    void setStatus(@Nullable String value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty status = this.getProperty("sys:Status");
            // Null clears only a non-inherited status. There is no empty-string branch here, so ""
            // goes through the pick-list lookup and throws unless "" is a valid key.
            if ( null == value ) {
                if ( !status.areValuesInherited() ) {
                    status.clear();
                }
            }
            else {
                IPickListValue pickListValue = getPickListValue(status, value);
                if ( 0 == status.valueCount() || status.areValuesInherited() || !Objects.equals(status.getValue(IPickListValue.class).getKey(), pickListValue.getKey()) ) {
                    // Same write rule as setSignificance: write when empty, inherited or
                    // different.
                    status.setValue(IPickListValue.class, pickListValue);
                }
            }
        }
    }

    @Nullable
    Calendar opened()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            Calendar result = null;
            // Uses a map lookup rather than getProperty, so a missing "sys:Opened" or one with no
            // value yields null instead of an exception.
            IProperty opened = this.getAllProperties().get("sys:Opened");
            if ( null != opened && 0 != opened.valueCount() ) {
                result = opened.getValue(Calendar.class);
            }
            return result;
        }
    }

    @Nullable
    Calendar closed()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            Calendar result = null;
            IProperty closed = this.getAllProperties().get("sys:Closed");
            // Same tolerant lookup as opened, here for "sys:Closed".
            if ( null != closed && 0 != closed.valueCount() ) {
                result = closed.getValue(Calendar.class);
            }
            return result;
        }
    }

    String getSecurityClass()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty securityClass = this.getProperty("sys:SecurityClass");
            IPickListValue value = securityClass.getValue(IPickListValue.class);
            // Returns the key, falling back to the value text, exactly as getStatus does.
            return (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
        }
    }

    void setSecurityClass(@Nullable String value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty securityClass = this.getProperty("sys:SecurityClass");
            if ( null == value ) {
                // Null clears only a security class set on this entity. A non-null value must be a
                // pick-list key.
                if ( !securityClass.areValuesInherited() ) {
                    securityClass.clear();
                }
            }
            else {
                IPickListValue pickListValue = getPickListValue(securityClass, value);
                if (0 == securityClass.valueCount() || securityClass.areValuesInherited() || !Objects.equals(securityClass.getValue(IPickListValue.class).getKey(), pickListValue.getKey())) {
                    securityClass.setValue(IPickListValue.class, pickListValue);
                }
            }
        }
    }

    @NotNull
    IDirectoryEntity getCreator()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty creator = this.getProperty("sys:Creator");
            // Throws if the template lacks "sys:Creator"; otherwise returns whatever value the
            // property holds.
            return creator.getValue(IDirectoryEntity.class);
        }
    }

    @Nullable
    IDirectoryEntity getOwner()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty owner = this.getProperty("sys:Owner");
            return owner.getValue(IDirectoryEntity.class);
        }
    }

    void setOwner(@Nullable IDirectoryEntity value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty owner = this.getProperty("sys:Owner");
            // Null clears the owner only if it has values. A non-null value is always written,
            // with no equality check.
            if ( null == value ) {
                if (0 < owner.valueCount()) {
                    owner.clear();
                }
            }
            else {
                owner.setValue(IDirectoryEntity.class, value);
            }
        }
    }

    @NotNull
    IReadOnlyList<String> getSaveLog()
    throws LoginException, StorageConnectorException, IOException {
        synchronized ( super.getGuard() ) {
            // Read once per binding from the values of "sys:CommitLog"; initialize resets it,
            // which makes a save that keeps the entity open re-read it.
            if ( null == mSaveLogs ) {
                IProperty commitLog = this.getProperty("sys:CommitLog");
                // Sized from valueCount only as a capacity hint; the loop below fills the list.
                mSaveLogs = new ArrayList<String>(commitLog.valueCount());
                for ( IStringMaxValue commitLogValue : commitLog.getValues(IStringMaxValue.class) ) {
                    mSaveLogs.add(commitLogValue.getValue());
                }
            }
            return new ReadOnlyArrayList<String>(mSaveLogs);
        }
    }

    @NotNull
    IReadOnlyList<String> getKeywords()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty keywords = this.getProperty("sys:Keywords");
            // Wraps the "sys:Keywords" values in a read-only list on each call.
            return new ReadOnlyArrayList<String>(keywords.getValues(String.class));
        }
    }

    void setKeywords(@Nullable List<String> value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty keywords = this.getProperty("sys:Keywords");
            // Null clears existing keywords. A list, even an empty one, replaces all values
            // through setValues.
            if ( null == value ) {
                if ( 0 < keywords.valueCount() ) {
                    keywords.clear();
                }
            }
            else {
                keywords.setValues(String.class, value);
            }
        }
    }

    @NotNull
    IReadOnlyList<String> getExternalIds()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty externalIds = this.getProperty("sys:ExternalIds");
            return new ReadOnlyArrayList<String>(externalIds.getValues(String.class));
        }
    }

    void setExternalIds(@Nullable List<String> value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty externalIds = this.getProperty("sys:ExternalIds");
            // Same rule as setKeywords: null clears if non-empty, any list replaces all values.
            if ( null == value ) {
                if ( 0 < externalIds.valueCount() ) {
                    externalIds.clear();
                }
            }
            else {
                externalIds.setValues(String.class, value);
            }
        }
    }

    @NotNull
    IReadOnlyList<String> getCategories()
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty category = this.getProperty("sys:Category");
            return new ReadOnlyArrayList<String>(category.getValues(String.class));
        }
    }

    void setCategories(@Nullable List<String> value)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IProperty category = this.getProperty("sys:Category");
            // Same rule for "sys:Category": null clears, a list replaces.
            if ( null == value ) {
                if ( 0 < category.valueCount() ) {
                    category.clear();
                }
            }
            else {
                category.setValues(String.class, value);
            }
        }
    }

    // CREATE MULTI-VALUED PROPERTY VALUE CONTAINERS

    @NotNull
    IStringMaxValue createStringMaxValue()
    throws LoginException, StorageConnectorException, IOException {
        synchronized ( super.getGuard() ) {
            com.renlador.imisarc.client.Property.StringMaxValue data = null;
            try {
                // The value comes from this entity's session, not a pooled one, so it needs an
                // open entity that still holds its session.
                data = mSession.createStringMaxValue();
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_IASESSION_CREATESTRVALUE", exception);
            }
            return new Property.StringMaxValue(data, false);
        }
    }

    @NotNull
    IBinaryValue createBinaryValue(String contentType)
    throws LoginException, StorageConnectorException, IOException {
        synchronized ( super.getGuard() ) {
            com.renlador.imisarc.client.Property.BinaryValue data = null;
            try {
                // The legacy content type is mapped with ContentTypeMapper before the back-end
                // call.
                data = mSession.createBinaryValue(ContentTypeMapper.fromLegacyContentType(contentType));
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_IASESSION_CREATEBINVALUE", exception);
            }
            return new Property.BinaryValue(data, false);
        }
    }

    // SYSTEM PROPERTY ACCESSORS

    @NotNull
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            // Resolved through the system-property map. A name missing from that map throws with
            // its mapped property name and the template id.
            IReadOnlyProperty readOnlyProperty = this.getSystemProperties().get(systemProperty);
            if ( null == readOnlyProperty) {
                throw new StorageConnectorException(
                        "ERR_PROPERTY_UNDEFINED",
                        Property.getSystemPropertyName(systemProperty),
                        this.getStubTemplate().getId()
                        );
            }
            return readOnlyProperty;
        }
    }

    boolean areValuesInherited(SystemProperty systemProperty)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IReadOnlyProperty readOnlyProperty = this.getSystemProperty(systemProperty);
            // Delegates to getSystemProperty, so an unknown system property throws here too.
            return readOnlyProperty.areValuesInherited();
        }
    }

    @NotNull
    IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
    throws StorageConnectorException {
        synchronized ( super.getGuard() ) {
            IReadOnlyProperty readOnlyProperty = this.getSystemProperty(systemProperty);
            return readOnlyProperty.getPickListValues();
        }
    }

    // SYSTEM REPORTS

    @Nullable
    InputStream getReport(ReportType type)
    throws GlobalizedException {
        synchronized ( super.getGuard() ) {
            // The report type is translated by Archive.toBackEndReportType. Null results pass
            // through unchanged.
            return mData.getReport(Archive.toBackEndReportType(type));
        }
    }

    // SCOPED ENTITY SEARCH

    @NotNull
    IEntityCollection<ISearchedEntityStub> search(
            @Nullable EntityFilter filter,
            @Nullable Collection<EntitySortKey> sortKeys,
            @NotNull Set<SearchOptions> options,
            String searchExpression,
            @Nullable Collection<String> categorizationPropertyNames,
            Long maxNumberOfElements)
    throws LoginException, StorageConnectorException, IOException {
        // Search borrows a pooled session instead of using mSession, and returns it in the finally
        // block before the result collection is built.
        IACSession session = mArchive.getSessionPool().getSession();
        com.renlador.imisarc.client.EntityCollection entityCollection;
        try {
            entityCollection =
                    session.search(
                            com.renlador.imisarc.client.EntityIdKind.INTERNAL,
                            mData.getStub().getId(),
                            BaseCollection.toBackEndFilter(
                                    ( null == filter )
                                            ? EnumSet.allOf(EntityTypeFilter.class)
                                            : filter.getType()
                            ),
                            (null != filter && null != filter.getItem()) ? filter.getItem().toString() : null,
                            BaseCollection.toBackEndSortKeys(sortKeys),
                            BaseCollection.toBackEndOptions(options),
                            searchExpression,
                            categorizationPropertyNames,
                            maxNumberOfElements
                    );
        } catch (IAClientException exception) {
            // Errors carry the stub id as the message argument.
            throw new StorageConnectorException("ERR_IASESSION_SEARCHENTITY", exception, super.getStubId());
        }
        finally {
            mArchive.getSessionPool().releaseSession(session);
        }
        SearchCollection collection;
        // Only building the result collection holds the guard. The back-end search itself runs
        // without it.
        synchronized (super.getGuard()) {
            collection = new SearchCollection(mArchive, entityCollection);
        }
        return collection;
    }

    // SAVE OPERATIONS

    void save(boolean close)
    throws GlobalizedException, IOException {
        // Uses the archive's shared audit log. It is cleared in the finally block whether the
        // commit succeeds or fails.
        AuditLog auditLog = mArchive.getAuditLog();
        try {
            // A pending message and its arguments are copied onto the session's audit log. An
            // empty argument list is sent as null.
            if ( null != auditLog.getMessage() ) {
                mSession.getAuditLog().setMessage(auditLog.getMessage());
                mSession.getAuditLog().setArguments(0 == auditLog.getArguments().size() ? null : auditLog.getArguments());
            }
            // When closing, the entity commits with false and is then closed. Otherwise it commits
            // with true and is re-bound to the same data, dropping every cache so later reads
            // reflect the saved state.
            if ( close ) {
                mData.commit(false);
                this.close();
            }
            else {
                mData.commit(true);
                this.initialize(mArchive, mSession, mData);
            }
        } finally {
            auditLog.clear();
        }
    }

    // CLOSE OPERATION

    public void close()
    throws GlobalizedException, IOException {
        synchronized ( super.getGuard() ) {
            // Calling close again does nothing, because isClosed is true after the first call.
            if ( ! this.isClosed() ) {
                // Archive and session references are dropped before the back-end close, so they
                // are cleared even if that close throws.
                mArchive = null;
                mSession = null;
                try {
                    mData.close();
                } finally {
                    // Setting mData to null in finally marks the entity closed even when the
                    // back-end close fails.
                    mData = null;
                }
            }
        }
    }
}
