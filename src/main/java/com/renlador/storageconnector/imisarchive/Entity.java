package com.renlador.storageconnector.imisarchive;

import com.renlador.GlobalizedException;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityAccess;
import com.renlador.imisarc.client.EntityIdKind;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IEmailEntity;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IMoveDetails;
import com.renlador.storageconnector.entitymodel.IPhysicalEntity;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.ISecurityClassChangeDetails;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ITransferDetails;
import com.renlador.storageconnector.entitymodel.ReportType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Represents an iMIS|Archive entity.
 */
class Entity
        extends AbstractEntity
        implements IEntity, IInternalEntity {

    /**
     * The log used by this class.
     */
    private static final StorageConnectorLogger mLog
            = StorageConnectorLogger.getInstance();
    /**
     * The iMIS|Archive from which the entity was obtained.
     */
    protected Archive mArchive = null;
    /**
     * The security classification change details.
     */
    private List<ISecurityClassChangeDetails> mSecurityClassChangeDetails = null;
    /**
     * The move details.
     */
    private List<IMoveDetails> mMoveDetails = null;
    /**
     * The physical entity details.
     */
    private IPhysicalEntity mPhysicalEntity = null;
    /**
     * The transfer details.
     */
    private ITransferDetails mTransferDetails = null;
    /**
     * The email entity details.
     */
    private IEmailEntity mEmailEntity = null;

    /**
     * Creates an IMIS|Archive entity instance.
     * @throws StorageConnectorException Failed to create a new entity.
     */
    Entity() throws StorageConnectorException {
        // The cached detail fields start out null and stay that way until they are first requested
        // after initialize.
        super();
    }

    /**
     * Creates an IMIS|Archive entity instance.
     * @param entity An internal entity.     
     */
    Entity(@NotNull AbstractEntity entity) {
        // Building from another internal entity leaves mArchive null, so host-dependent calls such
        // as save and close need initialize to run first.
        super(entity);
    }
      
    /**
     * Initializes entity.
     * @param archive IMIS|Archive.
     * @param session IMIS|Archive session.
     * @param data Entity data.
     */
    @Override
    void initialize(Archive archive, IACSession session, com.renlador.imisarc.client.Entity data) {
        // An instance can be initialized again with new back-end data. The cached details are
        // derived from the previous data, so they are cleared here to be rebuilt lazily from the
        // new properties. The whole reset runs under the guard so no reader sees a half-updated
        // state.
        synchronized (super.getGuard()) {
            super.initialize(archive, session, data);

            mArchive = archive;
            mSecurityClassChangeDetails = null;

            mMoveDetails = null;
            mPhysicalEntity = null;
            mTransferDetails = null;
            mEmailEntity = null;
        }
    }

    /**
     * Finalizes the entity.
     */
    @Override
    protected void finalize() throws Throwable {
        // An entity that was never closed is closed here. Every throwable from close is swallowed
        // so that super.finalize still runs. The guard is held so the close cannot interleave with
        // a concurrent member call.
        synchronized (super.getGuard()) {
            if (!this.isClosed()) {
                try {
                    this.close();
                } catch (Throwable e) {
                    // Suppress exceptions.
                }
            }
            super.finalize();
        }
    }

    /**
     * Converts an internal entity access mode into an entity access mode.
     * @param mode An internal entity access mode,
     * @return An entity access mode.
     */
    static AccessMode fromBackEndEntityAccess(EntityAccess mode) {
        // CREATE and OPEN_READ_WRITE both become READ_WRITE, so the back-end distinction between
        // opening and creating is lost here. Any back-end mode not listed throws
        // IllegalArgumentException instead of being guessed.
        switch (mode) {
            case OPEN_READ_ONLY:
                return AccessMode.READ;
            case OPEN_READ_WRITE:
            case CREATE:
                return AccessMode.READ_WRITE;
            default:
                throw new IllegalArgumentException("Invalid internal entity access mode.");
        }
    }

    /**
     * Converts an entity access mode into an internal entity access mode.
     * @param mode An entity access mode.
     * @return An internal entity access mode.
     */
    static EntityAccess toBackEndEntityAccess(AccessMode mode) {
        // READ_WRITE and WRITE both become OPEN_READ_WRITE, and nothing maps to CREATE. A round
        // trip is therefore not exact: WRITE becomes OPEN_READ_WRITE and comes back as READ_WRITE.
        // A null mode throws NullPointerException from the switch.
        switch (mode) {
            case READ:
                return EntityAccess.OPEN_READ_ONLY;
            case READ_WRITE:
            case WRITE:
                return EntityAccess.OPEN_READ_WRITE;
            default:
                throw new IllegalArgumentException("Invalid entity access mode.");
        }
    }

    /**
     * Converts an internal entity type into an entity type.
     * @param type An internal entity type.
     * @return An entity type.
     */
    static EntityType fromBackEndEntityType(com.renlador.imisarc.client.EntityType type) {
        // The back-end and model entity types correspond one to one, including ANY. An unknown
        // value fails with IllegalArgumentException.
        switch (type) {
            case CLASS:
                return EntityType.CLASS;
            case FOLDER:
                return EntityType.FOLDER;
            case DOCUMENT:
                return EntityType.DOCUMENT;
            case ANY:
                return EntityType.ANY;
            default:
                throw new IllegalArgumentException("Invalid internal entity type.");
        }
    }

    /**
     * Converts an entity type into an internal entity type.
     * @param type An entity type.
     * @return An internal entity type.
     */
    static com.renlador.imisarc.client.EntityType toBackEndEntityType(EntityType type) {
        // This is the inverse of fromBackEndEntityType. Converting a type to the back end and back
        // returns the same value.
        switch (type) {
            case CLASS:
                return com.renlador.imisarc.client.EntityType.CLASS;
            case FOLDER:
                return com.renlador.imisarc.client.EntityType.FOLDER;
            case DOCUMENT:
                return com.renlador.imisarc.client.EntityType.DOCUMENT;
            case ANY:
                return com.renlador.imisarc.client.EntityType.ANY;
            default:
                throw new IllegalArgumentException("Invalid entity type.");
        }
    }

    /**
     * Converts an entity identifier kind into an internal entity identifier kind.
     * @param idKind An entity identifier kind.
     * @return An internal entity identifier kind.
     */
    static EntityIdKind toBackEndEntityIdKind(com.renlador.storageconnector.entitymodel.EntityIdKind idKind) {
        // Each model identifier kind has a back-end kind of the same name. An unknown kind is
        // rejected with IllegalArgumentException.
        switch (idKind) {
            case INTERNAL:
                return EntityIdKind.INTERNAL;
            case EXTERNAL:
                return EntityIdKind.EXTERNAL;
            case CLASSIFICATION_CODE:
                return EntityIdKind.CLASSIFICATION_CODE;
            default:
                throw new IllegalArgumentException("Invalid entity identifier kind.");
        }
    }

    /**
     * Gets the associated entity stub.
     * @return Associated entity stub.
     */
    @NotNull public IEntityStub getStub() {
        return super.getEntityStub();
    }

    /**
     * Gets the entity identifier.
     * @return Entity identifier.
     * @throws StorageConnectorException Failed to get the entity identifier.
     */
    @Override
    public String getId() throws StorageConnectorException {
        String id;
        // Every guarded member checks the closed state and reads inside the same lock that close
        // and save hold. A concurrent close therefore cannot slip in between the check and the
        // read.
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // A new entity has no identifier until its first save. Asking for one earlier fails
            // with ERR_ENTITY_NOTSAVED instead of returning an empty value.
            if (this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_NOTSAVED");
            }
            try {
                // Failures from the base class are rethrown as StorageConnectorException with a
                // message key specific to this getter, keeping the original as the cause.
                id = super.getId();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_IDGET", e);
            }
        }
        return id;
    }

    /**
     * Gets the entity classification code.
     * @return The entity classification code.
     * @throws StorageConnectorException Failed to get the entity classification
     * code.
     */
    @Override
    public String getClassificationCode() throws StorageConnectorException {
        String classificationCode;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            try {
                classificationCode = super.getClassificationCode();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_CLASSCODEGET", e);
            }
        }
        return classificationCode;
    }

    /**
     * Sets the entity classification code.
     * @param value The entity classification code.
     * @throws StorageConnectorException Failed to set the entity
     * classification code.
     */
    @Override
    public void setClassificationCode(@NotNull String value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The classification code can only be set before the first save. Once saved, the
            // entity rejects it with ERR_ENTITY_SAVED, whatever the access mode.
            if (!this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_SAVED");
            }
            try {
                super.setClassificationCode(value);
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_CLASSCODESET", e);
            }
        }
    }

    /**
     * Gets the entity public classification code.
     * @return The entity public classification code.
     * @throws StorageConnectorException Failed to get the entity public
     * classification code.
     */
    @Override
    public String getPublicClassificationCode() throws StorageConnectorException {
        String publicClassificationCode;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            try {
                publicClassificationCode = super.getPublicClassificationCode();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_PUBLICCLASSCODEGET", e);
            }
        }
        return publicClassificationCode;
    }

    /**
     * Determines whether a storage space-level classification code has been
     * automatically generated from the name of a newly created entity.
     * @return true if an entity classification code has been automatically
     * generated, false if the code was provided by the client application.
     * @throws StorageConnectorException Failed to get the flag.
     */
    public boolean isChildClassificationCodeGenerated() throws StorageConnectorException {
        if (super.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        try {
            // The flag is read from the back-end entity data directly, and client failures are
            // rethrown with a getter-specific message key.
            return super.getData().isChildClassificationCodeGenerated();
        } catch (IAClientException e) {
            throw new StorageConnectorException("ERR_ENTITY_CHILDCLASSCODEGET", e);
        }
    }

    /**
     * Sets the flag to automatically generate a storage space-level
     * classification code from the name of a newly created entity.
     * @param value true to enable the automatic generation, false otherwise.
     * @throws StorageConnectorException Failed to set the flag.
     */
    public void setChildClassificationCodeGenerated(boolean value)
            throws StorageConnectorException {
        if (super.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        try {
            // The flag is written to the back-end entity data. Its effect applies to entities
            // newly created below this one, as the method documentation describes.
            super.getData().setChildClassificationCodeGenerated(value);
        } catch (IAClientException e) {
            throw new StorageConnectorException("ERR_ENTITY_CHILDCLASSCODESET", e);
        }
    }

    /**
     * Gets the entity title.
     * @return The entity title.
     * @throws StorageConnectorException Failed to get the entity title.
     */
    @Override
    public String getTitle() throws StorageConnectorException {
        String title;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            title = super.getTitle();
        }
        return title;
    }

    /**
     * Sets the entity title.
     * @param value The entity title.
     * @throws StorageConnectorException Failed to set the entity title.
     */
    @Override
    public void setTitle(@NotNull String value) throws StorageConnectorException {
        // The title is the only one of these text setters that rejects null. The check runs before
        // the guard is taken, so a null title fails with NullPointerException even on a closed
        // entity.
        if (null == value) {
            throw new NullPointerException("value is a null reference.");
        }
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Title, description, significance, owner, keywords, external IDs and categories are
            // guarded by the access mode rather than by newness, so they stay editable after
            // saving when the entity is open for writing.
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setTitle(value);
        }
    }

    /**
     * Gets the entity description.
     * @return The entity description.
     * @throws StorageConnectorException Failed to get the entity description.
     */
    @Override
    public String getDescription() throws StorageConnectorException {
        String description;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            description = super.getDescription();
        }
        return description;
    }

    /**
     * Sets the entity description.
     * @param value The entity description.
     * @throws StorageConnectorException Failed to set the entity description.
     */
    @Override
    public void setDescription(@Nullable String value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setDescription(value);
        }
    }

    /**
     * Gets the entity significance.
     * @return The entity significance.
     * @throws StorageConnectorException Failed to get the entity
     * significance.
     */
    @Override
    public String getSignificance() throws StorageConnectorException {
        String significance;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            significance = super.getSignificance();
        }
        return significance;
    }

    /**
     * Sets the entity significance.
     * @param value The entity significance.
     * @throws StorageConnectorException Failed to set the entity
     * significance.
     */
    @Override
    public void setSignificance(@Nullable String value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setSignificance(value);
        }
    }

    /**
     * Gets the entity status.
     * @return The entity status.
     * @throws StorageConnectorException Failed to get the entity status.
     */
    @Override
    public String getStatus() throws StorageConnectorException {
        String status;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            status = super.getStatus();
        }
        return status;
    }

    /**
     * Sets the entity status.
     * @param value The entity status.
     * @throws StorageConnectorException Failed to set the entity status.
     */
    @Override
    public void setStatus(@Nullable String value) throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Like the classification code and security class, the status is fixed at the first
            // save. Only a new entity accepts it.
            if (!this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_SAVED");
            }
            super.setStatus(value);
        }
    }  

    /**
     * Gets the entity type.
     * @return The entity type.
     * @throws StorageConnectorException Failed to get the entity type.
     */
    @Override
    public EntityType getType() throws StorageConnectorException {
        EntityType type;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            type = super.getType();
        }
        return type;
    }

    /**
     * Gets the entity open mode.
     * @return The entity open mode.
     * @throws StorageConnectorException Failed to get the entity open mode.
     */
    @Override
    public AccessMode getMode() throws StorageConnectorException {
        AccessMode mode;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            mode = super.getMode();
        }
        return mode;
    }

    /**
     * Gets the entity created date-time.
     * @return The entity created date-time.
     * @throws StorageConnectorException Failed to get the entity created
     * date-time.
     */
    @Override
    @NotNull
    public Calendar created() throws StorageConnectorException {
        Calendar created;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            created = super.created();
        }
        return created;
    }

    /**
     * Gets the entity modified date-time.
     * @return The entity modified date-time.
     * @throws StorageConnectorException Failed to get the entity modified
     * date-time.
     */
    @Override
    @NotNull
    public Calendar modified() throws StorageConnectorException {
        Calendar modified;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            modified = super.modified();
        }
        return modified;
    }

    /**
     * Gets the entity modifier.
     * @return The entity modifier or <see langword="null"/> reference if the
     * entity has never been modified.
     * @throws StorageConnectorException Failed to get the entity modifier.
     */
    @Override
    @Nullable public IDirectoryEntity getModifiedBy() throws StorageConnectorException {
        IDirectoryEntity modifiedBy;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            modifiedBy = super.getModifiedBy();
        }
        return modifiedBy;
    }

    /**
     * Gets the entity accessed date-time.
     * @return The entity accessed date-time.
     * @throws StorageConnectorException Failed to get the entity accessed
     * date time.
     */
    @Override
    @NotNull
    public Calendar accessed() throws StorageConnectorException {
        Calendar accessed;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            accessed = super.accessed();
        }
        return accessed;
    }

    /**
     * Gets the entity last access opened date-time.
     * @return The entity last access opened date-time.
     * @throws StorageConnectorException Failed to get the entity last access
     * opened date-time.
     */
    @Override
    @Nullable public Calendar opened() throws StorageConnectorException {
        Calendar opened;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            opened = super.opened();
        }
        return opened;
    }

    /**
     * Gets the entity last access closed date-time.
     * @return The entity last access closed date-time.
     * @throws StorageConnectorException Failed to get the entity last access
     * closed date-time.
     */
    @Override
    @Nullable public Calendar closed() throws StorageConnectorException {
        Calendar closed;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            closed = super.closed();
        }
        return closed;
    }

    /**
     * Determines whether the entity was closed.
     * @return <see langword="true"/> if the entity was closed, i.e. the
     * entity modifications were saved and the object is no longer valid,
     * otherwise <see langword="false"/>.
     */
    @Override
    public boolean isClosed() {
        return super.isClosed();
    }

    /**
     * Determines whether this entity is permanent or destroyed.
     * @return <see langword="true"/> if the entity is permanent, otherwise
     * <see langword="false"/> (if it is destroyed).
     * @throws StorageConnectorException Failed to get permanency.
     */
    @Override
    public boolean isPermanent() throws StorageConnectorException {
        boolean permanent;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            permanent = super.isPermanent();
        }
        return permanent;
    }

    /**
     * Determines whether the entity has an archival information package (AIP).
     * @return <see langword="true"/> if the entity has an archival information
     * package (AIP), otherwise <see langword="false"/>.
     * @throws StorageConnectorException Failed to get the entity archival
     * information package (AIP).
     */
    @Override
    public boolean hasAIP() throws StorageConnectorException {
        boolean hasAIP;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            hasAIP = super.hasAIP();
        }
        return hasAIP;
    }

    /**
     * Determines whether the entity has a draft.
     * @return <see langword="true"/> if the entity has a draft, otherwise
     * <see langword="false"/>.
     * @throws StorageConnectorException Failed to get the draft flag.
     */
    @Override
    public boolean hasDraft() throws StorageConnectorException {
        boolean hasDraft;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            hasDraft = super.hasDraft();
        }
        return hasDraft;
    }

    /**
     * Gets the identifier of the associated draft.
     * @return Identifier of the associated draft if it exists, otherwise
     * <see langword="null"/>.
     * @throws StorageConnectorException Failed to get the draft identifier.
     */
    @Override
    @Nullable public String getDraftId() throws StorageConnectorException {
        String draftId;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            draftId = super.getDraftId();
        }
        return draftId;
    }

    /**
     * Gets the creator of the associated draft.
     * @return Creator of the associated draft, or <see langword="null"/>.
     * @throws StorageConnectorException Failed to get the draft creator.
     */
    @Override
    @Nullable public IDirectoryEntity getDraftCreator() throws StorageConnectorException {
        IDirectoryEntity draftCreator;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            draftCreator = super.getDraftCreator();
        }
        return draftCreator;
    }

    /**
     * Determines whether this entity has versions.
     * @return true if the entity has at least one version, otherwise false.
     * @throws StorageConnectorException Failed to get the versions flag.
     */
    @Override
    public boolean hasVersions() throws StorageConnectorException {
        boolean hasVersions;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            hasVersions = super.hasVersions();
        }
        return hasVersions;
    }

    /**
     * Gets the version sequence.
     * @return The version sequence or <see langword="null"/> reference if the
     * entity is not a version.
     * @throws StorageConnectorException Failed to get the version sequence.
     */
    @Override
    @Nullable public Integer getVersionSequence() throws StorageConnectorException {
        Integer versionSequence;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            versionSequence = super.getVersionSequence();
        }
        return versionSequence;
    }

    /**
     * Gets the version label.
     * @return The version label or <see langword="null"/> reference if the
     * entity is not a version.
     * @throws StorageConnectorException Failed to get the version label.
     */
    public String getVersionLabel() throws StorageConnectorException {
        String versionLabel;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            versionLabel = super.getStubVersionLabel();
        }
        return versionLabel;
    }

    /**
     * Gets the version comment.
     * @return The version comment or <see langword="null"/> reference if the
     * entity has no comment or it is not a version.
     * @throws StorageConnectorException Failed to get the version comment.
     */
    public String getVersionComment() throws StorageConnectorException {
        String versionComment;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            versionComment = super.getStubVersionComment();
        }
        return versionComment;
    }

    /**
     * Gets the number of direct sub-entities.
     * @return Number of direct sub-entities.
     * @throws StorageConnectorException Failed to get the sub-entity count.
     */
    @Override
    public long subEntityCount() throws StorageConnectorException {
        long subEntityCount;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            subEntityCount = super.subEntityCount();
        }
        return subEntityCount;
    }

    /**
     * Gets the entity rights.
     * @return The entity rights.
     * @throws StorageConnectorException Failed to get the entity rights.
     */
    @Override
    @NotNull public IReadOnlyEntityRights getEffectiveRights()
            throws StorageConnectorException {
        IReadOnlyEntityRights effectiveRights;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            effectiveRights = super.getEffectiveRights();
        }
        return effectiveRights;
    }

    /**
     * Gets the entity ACL.
     * @return The entity ACL.
     * @throws StorageConnectorException Failed to get the entity ACL.
     */
    @Override
    @NotNull public ACL getACL() throws StorageConnectorException {
        ACL acl;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            acl = super.getACL();
        }
        return acl;
    }

    /**
     * Gets the entity security class.
     * @return The entity security class.
     * @throws StorageConnectorException Failed to get the security class.
     */
    @Override
    public String getSecurityClass() throws StorageConnectorException {
        String securityClass;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            securityClass = super.getSecurityClass();
        }
        return securityClass;
    }

    /**
     * Sets the entity security class.
     * @param value The entity security class.
     * @throws StorageConnectorException Failed to set the security class.
     */
    @Override
    public void setSecurityClass(@Nullable String value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The security class can only be chosen while the entity is new. Later changes are
            // rejected here with ERR_ENTITY_SAVED.
            if (!this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_SAVED");
            }
            super.setSecurityClass(value);
        }
    }

    /**
     * Gets the entity parent.
     * @return The entity parent entity stub, null if no parent exists (e.g.
     * the entity is contained in a class).
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to get the entity parent.
     * @throws IOException An I/O exception occurred.
     */
    @Nullable public IEntityStub getParent() throws LoginException, StorageConnectorException, IOException {
        IEntityStub parent;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            try {
                parent = super.getStubParent();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITYSTUB_PARENTGET", e);
            }
        }
        return parent;
    }

    /**
     * Gets the entity creator.
     * @return The entity creator.
     * @throws StorageConnectorException Failed to get the entity creator.
     */
    @Override
    @NotNull public IDirectoryEntity getCreator() throws StorageConnectorException {
        IDirectoryEntity creator;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            creator = super.getCreator();
        }
        return creator;
    }

    /**
     * Gets the entity owner.
     * @return The entity owner or <see langword="null"/> reference if no owner
     * is set.
     * @throws StorageConnectorException Failed to get the entity owner.
     */
    @Override
    @Nullable public IDirectoryEntity getOwner() throws StorageConnectorException {
        IDirectoryEntity owner;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            owner = super.getOwner();
        }
        return owner;
    }

    /**
     * Sets the entity owner.
     * @param value The entity owner.
     * @throws StorageConnectorException Failed to set the entity owner.
     */
    @Override
    public void setOwner(@Nullable IDirectoryEntity value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setOwner(value);
        }
    }

    /**
     * Gets the entity template.
     * @return The entity template.
     * @throws StorageConnectorException Failed to get the entity template.
     */
    @NotNull public ITemplate getTemplate() throws StorageConnectorException {
        ITemplate template;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            template = super.getStubTemplate();
        }
        return template;
    }

    /**
     * Gets the save log.
     * @return The save log.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to get the save log.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IReadOnlyList<String> getSaveLog() throws LoginException, StorageConnectorException, IOException {
        IReadOnlyList<String> saveLog;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            saveLog = super.getSaveLog();
        }
        return saveLog;
    }

    /**
     * Gets the security class change agents.
     * @return Security class change agents.
     * @throws StorageConnectorException Failed to get the security class
     * change agents.
     */
    IReadOnlyList<IDirectoryEntity> getSecurityClassChangeAgents() throws StorageConnectorException {
        IReadOnlyList<IDirectoryEntity> securityClassChangeAgents;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The property is read again on every call. These helpers do not cache, and only
            // getSecurityClassChangeDetails keeps their combined result.
            IProperty p = super.getProperty("sys:scc:Agent");
            securityClassChangeAgents = p.getValues(IDirectoryEntity.class);
        }
        return securityClassChangeAgents;
    }

    /**
     * Gets the security class change reasons.
     * @return Security class change reasons.
     * @throws StorageConnectorException Failed to get the security class
     * change reasons.
     */
    IReadOnlyList<String> getSecurityClassChangeReasons() throws StorageConnectorException {
        IReadOnlyList<String> securityClassChangeReasons;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:scc:Reason");
            securityClassChangeReasons = p.getValues(String.class);
        }
        return securityClassChangeReasons;
    }

    /**
     * Gets the security class change dates and times.
     * @return Security class change dates and times.
     * @throws StorageConnectorException Failed to get the security class
     * change dates and times.
     */
    IReadOnlyList<Calendar> getSecurityClassChangeDateTimes() throws StorageConnectorException {
        IReadOnlyList<Calendar> securityClassChangeDateTimes;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:scc:DateTime");
            securityClassChangeDateTimes = p.getValues(Calendar.class);
        }
        return securityClassChangeDateTimes;
    }

    /**
     * Gets the old security classifications.
     * @return Old security classifications.
     * @throws StorageConnectorException Failed to get the old security
     * classifications.
     */
    IReadOnlyList<String> getSecurityClassChangeFrom() throws StorageConnectorException {
        IReadOnlyList<String> securityClassChangeFrom;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:scc:From");
            IReadOnlyList<IPickListValue> list = p.getValues(IPickListValue.class);
            List<String> buffer = new ArrayList<>(list.size());
            for (IPickListValue item : list) {
                // The pick list key is preferred. An item without a key is represented by the
                // string form of its value, so the result mixes keys and value strings according
                // to what each item carries.
                buffer.add(null != item.getKey() ? item.getKey() :
                        item.getValue().toString());
            }
            securityClassChangeFrom = new ReadOnlyArrayList<>(buffer);
        }
        return securityClassChangeFrom;
    }

    /**
     * Gets the new security classifications.
     * @return New security classifications.
     * @throws StorageConnectorException Failed to get the new security
     * classifications.
     */
    IReadOnlyList<String> getSecurityClassChangeTo() throws StorageConnectorException {
        IReadOnlyList<String> securityClassChangeTo;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:scc:To");
            IReadOnlyList<IPickListValue> list = p.getValues(IPickListValue.class);
            List<String> buffer = new ArrayList<>(list.size());
            for (IPickListValue item : list) {
                // The same key-or-value rule as in getSecurityClassChangeFrom applies, so the from
                // and to lists line up index by index.
                buffer.add(null != item.getKey() ? item.getKey() :
                        item.getValue().toString());
            }
            securityClassChangeTo = new ReadOnlyArrayList<>(buffer);
        }
        return securityClassChangeTo;
    }

    /**
     * Gets the security class change details.
     * @return Security class change details.
     * @throws StorageConnectorException Failed to get the security class
     * change details.
     */
    @NotNull public IReadOnlyList<ISecurityClassChangeDetails> getSecurityClassChangeDetails()
            throws StorageConnectorException {
        IReadOnlyList<ISecurityClassChangeDetails> securityClassChangeDetails;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The details are built once and cached until initialize, a closing save or close
            // clears them. An empty result is cached too, so the properties are not read again.
            // Only the first call pays for five property reads.
            if (null == mSecurityClassChangeDetails) {
                // The helper methods lock the same guard again. Java monitors are reentrant, so
                // nesting them inside this block does not deadlock.
                IReadOnlyList<IDirectoryEntity> agentList
                        = this.getSecurityClassChangeAgents();
                IReadOnlyList<String> reasonList
                        = this.getSecurityClassChangeReasons();
                IReadOnlyList<Calendar> dateTimeList
                        = this.getSecurityClassChangeDateTimes();
                IReadOnlyList<String> fromList
                        = this.getSecurityClassChangeFrom();
                IReadOnlyList<String> toList
                        = this.getSecurityClassChangeTo();

                mSecurityClassChangeDetails
                        = new ArrayList<>(agentList.size());
                // The five lists are read in parallel, so index i of each list describes the same
                // change. The agent list alone sets the count. Each of the other lists must have
                // at least that many entries, or get(i) throws IndexOutOfBoundsException. With 3
                // agents there are 3 details, built from entries 0 to 2 of every list.
                for (int i = 0; i < agentList.size(); i++) {
                    mSecurityClassChangeDetails.add(
                            new SecurityClassChangeDetails(this,
                                    agentList.get(i),
                                    reasonList.get(i),
                                    dateTimeList.get(i),
                                    fromList.get(i),
                                    toList.get(i)));
                }
            }
            // Each caller gets a new read-only wrapper around the cached list, so callers cannot
            // add to or remove from the cache through the result.
            securityClassChangeDetails
                    = new ReadOnlyArrayList<>(mSecurityClassChangeDetails);
        }
        return securityClassChangeDetails;
    }

    /**
     * Gets the move agents.
     * @return Move agents.
     * @throws StorageConnectorException Failed to get the move agents.
     */
    IReadOnlyList<IDirectoryEntity> getMoveAgents() throws StorageConnectorException {
        IReadOnlyList<IDirectoryEntity> moveAgents;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Move agents come straight from the property on each call. The combined move details
            // are cached separately.
            IProperty p = super.getProperty("sys:move:Agent");
            moveAgents = p.getValues(IDirectoryEntity.class);
        }
        return moveAgents;
    }

    /**
     * Gets the move reasons.
     * @return Move reasons.
     * @throws StorageConnectorException Failed to get the move reasons.
     */
    IReadOnlyList<String> getMoveReasons() throws StorageConnectorException {
        IReadOnlyList<String> moveReasons;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:move:Reason");
            moveReasons = p.getValues(String.class);
        }
        return moveReasons;
    }

    /**
     * Gets the move dates and times.
     * @return Move dates and times.
     * @throws StorageConnectorException Failed to get the move dates and times.
     */
    IReadOnlyList<Calendar> getMoveDateTimes() throws StorageConnectorException {
        IReadOnlyList<Calendar> moveDateTimes;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:move:DateTime");
            moveDateTimes = p.getValues(Calendar.class);
        }
        return moveDateTimes;
    }

    /**
     * Gets the move classification codes.
     * @return Move classification codes.
     * @throws StorageConnectorException Failed to get the move classification
     * codes.
     */
    IReadOnlyList<String> getMoveClassificationCodes() throws StorageConnectorException {
        IReadOnlyList<String> classificationCodes;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            IProperty p = super.getProperty("sys:move:ClassificationCode");
            classificationCodes = p.getValues(String.class);
        }
        return classificationCodes;
    }

    /**
     * Gets the move details.
     * @return Move details.
     * @throws StorageConnectorException Failed to get the move details.
     */
    @NotNull public IReadOnlyList<IMoveDetails> getMoveDetails() throws StorageConnectorException {
        IReadOnlyList<IMoveDetails> moveDetails;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The move details follow the same lazy pattern as the security class change details.
            // They are built once from four parallel lists, agent count first, and kept until the
            // entity is reinitialized or closed.
            if (null == mMoveDetails) {
                IReadOnlyList<IDirectoryEntity> agentList
                        = this.getMoveAgents();
                IReadOnlyList<String> reasonList
                        = this.getMoveReasons();
                IReadOnlyList<Calendar> dateTimeList
                        = this.getMoveDateTimes();
                IReadOnlyList<String> classificationCodeList
                        = this.getMoveClassificationCodes();
                mMoveDetails
                        = new ArrayList<>(agentList.size());
                // Entry i of the reason, date-time and classification code lists must exist for
                // every agent i, or get(i) throws. The agent list decides how many move records
                // there are.
                for (int i = 0; i < agentList.size(); i++) {
                    mMoveDetails.add(
                            new MoveDetails(this,
                                    agentList.get(i),
                                    reasonList.get(i),
                                    dateTimeList.get(i),
                                    classificationCodeList.get(i)));
                }
            }
            moveDetails
                    = new ReadOnlyArrayList<>(mMoveDetails);
        }
        return moveDetails;
    }

    /**
     * Gets the email entity, if available.
     * @return The email entity, if available, otherwise null.
     * @throws StorageConnectorException Failed to get the email entity, if
     * available.
     */
    @Nullable
    public IEmailEntity getEmailEntity() throws StorageConnectorException {
        IEmailEntity result;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The email view is created only when the template says it can archive email.
            // Otherwise null is returned and the template is asked again on the next call. Once
            // created, the same instance is returned until the caches are cleared.
            if ((null == mEmailEntity) && super.getStubTemplate().isEmailArchivalCapable()) {
                mEmailEntity = new EmailEntity(this);
            }

            result = mEmailEntity;
        }
        return result;
    }

    /**
     * Gets the physical entity, if available.
     * @return The physical entity, if available, otherwise null.
     * @throws StorageConnectorException Failed to get the physical entity, if
     * available.
     */
    @Nullable
    public IPhysicalEntity getPhysicalEntity() throws StorageConnectorException {
        IPhysicalEntity result;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The scan runs only while no physical entity has been found. A miss leaves the field
            // null, so the next call scans again. A hit is cached until the entity is
            // reinitialized or closed.
            if (null == mPhysicalEntity) {
                // getAllProperties locks the same guard and checks the closed state again. This is
                // harmless because the monitor is reentrant.
                for (Map.Entry<String, IProperty> entry : this.getAllProperties().entrySet()) {
                    // The presence of any property whose name starts with "sys:prm:" is enough,
                    // even if it holds no values. For example, "sys:prm:X" with an empty value
                    // list still yields a physical entity.
                    if (entry.getKey().startsWith("sys:prm:")) {
                        mPhysicalEntity = new PhysicalEntity(this);
                        break;
                    }
                }
            }
            result = mPhysicalEntity;
        }
        return result;
    }

    /**
     * Gets the transfer details, if available.
     * @return The transfer details, if available, otherwise null.
     * @throws StorageConnectorException Failed to get the transfer details, if
     * available.
     */
    @Nullable
    public ITransferDetails getTransferDetails() throws StorageConnectorException {
        ITransferDetails result;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // A null result is not cached. When no matching property has values, every later call
            // scans all properties again, and details appear once such a value exists.
            if (null == mTransferDetails) {
                for (Map.Entry<String, IProperty> entry : this.getAllProperties().entrySet()) {
                    // Transfer details exist only when some property named with the "sys:trf:"
                    // prefix actually holds a value. A matching property with zero values does not
                    // count, unlike the physical entity check, which accepts the name alone.
                    if (entry.getKey().startsWith("sys:trf:") && 0 < entry.getValue().valueCount()) {
                        mTransferDetails = new TransferDetails(this);
                        break;
                    }
                }
            }
            result = mTransferDetails;
        }
        return result;
    }

    /**
     * Gets the audit log.
     * @return The entity audit log.
     * @throws StorageConnectorException Failed to get the audit log.
     */
    @Override
    @NotNull public AuditLog getAuditLog()
            throws StorageConnectorException {
        AuditLog auditLog;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            auditLog = super.getAuditLog();
        }
        return auditLog;
    }

    /**
     * Gets the archival information package (AIP) of the entity.
     * @return The archival information package (AIP) of the entity if it
     * exists, otherwise <see langword="null"/>.
     * @throws StorageConnectorException Failed to get the archival information
     * package.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @Nullable public InputStream getArchivalInformationalPackage()
            throws StorageConnectorException, IOException {
        InputStream aip;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            try {
                aip = super.getArchivalInformationalPackage();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_AIPGET", e);
            }
        }
        return aip;
    }

    /**
     * Gets the evidence records of the entity.
     * @return the evidence records of the entity if they exist, otherwise an
     * empty list.
     * @throws StorageConnectorException Failed to get the evidence records.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IReadOnlyList<InputStream> getEvidenceRecords()
            throws StorageConnectorException, IOException {
        IReadOnlyList<InputStream> evidenceRecords;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            try {
                evidenceRecords = super.getEvidenceRecords();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_ENTITY_ERSGET", e);
            }
        }
        return evidenceRecords;
    }

    /**
     * Gets the entity keywords.
     * @return The entity keywords.
     * @throws StorageConnectorException Failed to get the entity keywords.
     */
    @Override
    @NotNull public IReadOnlyList<String> getKeywords() throws StorageConnectorException {
        IReadOnlyList<String> keywords;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            keywords = super.getKeywords();
        }
        return keywords;
    }

    /**
     * Sets the entity keywords.
     * @param value The entity keywords.
     * @throws StorageConnectorException Failed to set the entity keywords.
     */
    @Override
    public void setKeywords(@Nullable List<String> value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setKeywords(value);
        }
    }

    /**
     * Gets the entity external IDs.
     * @return The entity external IDs.
     * @throws StorageConnectorException Failed to get the entity external IDs.
     */
    @Override
    @NotNull public IReadOnlyList<String> getExternalIds() throws StorageConnectorException {
        IReadOnlyList<String> externalIds;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            externalIds = super.getExternalIds();
        }
        return externalIds;
    }

    /**
     * Sets the entity external IDs.
     * @param value The entity external IDs.
     * @throws StorageConnectorException Failed to set the entity external IDs.
     */
    @Override
    public void setExternalIds(@Nullable List<String> value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setExternalIds(value);
        }
    }

    /**
     * Gets the entity categories.
     * @return The entity categories.
     * @throws StorageConnectorException Failed to get the entity categories.
     */
    @Override
    @NotNull public IReadOnlyList<String> getCategories() throws StorageConnectorException {
        IReadOnlyList<String> categories;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            categories = super.getCategories();
        }
        return categories;
    }

    /**
     * Sets the entity categories.
     * @param value The entity categories.
     * @throws StorageConnectorException Failed to set the entity categories.
     */
    @Override
    public void setCategories(@Nullable List<String> value)
            throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (this.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            super.setCategories(value);
        }
    }

    /**
     * Gets all properties.
     * @return All properties of this entity, the system properties and the
     * user-defined properties.
     * @throws StorageConnectorException Failed to get the properties.
     */
    @Override
    @NotNull public IReadOnlyMap<String, IProperty> getAllProperties()
            throws StorageConnectorException {
        IReadOnlyMap<String, IProperty> allProperties;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            allProperties = super.getAllProperties();
        }

        return allProperties;
    }

    /**
     * Gets the system properties.
     * @return System properties of this entity.
     * @throws StorageConnectorException Failed to get the properties.
     */
    @Override
    @NotNull
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties()
            throws StorageConnectorException {
        IReadOnlyMap<SystemProperty, IReadOnlyProperty> systemProperties;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            systemProperties = super.getSystemProperties();
        }

        return systemProperties;
    }

    /**
     * Gets the user-defined properties.
     * @return User-defined properties of this entity.
     * @throws StorageConnectorException Failed to get the properties.
     */
    @Override
    @NotNull
    public IReadOnlyMap<String, IProperty> getProperties()
            throws StorageConnectorException {
        IReadOnlyMap<String, IProperty> properties;
        synchronized (super.getGuard()) {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            properties = super.getProperties();
        }

        return properties;
    }

    /**
     * Gets the sub-entity templates.
     * @return Sub-entity templates.
     * @throws StorageConnectorException Failed to get the sub-entity
     * templates.
     */
    @Override
    @NotNull
    public IReadOnlyList<ITemplate> getSubEntityTemplates()
            throws StorageConnectorException {
        // The closed state is checked before the templates are fetched from the base class.
        if (this.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }

        return super.getSubEntityTemplates();
    }

    /**
     * Determines whether entity stubs can have references.
     * @return true if entity stubs can have references, otherwise false.
     * @throws StorageConnectorException Failed to get the references flag.
     */
    @Override
    public boolean hasReferences() throws StorageConnectorException {
        if (this.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }

        return super.hasReferences();
    }

    /**
     * Gets the external entity references.
     * @return External entity references.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to get the external entity
     * references.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IReadOnlyList<IReadOnlyEntityReference> getReferences()
            throws LoginException, StorageConnectorException, IOException {
        if (this.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }

        return super.getReferences();
    }

    /**
     * Gets the retention of the entity in a certain access mode.
     * @param mode Any of the <see cref="AccessMode.READ"/> or 
     * <see cref="AccessMode.READ_WRITE"/> or 
     * <see cref="AccessMode.WRITE"/> values.
     * @return Entity retention.
     * @throws LoginException Active connection to 
     * the iMIS|Archive was lost and could not be reestablished.
     * @throws com.renlador.storageconnector.StorageConnectorException Failed to get 
     * the entity retention.
     * @throws java.io.IOException An I/O exception occurred.
     */
    @NotNull public IRetention getRetention(AccessMode mode)
            throws LoginException, StorageConnectorException, IOException {
        // The result starts as null so that the exit log in the finally block has a value even
        // when the lookup throws.
        IRetention retention = null;

        // The entry, error and exit messages bracket the call. Each failure is logged and rethrown
        // unchanged. The exit message always runs and shows null when the call failed before a
        // retention was obtained.
        mLog.entering(this, "getRetention", mode);
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The requested mode is passed through to the base class, which returns the retention
            // that applies to that access mode.
            retention = super.getStubRetention(mode);
        } catch (LoginException e) {
            mLog.error(this, "getRetention", e);
            throw e;
        } catch (StorageConnectorException e) {
            mLog.error(this, "getRetention", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "getRetention", e);
            throw e;
        } finally {
            mLog.exiting(this, "getRetention", retention);
        }
        return retention;
    }

    /**
     * Creates a maximum-length string value.
     * @return Maximum-length string value.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to create a maximum-length
     * string value.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IStringMaxValue createStringMaxValue()
            throws LoginException, StorageConnectorException, IOException {
        // If creation fails, the exit log reports null because the assignment below never
        // happened.
        IStringMaxValue value = null;

        mLog.entering(this, "createStringMaxValue");
        try {
            synchronized (super.getGuard()) {
                if (this.isClosed()) {
                    throw new StorageConnectorException("ERR_ENTITY_CLOSED");
                }
                // The begin and end messages name the archive host and are written only inside the
                // guard after the closed check. A failure in the creation skips the end message.
                mLog.info(this, "createStringMaxValue", "INF_ENTITY_CREATESTRMAXVALUEBEGIN", new Object[]{mArchive.getHost()});
                value = super.createStringMaxValue();
                mLog.info(this, "createStringMaxValue", "INF_ENTITY_CREATESTRMAXVALUEEND", new Object[]{mArchive.getHost()});
            }
        } catch (StorageConnectorException e) {
            mLog.error(this, "createStringMaxValue", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "createStringMaxValue", e);
            throw e;
        } finally {
            mLog.exiting(this, "createStringMaxValue", value);
        }
        return value;
    }

    /**
     * Creates a binary value.
     * @param contentType The content type.
     * @return Binary value.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to create a binary value.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IBinaryValue createBinaryValue(String contentType)
            throws LoginException, StorageConnectorException, IOException {
        IBinaryValue value = null;

        mLog.entering(this, "createBinaryValue", contentType);
        try {
            synchronized (super.getGuard()) {
                if (this.isClosed()) {
                    throw new StorageConnectorException("ERR_ENTITY_CLOSED");
                }
                // This is the same begin and end logging as for string values. The content type is
                // passed through to the base class as given.
                mLog.info(this, "createBinaryValue", "INF_ENTITY_CREATEBINARYVALUEBEGIN", new Object[]{mArchive.getHost()});
                value = super.createBinaryValue(contentType);
                mLog.info(this, "createBinaryValue", "INF_ENTITY_CREATEBINARYVALUEEND", new Object[]{mArchive.getHost()});
            }
        } catch (StorageConnectorException e) {
            mLog.error(this, "createBinaryValue", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "createBinaryValue", e);
            throw e;
        } finally {
            mLog.exiting(this, "createBinaryValue", value);
        }
        return value;
    }

    /**
     * Get the sub-entities of the entity.
     * @param filter Entity filter.
     * @param sortKeys Sort keys.
     * @param categorizationPropertyNames System property names on which the
     * client wants categories to be available.
     * @return Entity collection.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to get the sub-entities.
     * @throws IOException An I/O exception occurred.
     */
    @NotNull public IEntityCollection<IEntityStub> getSubEntities(@Nullable EntityFilter filter,
            @Nullable Collection<EntitySortKey> sortKeys,
            @Nullable Collection<String> categorizationPropertyNames)
            throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> subEntityStubs = null;

        mLog.entering(this, "getSubEntities", new Object[]{filter, sortKeys, categorizationPropertyNames});
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // The message key passed along here names the failure reported by the sub-entity
            // lookup. Errors come back as the declared exceptions, which are logged and rethrown
            // as they are.
            subEntityStubs = super.getStubSubEntities(filter,
                    sortKeys,
                    categorizationPropertyNames,
                    "ERR_IASESSION_GETSUBENTITIES");
        } catch (StorageConnectorException e) {
            mLog.error(this, "getSubEntities", e);
            throw e;
        } catch (LoginException e) {
            mLog.error(this, "getSubEntities", e);
            throw e;
        } catch (IOException e) {
            mLog.error(this, "getSubEntities", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "getSubEntities", e);
            throw e;
        } finally {
            mLog.exiting(this, "getSubEntities", subEntityStubs);
        }
        return subEntityStubs;
    }

    /**
     * Get the system property subset in the entity stub.
     * @param systemProperty System property.
     * @return System property.
     * @throws StorageConnectorException Failed to get the system property.
     */
    @Override
    @NotNull public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
            throws StorageConnectorException {
        IReadOnlyProperty property = null;

        mLog.entering(this, "getSystemProperty", systemProperty);
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            property = super.getSystemProperty(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.error(this, "getSystemProperty", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "getSystemProperty", e);
            throw e;
        } finally {
            mLog.exiting(this, "getSystemProperty", property);
        }
        return property;
    }

    /**
     * Checks if the values of system property in the entity are inherited.
     * @param systemProperty System property.
     * @return true if the system property values are inherited, otherwise
     * false.
     * @throws StorageConnectorException Failed to get information about
     * whether the system property values are inherited.
     */
    @Override
    public boolean areValuesInherited(SystemProperty systemProperty)
            throws StorageConnectorException {
        // Unlike the other lookups, this one writes no entry or exit messages. Only failures are
        // logged before they are rethrown.
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return super.areValuesInherited(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.error(this, "areValuesInherited", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "areValuesInherited", e);
            throw e;
        }
    }

    /**
     * Gets the system property pick list values.
     * @param systemProperty System property.
     * @return System property pick list values.
     * @throws StorageConnectorException Failed to get the system property pick
     * list values.
     */
    @Override
    @NotNull public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
            throws StorageConnectorException {
        IReadOnlyList<IPickListValue> pickListValues = null;

        mLog.entering(this.getClass().getName(), "getPickListValues", systemProperty);
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            pickListValues = super.getPickListValues(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.error(this, "getPickListValues", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "getPickListValues", e);
            throw e;
        } finally {
            mLog.exiting(this, "getPickListValues", pickListValues);
        }
        return pickListValues;
    }

    /**
     * Searches for entities that fulfill a given search expression.
     * @param filter Entity filter.
     * @param sortKeys Sort keys.
     * @param options Search options.
     * @param searchExpression Search expression.
     * @param categorizationPropertyNames System property names on which the
     * client wants categories to be available.
     * @param maxElements Maximum number of elements.
     * @return Entity collection.
     * @throws LoginException Active connection to the iMIS|Archive was lost
     * and could not be reestablished.
     * @throws StorageConnectorException Failed to search for entities.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    @NotNull public IEntityCollection<ISearchedEntityStub> search(@Nullable EntityFilter filter,
            @Nullable Collection<EntitySortKey> sortKeys,
            @NotNull Set<SearchOptions> options,
            String searchExpression,
            @Nullable Collection<String> categorizationPropertyNames,
            Long maxElements)
            throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<ISearchedEntityStub> searchedEntityStubs = null;

        mLog.entering(this, "search", new Object[]{filter, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements});
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Searching below this entity needs it to exist in the archive, so a new, unsaved
            // entity is rejected before the base search runs.
            if (this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_NOTSAVED");
            }
            searchedEntityStubs = super.search(filter,
                    sortKeys,
                    options,
                    searchExpression,
                    categorizationPropertyNames,
                    maxElements);
        } catch (LoginException e) {
            mLog.error(this, "search", e);
            throw e;
        } catch (StorageConnectorException e) {
            mLog.error(this, "search", e);
            throw e;
        } catch (IOException e) {
            mLog.error(this, "search", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "search", e);
            throw e;
        } finally {
            mLog.exiting(this, "search", searchedEntityStubs);
        }
        return searchedEntityStubs;
    }

    /**
     * Gets a report.
     * @param reportType Report type.
     * @return Report file.
     * @throws StorageConnectorException Failed to get the report.
     */
    @Override
    @Nullable public InputStream getReport(ReportType reportType)
            throws StorageConnectorException {
        InputStream report = null;

        mLog.entering(this, "getReport", reportType);
        try {
            if (this.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Reports describe a stored entity, so an entity that was never saved is rejected with
            // ERR_ENTITY_NOTSAVED.
            if (this.isNew()) {
                throw new StorageConnectorException("ERR_ENTITY_NOTSAVED");
            }
            // Only the save report is produced. Any other report type fails with
            // UnsupportedOperationException, which is logged by the RuntimeException branch and
            // rethrown.
            switch (reportType) {
                case ENTITY_SAVE:
                    try {
                        report = super.getReport(reportType);
                    } catch (GlobalizedException e) {
                        throw new StorageConnectorException("ERR_ENTITY_GETREPORT", e);
                    }
                    break;
                default:
                    // The unsupported type is named in the message so the rejected request can be
                    // recognised in the log.
                    throw new UnsupportedOperationException("Report " + reportType + " not supported.");
            }
        } catch (StorageConnectorException e) {
            mLog.error(this, "getReport", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "getReport", e);
            throw e;
        } finally {
            mLog.exiting(this, "getReport", report);
        }
        return report;
    }

    /**
     * Saves the entity.
     * @throws StorageConnectorException Failed to save the entity.
     * @throws IOException An I/O exception occurred.
     */
    public void save() throws StorageConnectorException, IOException {
        mLog.entering(this, "save");
        // This is a non-closing save, so the entity stays usable afterwards. Entry and exit are
        // logged both here and in save(boolean).
        try {
            this.save(false);
        } finally {
            mLog.exiting(this, "save");
        }
    }

    /**
     * Saves the entity.
     * @param close If true closes the entity (it is no longer valid),
     * otherwise keeps it open. It is recommended to pass true for better
     * performance if the entity is not needed in further operations after the
     * save operation.
     * @throws StorageConnectorException Failed to save the entity.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    public void save(boolean close) throws StorageConnectorException, IOException {
        mLog.entering(this, "save", close);
        try {
            synchronized (super.getGuard()) {
                if (this.isClosed()) {
                    throw new StorageConnectorException("ERR_ENTITY_CLOSED");
                }
                // The closed state is checked before the access mode, so a closed entity always
                // reports ERR_ENTITY_CLOSED even if it was opened read-only.
                if (this.isReadOnly()) {
                    throw new StorageConnectorException("ERR_ENTITY_READONLY");
                }
                // The host is read while mArchive is still set. With close true, mArchive is
                // nulled before the end message is logged, so the end message and the wrapped
                // exception use this local copy. The save path therefore needs initialize to have
                // run first.
                String host = mArchive.getHost();
                mLog.info(this, "save", "INF_ENTITY_COMMITBEGIN", new Object[]{host});
                try {
                    super.save(close);
                } catch (GlobalizedException e) {
                    // The host is attached to the wrapped error so that the failing archive can be
                    // identified.
                    throw new StorageConnectorException("ERR_ENTITY_COMMIT", e, host);
                }
                // Only after the save succeeds are the archive and the cached details released. If
                // super.save throws, they are kept, so the entity is still usable. After a closing
                // save, every guarded member throws ERR_ENTITY_CLOSED, and the fields cleared here
                // are the same ones cleared by initialize and close. Any new cached field must be
                // cleared in all three places.
                if (close) {
                    mArchive = null;
                    mSecurityClassChangeDetails = null;

                    mMoveDetails = null;
                    mPhysicalEntity = null;
                    mTransferDetails = null;
                    mEmailEntity = null;
                }
                // This end message is written only when the save succeeded, using the host
                // captured before any fields were cleared.
                mLog.info(this, "save", "INF_ENTITY_COMMITEND", new Object[]{host});
            }
        } catch (StorageConnectorException e) {
            mLog.error(this, "save", e);
            throw e;
        } catch (IOException e) {
            mLog.error(this, "save", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "save", e);
            throw e;
        } finally {
            mLog.exiting(this, "save");
        }
    }

    /**
     * Closes the entity.
     * @throws StorageConnectorException Failed to close the entity.
     * @throws IOException An I/O exception occurred.
     */
    @Override
    public void close() throws StorageConnectorException, IOException {
        mLog.entering(this, "close");
        try {
            synchronized (super.getGuard()) {
                // Closing an entity that is already closed does nothing, so close may be called
                // repeatedly and also from finalize. The host is read first because mArchive is
                // cleared right after and is needed for the log messages and the error.
                if (!this.isClosed()) {
                    // This call needs mArchive to be set, which initialize does. An entity that
                    // was never initialized but is not closed would fail here with a
                    // NullPointerException.
                    String host = mArchive.getHost();
                    mLog.info(this, "close", "INF_ENTITY_CLOSEBEGIN", new Object[]{host});
                    // The archive reference and cached details are dropped before super.close is
                    // attempted. If super.close throws, this object has already released them, and
                    // the failure is reported as ERR_ENTITY_CLOSE with the host read above.
                    mArchive = null;
                    mSecurityClassChangeDetails = null;

                    mMoveDetails = null;
                    mPhysicalEntity = null;
                    mTransferDetails = null;
                    mEmailEntity = null;
                    try {
                        super.close();
                    } catch (GlobalizedException e) {
                        // The error carries the host captured before the archive reference was
                        // dropped.
                        throw new StorageConnectorException("ERR_ENTITY_CLOSE", e, host);
                    }
                    mLog.info(this, "close", "INF_ENTITY_CLOSEEND", new Object[]{host});
                }
            }
        } catch (StorageConnectorException e) {
            mLog.error(this, "close", e);
            throw e;
        } catch (IOException e) {
            mLog.error(this, "close", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.error(this, "close", e);
            throw e;
        } finally {
            mLog.exiting(this, "close");
        }
    }  
}
