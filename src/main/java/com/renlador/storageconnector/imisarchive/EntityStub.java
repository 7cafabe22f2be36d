package com.renlador.storageconnector.imisarchive;

import com.renlador.GlobalizedException;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ReportType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Represents a stub (reference) to an entity in iMIS|Archive. Every accessor fails with an
 * {@code IllegalStateException} once the stub is finalized.
 */
class EntityStub extends AbstractEntityStub implements IEntityStub {

    /**
     * The logger of this class.
     */
    private final static StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * Initializes a new instance of the {@code EntityStub} class. This constructor is not intended for use in
     * application code.
     *
     * @param archive The {@code Archive} that contains the stub.
     * @param stubData The data for the stub to be instantiated.
     */
    EntityStub(Archive archive, com.renlador.imisarc.client.EntityStub stubData) {
        super(archive, stubData);
    }

    /**
     * Initializes a new instance of the {@code EntityStub} class from an existing stub.
     *
     * @param archive The {@code Archive} that contains the stub.
     * @param stubData The stub to be copied.
     */
    EntityStub(Archive archive, @NotNull AbstractEntityStub stubData) {
        super(stubData);
    }

    /**
     * Synchronizes access to initialize.
     *
     * @param archive The {@code Archive} that contains the stub.
     * @param stubData The data for the stub to be instantiated.
     */
    @Override
    void initialize(Archive archive, com.renlador.imisarc.client.EntityStub stubData) {
        // Initialization takes the same guard as the accessors. A guarded accessor therefore never
        // reads stub data while it is being replaced by this call.
        synchronized (super.getGuard()) {
            super.initialize(archive, stubData);
        }
    }

    /**
     * Finalizes an instance of the {@code EntityStub} class.
     */
    @Override
    protected void finalize() throws Throwable {
        // Holding the guard makes finalization wait for any accessor already inside the guarded
        // block to finish. It also keeps new guarded accessors from starting until finalization is
        // done.
        synchronized (super.getGuard()) {
            super.finalize();
        }
    }

    /**
     * Converts {@code EntityQueryScope} to back end type.
     *
     * @param scope The scope of the query.
     * @return The back end object.
     */
    @NotNull
    static Set<com.renlador.imisarc.client.EntityQueryScope> toBackEndEntityQueryScope(@NotNull Set<EntityQueryScope> scope) {
        // The result starts as an empty EnumSet, so an empty scope yields an empty set, never
        // null. Each value is mapped by its own branch, and a scope constant without a branch here
        // is silently left out of the result. A new EntityQueryScope constant needs a matching
        // branch added below.
        Set<com.renlador.imisarc.client.EntityQueryScope> result = EnumSet.noneOf(com.renlador.imisarc.client.EntityQueryScope.class);
        if (scope.contains(EntityQueryScope.PROPERTIES)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.PROPERTIES);
        }

        if (scope.contains(EntityQueryScope.TEMPLATES)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.TEMPLATES);
        }

        if (scope.contains(EntityQueryScope.PARENT_INFO)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.PARENT_INFO);
        }

        if (scope.contains(EntityQueryScope.REFERENCES)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.REFERENCES);
        }

        if (scope.contains(EntityQueryScope.DRAFT)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.DRAFT);
        }

        if (scope.contains(EntityQueryScope.VERSIONS)) {
            result.add(com.renlador.imisarc.client.EntityQueryScope.VERSIONS);
        }

        return result;
    }

    /**
     * Returns the ID of the entity stub.
     */
    @Override
    public String getId() {
       // The finalized check and the read sit in one guarded block, so finalization cannot slip in
       // between them. The other guarded accessors repeat this pattern.
       synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubId();
       }
    }

    /**
     * Returns the classification code of the entity stub.
     */
    @Override
    public String getClassificationCode() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubClassificationCode();
        }
    }

    /**
     * Returns the public classification code of the entity stub.
     */
    @Override
    public String getPublicClassificationCode() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubPublicClassificationCode();
        }
    }

    /**
     * Indicates if the Child Classification Code is generated (only applies to classes and folders).
     */
    @Override
    public boolean isChildClassificationCodeGenerated() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // getType() takes the same guard again, which works because Java monitors are
            // reentrant. Any type other than class or folder is rejected before the stub data is
            // read.
            if (EntityType.CLASS != getType() && EntityType.FOLDER != getType()) {
                throw new java.lang.UnsupportedOperationException("Unsupported entity type " + getType() + ".");
            }

            return super.getStubData().isChildClassificationCodeGenerated();
        }
    }

    /**
     * Returns the title of the entity stub.
     */
    @NotNull
    @Override
    public String getTitle() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubTitle();
        }
    }

    /**
     * Returns the description of the entity stub.
     */
    @Override
    public String getDescription() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubDescription();
        }
    }

    /**
     * Returns the significance of the entity stub.
     */
    @Override
    public String getSignificance() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubSignificance();
        }
    }

    /**
     * Returns the status of the entity stub.
     */
    @Override
    public String getStatus() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubStatus();
        }
    }

    /**
     * Returns the type of the entity stub.
     */
    @Override
    public EntityType getType() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.getStubType();
        }
    }

    /**
     * Returns the creation date of the entity stub.
     *
     * @return The creation date.
     */
    @NotNull
    @Override
    public Calendar created() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubCreated();
        }
    }

    /**
     * Returns the last modification date and time of the entity stub.
     *
     * @return The last modification date and time.
     */
    @NotNull
    @Override
    public Calendar modified() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubModified();
        }
    }

    /**
     * Returns the user or group that last modified the entity stub.
     *
     * @return The directory entity for the user or group that last modified the entity stub, or null if no modifier is
     * set.
     */
    @Nullable
    @Override
    public IDirectoryEntity getModifiedBy() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubModifiedBy();
        }
    }

    /**
     * Returns the access date and time of the entity stub.
     *
     * @return The access date and time.
     */
    @NotNull
    @Override
    public Calendar accessed() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubAccessed();
        }
    }

    /**
     * Returns the date when the entity stub was opened.
     *
     * @return The opened date and time.
     * @throws StorageConnectorException If reading the opened date and time fails.
     */
    @Nullable
    @Override
    public Calendar opened() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubOpened();
        }
    }

    /**
     * Returns the date when the entity stub was closed.
     *
     * @return The closed date and time.
     * @throws StorageConnectorException If reading the closed date and time fails.
     */
    @Nullable
    @Override
    public Calendar closed() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubClosed();
        }
    }

    /**
     * Indicates if the entity stub is permanent.
     *
     * @return If true, the entity stub is permanent; otherwise, it is not a permanent archive object.
     */
    @Override
    public boolean isPermanent() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.isStubPermanent();
        }
    }

    /**
     * Indicates if the entity stub has an AIP attached.
     *
     * @return If true, the entity stub has an AIP attached; otherwise, no AIP is attached.
     */
    @Override
    public boolean hasAIP() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.hasStubAIP();
        }
    }

    /**
     * Indicates if the entity stub has a draft.
     *
     * @return If true, the entity stub currently has a draft; otherwise false.
     */
    @Override
    public boolean hasDraft() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.hasStubDraft();
        }
    }

    /**
     * Returns the draft ID of the entity stub.
     *
     * @return The draft ID.
     *
     * @see #hasDraft()
     * @see #getDraftInfo()
     */
    @Nullable
    @Override
    public String getDraftId() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubDraftId();
        }
    }

    /**
     * Returns the draft information of the entity stub.
     *
     * @return The draft information or null, if there is no draft ID or no draft.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If retrieving the draft information fails.
     * @throws IOException  If an I/O error occurs.
     */
    @Nullable
    @Override
    public IDraftStub getDraftInfo() throws LoginException, StorageConnectorException, IOException {
        // The draft ID is copied into a local while the guard is held. The archive call below
        // therefore uses the value checked here, even if the stub's data changes after the guard
        // is released.
        String draftId;
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            draftId = super.getStubDraftId();
            // Both conditions must hold before the archive is asked. A stub with a draft ID but no
            // current draft, or with the draft flag set but no ID, yields null without any archive
            // call.
            if ((null == draftId) || !super.hasStubDraft()) {
                return null;
            }
        }

        // The archive lookup runs after the guard is released, so other threads can use this stub
        // while the lookup waits on the archive.
        return getArchive().getDraftInfo(draftId);
    }

    /**
     * Returns the creator of the draft of the entity stub.
     *
     * @return The creator of the draft or null.
     * @throws StorageConnectorException If retrieving the draft creator fails.
     */
    @Nullable
    @Override
    public IDirectoryEntity getDraftCreator() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubDraftCreator();
        }
    }

    /**
     * Indicates if the entity stub has versions.
     *
     * @return If true, the entity stub has versions; false if the entity stub does not have versions.
     */
    @Override
    public boolean hasVersions() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.hasStubVersions();
        }
    }

    /**
     * Returns the version sequence number of the entity.
     *
     * @return The version sequence number of the entity, or null.
     */
    @Nullable
    @Override
    public Integer getVersionSequence() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubVersionSequence();
        }
    }

    /**
     * Returns the version label of the entity.
     *
     * @return The version label.
     * @throws StorageConnectorException If an error occurs.
     */
    @Override
    public String getVersionLabel() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubVersionLabel();
        }
    }

    /**
     * Returns the version comment of the entity.
     *
     * @return The version comment.
     * @throws StorageConnectorException If an error occurs.
     */
    @Override
    public String getVersionComment() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubVersionComment();
        }
    }

    /**
     * Returns the entity versions as read-only object.
     *
     * @return The entity versions as read-only object, or null.
     */
    @Nullable
    @Override
    public IReadOnlyList<IEntityStub> getVersions() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubVersions();
        }
    }

    /**
     * Returns the number of sub-ordered entities in the entity stub.
     *
     * @return The number of sub-ordered entities.
     */
    @Override
    public long subEntityCount() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.stubSubEntityCount();
        }
    }

    /**
     * Returns the effective access rights to the entity stub.
     *
     * @return The effective rights to the entity stub.
     */
    @NotNull
    @Override
    public IReadOnlyEntityRights getEffectiveRights() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubEffectiveRights();
        }
    }

    /**
     * Returns the security class of the entity stub.
     *
     * @return The security class or null.
     * @throws StorageConnectorException If an error occurs.
     */
    @Nullable
    @Override
    public String getSecurityClass() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubSecurityClass();
        }
    }

    /**
     * Returns the parent entity of the entity stub.
     *
     * @return The parent entity as an entity stub, or null.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs loading the parent.
     * @throws IOException  If an I/O error occurs.
     */
    @Nullable
    @Override
    public IEntityStub getParent() throws LoginException, StorageConnectorException, IOException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // Any GlobalizedException from loading the parent surfaces as a
            // StorageConnectorException with the key ERR_ENTITYSTUB_PARENTGET. Callers therefore
            // only deal with the declared exception types.
            try {
                return super.getStubParent();
            } catch (GlobalizedException exception) {
                throw new StorageConnectorException("ERR_ENTITYSTUB_PARENTGET");
            }
        }
    }

    /**
     * Returns the creator of the entity stub.
     *
     * @return The directory entity for the user or group that created the entity stub.
     * @throws StorageConnectorException If retrieving the creator information fails.
     */
    @NotNull
    @Override
    public IDirectoryEntity getCreator() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubCreator();
        }
    }

    /**
     * The owner of this entity.
     *
     * @return The directory entity for the user or group that is set as the owner of this entity.
     * @throws StorageConnectorException If retrieving the owner information fails.
     */
    @Nullable
    @Override
    public IDirectoryEntity getOwner() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubOwner();
        }
    }

    /**
     * Returns the template assigned to the entity stub.
     *
     * @return The template of the entity stub.
     */
    @NotNull
    @Override
    public ITemplate getTemplate() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubTemplate();
        }
    }

    /**
     * Returns the keywords of the entity stub.
     *
     * @return The keywords as read-only object.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getKeywords() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubKeywords();
        }
    }

    /**
     * Returns all external IDs assigned to the entity stub.
     *
     * @return The external IDs as read-only object.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getExternalIds() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubExternalIds();
        }
    }

    /**
     * Returns the assigned categories of an entity stub as read-only object.
     *
     * @return The categories of an entity stub as read-only object.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getCategories() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return super.getStubCategories();
        }
    }

    /**
     * Returns all system properties and custom properties of the entity stub as read-only object.
     *
     * @return The system and custom properties as a read-only map keyed by property name.
     */
    @NotNull
    public IReadOnlyMap<String, IReadOnlyProperty> getAllProperties() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            // The stub's map is wrapped as a read-only map on every call, so the returned object
            // offers callers no mutating methods. The other property and content map getters wrap
            // the same way.
            return new ReadOnlyTreeMap(super.getStubAllProperties());
        }
    }

    /**
     * Returns the entity stub's system properties as read-only object.
     *
     * @return The system properties as read-only object.
     */
    @NotNull
    @Override
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return new ReadOnlyTreeMap(super.getStubSystemProperties());
        }
    }

    /**
     * Returns the entity stub's custom properties as read-only object.
     *
     * @return The custom properties as a read-only map keyed by property name.
     */
    @NotNull
    @Override
    public IReadOnlyMap<String, IReadOnlyProperty> getProperties() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return new ReadOnlyTreeMap(super.getStubProperties());
        }
    }

    /**
     * Returns the content (sys:Content) of this entity stub as read-only object.
     *
     * @return The content of this entity stub as read-only object.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyContent getContent() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            // sys:Content is the key of the main content item. Custom content items are returned
            // separately by getCustomContents().
            return super.getStubContent("sys:Content");
        }
    }

    /**
     * Returns the custom content items of this entity as read-only object.
     *
     * @return The custom content items of this entity.
     */
    @NotNull
    @Override
    public IReadOnlyMap<String, IReadOnlyContent> getCustomContents() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }
            return new ReadOnlyTreeMap(super.getStubCustomContents());
        }
    }

    /**
     * Returns a list of the assigned templates for sub-ordered objects.
     *
     * @return The assigned templates for sub-ordered objects.
     */
    @NotNull
    @Override
    public IReadOnlyList<ITemplate> getSubEntityTemplates() {
        synchronized (super.getGuard()) {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // The template list is wrapped the same way, as a read-only list, on every call.
            return new ReadOnlyArrayList(super.getStubSubEntityTemplates());
        }
    }

    /**
     * Indicates if there are references to the entity stub.
     *
     * @return If true, there are one or more references to the entity stub; otherwise false.
     */
    @Override
    public boolean hasReferences() {
        if (super.isFinalized()) {
            throw new java.lang.IllegalStateException("Entity stub is finalized.");
        }

        return super.hasStubReferences();
    }

    /**
     * Returns the references to the entity stub as read-only object.
     *
     * @return The references to the entity stub as read-only object.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<IReadOnlyEntityReference> getReferences() throws LoginException, StorageConnectorException, IOException {
        if (super.isFinalized()) {
            throw new java.lang.IllegalStateException("Entity stub is finalized.");
        }

        return super.getStubReferences();
    }

    /**
     * Returns the retention of the entity stub.
     *
     * @param accessMode Specifies if checked in or checked out objects are to be accessed.
     * @return The retention.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public IRetention getRetention(AccessMode accessMode) throws LoginException, StorageConnectorException, IOException {
        IRetention retention = null;
        // Entry and exit are traced around the whole call. The exit trace sits in finally, so it
        // is written on failure too.
        mLog.entering(this.getClass().getName(), "getRetention", accessMode);
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            retention = super.getStubRetention(accessMode);
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetention", exception);
            throw exception;
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetention", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetention", exception);
            throw exception;
        } finally {
            // On failure, retention is still null here, so the exit trace records null.
            mLog.exiting(this.getClass().getName(), "getRetention", retention);
        }

        return retention;
    }

    /**
     * Returns the sub-entities of the entity stub as entity stubs.
     *
     * @param entityFilter Filters the returned list based on the provided values. Use null to specify no filtering.
     * @param sortKeys Defines the sorting criteria. Use null to specify no sorting.
     * @param categorizationPropertyNames The names of the properties used for categorization.
     * @return The sub-entities as entity stubs.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public IEntityCollection<IEntityStub> getSubEntities(@Nullable EntityFilter entityFilter,
                                                         @Nullable Collection<EntitySortKey> sortKeys,
                                                         @Nullable Collection<String> categorizationPropertyNames)
            throws LoginException, StorageConnectorException, IOException {
        // This stays null if the call fails, and the exit trace then records null.
        IEntityCollection<IEntityStub> entities = null;

        // The arguments are bundled in one array so the entering trace records them together as a
        // single parameter list.
        mLog.entering(this.getClass().getName(), "getSubEntities", new Object[] {
                entityFilter,
                sortKeys,
                categorizationPropertyNames
        });

        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // The filter, sort keys and categorization names may each be null and are forwarded
            // unchanged, together with the message key for this operation.
            entities = super.getStubSubEntities(entityFilter, sortKeys, categorizationPropertyNames, "ERR_IASESSION_GETSUBENTITIES");
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "getSubEntities", entities);
        }

        return entities;
    }

    /**
     * Changes the status of the entity stub.
     *
     * @param status The desired status, or null.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @Override
    public void setStatus(@Nullable String status) throws LoginException, StorageConnectorException, IOException {
        // The exit trace in finally runs on success and on failure. It carries no result because
        // the method returns nothing.
        mLog.entering(this.getClass().getName(), "setStatus", status);

        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // The guard is held across both log entries and the status change. Two setStatus calls
            // on this stub therefore do not interleave their BEGIN and END entries.
            synchronized (super.getGuard()) {
                // The BEGIN and END entries name the archive host. If setStubStatus throws, END is
                // never written, so a BEGIN without a matching END marks a failed change.
                mLog.logEntry(Level.INFO,  this.getClass().getName(), "setStatus", "INF_ENTITYSTUB_SETSTATUSBEGIN", this.getArchive().getHost());
                super.setStubStatus(status);
                mLog.logEntry(Level.INFO, this.getClass().getName(), "setStatus", "INF_ENTITYSTUB_SETSTATUSEND", this.getArchive().getHost());
            }
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setStatus", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setStatus", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setStatus", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setStatus", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "setStatus");
        }
    }

    /**
     * Assigns or removes a security class for the entity stub.
     *
     * @param securityClass The new security class, or null.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @Override
    public void setSecurityClass(@Nullable String securityClass) throws LoginException, StorageConnectorException, IOException {
        mLog.entering(this.getClass().getName(), "setSecurityClass", securityClass);

        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // As in setStatus, the BEGIN and END entries name the archive host, and a BEGIN
            // without END marks a failed change.
            mLog.logEntry(Level.INFO,  this.getClass().getName(), "setSecurityClass", "INF_ENTITYSTUB_SETSECURITYCLASSBEGIN", this.getArchive().getHost());
            super.setStubSecurityClass(securityClass);
            mLog.logEntry(Level.INFO,  this.getClass().getName(), "setSecurityClass", "INF_ENTITYSTUB_SETSECURITYCLASSEND", this.getArchive().getHost());
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setSecurityClass", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setSecurityClass", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setSecurityClass", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "setSecurityClass", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "setSecurityClass");
        }
    }

    /**
     * Returns the selected system property value.
     *
     * @param systemProperty The system property.
     * @return The system property.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty) throws StorageConnectorException {
        // This stays null if the lookup fails, which the exit trace then records.
        IReadOnlyProperty property = null;

        mLog.entering(this.getClass().getName(), "getSystemProperty", systemProperty);
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            property = super.getStubSystemProperty(systemProperty);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSystemProperty", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSystemProperty", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "getSystemProperty", property);
        }

        return property;
    }

    /**
     * Indicates if the values of the specified system property are inherited.
     *
     * @param systemProperty The system property.
     * @return If true, the values of the specified system property are inherited; otherwise false.
     * @throws StorageConnectorException If an error occurs.
     */
    @Override
    public boolean areValuesInherited(SystemProperty systemProperty) throws StorageConnectorException {
        // Only failures are logged here; no entering or exiting trace is written, unlike
        // getSystemProperty.
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            return super.areStubValuesInherited(systemProperty);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "areValuesInherited", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "areValuesInherited", exception);
            throw exception;
        }
    }

    /**
     * Returns the picklist entries for the specified system property.
     *
     * @param systemProperty The system property for which the picklist entries are returned.
     * @return The picklist values for the specified system property.
     * @throws StorageConnectorException If an error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty) throws StorageConnectorException {
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // Both StorageConnectorException and runtime failures are logged at SEVERE and
            // rethrown unchanged; no entering or exiting trace is written.
            return super.getStubPickListValues(systemProperty);
         } catch (StorageConnectorException exception) {
           mLog.logError(Level.SEVERE, this.getClass().getName(), "getPickListValues", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getPickListValues", exception);
            throw exception;
        }
    }

    /**
     * Executes a search for entities relative to the entity stub.
     *
     * @param entityFilter Filters the returned list based on the provided values. Use null to specify no filtering.
     * @param sortKeys Defines the ordering of the found entities. Use null to specify no sorting.
     * @param searchOptions Defines how the search should be handled. This cannot be null.
     * @param searchCriteria The search expression.
     * @param categorizationPropertyNames The names of the properties used for categorization.
     * @param maxEntities Maximum number of items to be returned by the search.
     * @return The found entities as entity stubs.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public IEntityCollection<ISearchedEntityStub> search(@Nullable EntityFilter entityFilter,
                                                         @Nullable Collection<EntitySortKey> sortKeys,
                                                         @NotNull Set<SearchOptions> searchOptions,
                                                         String searchCriteria,
                                                         @Nullable Collection<String> categorizationPropertyNames,
                                                         Long maxEntities) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<ISearchedEntityStub> entities = null;

        // The search arguments are bundled in one array so the entering trace records them as a
        // single parameter list.
        mLog.entering(this.getClass().getName(), "search", new Object[] {
                entityFilter,
                sortKeys,
                searchOptions,
                searchCriteria,
                categorizationPropertyNames
        });

        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            entities = super.searchStub(entityFilter, sortKeys, searchOptions, searchCriteria, categorizationPropertyNames, maxEntities);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "search", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "search", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "search", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "search", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "search", entities);
        }

        return entities;
    }

    /**
     * Returns a report for the entity stub. Only move, status and security class reports are supported; other types
     * throw an {@code UnsupportedOperationException}.
     *
     * @param type The type of the report to be returned.
     * @return A stream containing the report, or null.
     */
    @Nullable
    @Override
    public InputStream getReport(ReportType type) {
        // This starts null so the exit trace has a value to record when the call fails.
        InputStream reportStream = null;

        mLog.entering(this.getClass().getName(), "getReport", type);

        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // A null report type makes this switch on an enum throw NullPointerException, which
            // the catch below logs and rethrows. Unsupported types throw rather than return null.
            // Null is returned only when getStubReport itself yields null.
            switch (type) {
                case ENTITY_MOVE:
                case ENTITY_STATUS:
                case ENTITY_SECURITY_CLASS:
                    reportStream = super.getStubReport(type);
                    break;
                default:
                    // Types outside the move, status and security class reports end here. The
                    // catch below logs the UnsupportedOperationException at SEVERE before it
                    // reaches the caller.
                    throw new java.lang.UnsupportedOperationException("Report " + type + " not available.");
            }
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getReport", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "getReport", reportStream);
        }

        return reportStream;
    }

    /**
     * Opens the actual entity for the entity stub.
     *
     * @param accessMode Specifies if checked in or checked out objects are to be accessed.
     * @return An instance of the actual entity based on the stub.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public IEntity open(AccessMode accessMode) throws LoginException, StorageConnectorException, IOException {
        // This stays null when opening fails, and the exit trace then records null.
        IEntity entity = null;
        mLog.entering(this.getClass().getName(), "open", accessMode);
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            entity = super.openEntity(accessMode);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "open", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "open", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "open", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "open", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "open", entity);
        }

        return entity;
    }

    /**
     * Moves the entity stub to a new parent.
     *
     * @param newParent The new parent entity of the entity stub.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @Override
    public void move(@Nullable IEntityStub newParent) throws LoginException, StorageConnectorException, IOException {
        mLog.entering(this.getClass().getName(), "move", newParent);
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            super.moveStub(newParent);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "move", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "move", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "move", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "move", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "move");
        }
    }

    /**
     * Deletes the current entity stub without a reason.
     *
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @Override
    public void delete() throws LoginException, StorageConnectorException, IOException {
        mLog.entering(this.getClass().getName(), "delete");
        try {
            // The work is delegated with a null reason, so the finalized check, error logging and
            // deletion all happen in delete(String). The log shows nested entering and exiting
            // traces for both methods.
            this.delete(null);
        } finally {
            mLog.exiting(this.getClass().getName(), "delete");
        }
    }

    /**
     * Deletes the current entity stub.
     *
     * @param reason The reason for deleting the entity stub.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If an error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @Override
    public void delete(@Nullable String reason) throws LoginException, StorageConnectorException, IOException {
        mLog.entering(this.getClass().getName(), "delete", reason);
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            super.deleteStub(reason);
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "delete", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "delete", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "delete", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "delete", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "delete");
        }
    }

    /**
     * Checks out the entity stub. Only documents can be checked out.
     *
     * @return The draft ID of the checked out entity stub.
     * @throws LoginException If a login error occurs.
     * @throws StorageConnectorException If the entity is not a document or another error occurs.
     * @throws IOException  If an I/O error occurs.
     */
    @NotNull
    @Override
    public String checkOut() throws LoginException, StorageConnectorException, IOException {
        // This stays null on any failure and is only returned once checkOutStub has succeeded. The
        // exit trace in finally therefore records null for a failed check-out.
        String draftId = null;
        mLog.entering(this.getClass().getName(), "checkOut");
        try {
            if (super.isFinalized()) {
                throw new java.lang.IllegalStateException("Entity stub is finalized.");
            }

            // A non-document raises ERR_ARCHIVE_NOTDOCUMENT before anything is sent to the
            // archive. That exception is caught by the StorageConnectorException branch below, so
            // it is also logged at SEVERE before being rethrown.
            if (EntityType.DOCUMENT != getType()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOTDOCUMENT");
            }

            draftId = super.checkOutStub();
        } catch (StorageConnectorException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOut", exception);
            throw exception;
        } catch (LoginException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOut", exception);
            throw exception;
        } catch (IOException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOut", exception);
            throw exception;
        } catch (RuntimeException exception) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOut", exception);
            throw exception;
        } finally {
            mLog.exiting(this.getClass().getName(), "checkOut", draftId);
        }

        return draftId;
    }
}
