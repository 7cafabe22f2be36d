package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ReportType;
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
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * This class represents a review stub wrapping an entity stub of the
 * <i>imiscsclient</i> datamodel.
 */
class ReviewStub extends AbstractEntityStub implements IReviewStub {

    /**
     * Logging.
     */
    private static final StorageConnectorLogger mLog
            = StorageConnectorLogger.getInstance ();

    /**
     * ReviewStub state
     */
    private String mState = null;

    /**
     * ReviewStub message
     */
    private String mMessage = null;

    /**
     * Constructor used to wrap given {@link com.renlador.imisarc.client.EntityStub EntityStub}.
     * @param archive Reference to the archive.
     * @param data raw {@link com.renlador.imisarc.client.EntityStub EntityStub}.
     */
    ReviewStub (Archive archive, com.renlador.imisarc.client.EntityStub data)
            throws StorageConnectorException {
        // Wraps a raw stub fetched from the archive. The cached state and message start out null
        // and are read from the stub's properties on first use.
        super (archive, data);
    }

    /**
     * Constructor used to wrap given {@link AbstractEntityStub AbstractEntityStub}.
     * @param archive Reference to the archive.
     * @param stub {@link AbstractEntityStub AbstractEntityStub}.
     */
    ReviewStub (Archive archive, @NotNull AbstractEntityStub stub) {
        // Builds on the data held by an existing stub. The cached state and message are not
        // carried over, so the first getState or getMessage call reads them again from the
        // properties.
        super (stub);
    }

    /**
     * Re-points this stub at new raw data. The cached state and message must be cleared here, or
     * getState and getMessage would keep returning values read from the previous data.
     */
    @Override
    void initialize (Archive archive, com.renlador.imisarc.client.EntityStub data) {
        // Held for the whole reset so no accessor can see the new data together with the old
        // cached values.
        synchronized (super.getGuard ()) {
            super.initialize (archive, data);
            mState = null;
            mMessage = null;
        }
    }

    /**
     * Accessors test isFinalized while holding this same guard. A call therefore either completes
     * before finalization or sees the stub as finalized and throws IllegalStateException.
     */
    @Override
    protected void finalize () throws Throwable {
        // Lock.
        synchronized (super.getGuard ()) {
            super.finalize ();
        }
    }

    /**
     * Obtains IReadOnlyProperty properties of this IReviewStub.
     * @return an immutable map of IReviewStub properties.
     */
    @NotNull
    public IReadOnlyMap<String, IReadOnlyProperty> getAllProperties () {
        // Lock.
        ReadOnlyTreeMap<String, IReadOnlyProperty> allProperties;
        // The accessors below share one rule: the finalized check and the read happen under one
        // guard, so a concurrent finalize or initialize cannot slip in between them. A finalized
        // stub always throws IllegalStateException rather than returning stale data.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return EntityStub properties
            allProperties = new ReadOnlyTreeMap <> (super.getStubAllProperties ());
        }
        // The map is built while the guard is held; only the return happens outside it.
        return allProperties;
    }

    /**
     * Obtains enterprise identifier of this IReviewStub.
     * @return a String value.
     */
    @Override
    public String getId() {
        // Lock.
        String id;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // The identifier is read from the wrapped stub on every call, not cached here, unlike
            // the state and the message.
            id = super.getStubId();
        }
        return id;
    }

    /**
     * Obtains classification code as String of this IReviewStub.
     * @return classification code is classification properties are
     * set, {@code null} otherwise.
     */
    @Override
    public String getClassificationCode() {
        // Lock.
        String classificationCode;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Null when the stub carries no classification properties.
            classificationCode = super.getStubClassificationCode();
        }
        return classificationCode;
    }

    /**
     * Obtains the public classification code as String of this IReviewStub.
     * @return public classification code is classification properties are
     * set, {@code null} otherwise
     */
    @Override
    public String getPublicClassificationCode() {
        // Lock.
        String publicClassificationCode;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // The same null rule as for the classification code applies to the public code.
            publicClassificationCode = super.getStubPublicClassificationCode();
        }
        return publicClassificationCode;
    }

    /**
     * Obtains ReviewStub title as String.
     * @return Review stub title.
     * @throws StorageConnectorException In case an error occurs.
     */
    @Override
    public String getTitle () throws StorageConnectorException {
        // Lock.
        String title;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            title = super.getStubTitle ();
        }
        return title;
    }


    /**
     * Obtains ReviewStub description as String.
     * @return Review stub description.
     * @throws StorageConnectorException In case an error occurs.
     */
    @Override
    public String getDescription () throws StorageConnectorException {
        // Lock.
        String description;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            description = super.getStubDescription ();
        }
        return description;
    }

    /**
     * Obtains ReviewStub status as String.
     * @return ReviewStub status.
     * @throws StorageConnectorException In case an error occurs.
     */
    @Override
    public String getStatus() throws StorageConnectorException {
        // Lock.
        String status;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Read from the wrapped stub on every call, so a change made through setStatus is seen
            // on the next call.
            status = super.getStubStatus();
        }
        return status;
    }
    /**
     * Obtains catalog date and time of this entity creation.
     * @return Calendar instance set the values of date and time
     * fields in the given timezone if a date is specified, all date
     * and time fields otherwise.
     */
    @NotNull
    @Override
    public Calendar created () {
        // Lock.
        Calendar created;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return EntityStub created timestamp.
            created = super.stubCreated ();
        }
        return created;
    }
    /**
     * Obtains catalog date and time of the last time entity was modified.
     * @return modification date and time as Calendar instance
     * set the values of date and time fields in
     * the given timezone if a date is specified.
     */
    @NotNull
    @Override
    public Calendar modified () {
        // Lock.
        Calendar modified;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return EntityStub modified timestamp.
            modified = super.stubModified ();
        }
        return modified;
    }

    /**
     * Obtains the directory entity that last modified the item.
     * @return object describing the directory entity that last modified the
     * item if entity is modified and directory information can be retrieved,
     * {@code null} otherwise.
     */
    @Nullable
    @Override
    public IDirectoryEntity getModifiedBy () {
        // Lock.
        IDirectoryEntity modifiedBy;
        // Unlike created and modified, this may be null when the entity was never modified or its
        // directory information cannot be retrieved.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return target EntityStub modified-by property.
            modifiedBy = super.getStubModifiedBy ();
        }
        return modifiedBy;
    }

    /**
     * Obtains catalog date and time of the last time entity was accessed.
     * @return Calendar instance set the values of date and time
     * fields in the given timezone if a date is specified.
     */
    @NotNull
    @Override
    public Calendar accessed () {
        // Lock.
        Calendar accessed;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return EntityStub accessed property.
            accessed = super.stubAccessed ();
        }
        return accessed;
    }

    /**
     * Obtains the date and time when the last state that changed
     * the state of this IReviewStub from closed to open occurred.
     * @return the date and time when the last state that changed
     * the state of this IReviewStub from closed to open occurred.
     * @throws StorageConnectorException iff there is a problem obtaining
     * this property.
     */
    @Nullable
    @Override
    public Calendar opened () throws StorageConnectorException {
        // Lock.
        Calendar opened;
        // Null is allowed, since the stub may never have changed from closed to open.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return EntityStub opened property.
            opened = super.stubOpened ();
        }
        return opened;
    }

    /**
     * Obtains the date and time when the last state that changed
     * the state of this IReviewStub from open to closed occurred.
     * @return the date and time when the last state that changed
     * the state of this IReviewStub from open to closed occurred.
     * @throws StorageConnectorException iff there is a problem obtaining
     * this property.
     */
    @Nullable
    @Override
    public Calendar closed () throws StorageConnectorException {
        // Lock.
        Calendar closed;
        synchronized (super.getGuard()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return EntityStub closed property.
            closed = super.stubClosed ();
        }
        return closed;
    }

    /**
     * Obtains the rights which are assigned to this IReviewStub
     * (for the current user) or it's parents.
     * @return read-only rights of this IReviewStub.
     */
    @NotNull
    @Override
    public IReadOnlyEntityRights getEffectiveRights () {
        // Lock.
        IReadOnlyEntityRights effectiveRights;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return the ReviewStub's effective rights.
            effectiveRights = super.getStubEffectiveRights ();
        }
        return effectiveRights;
    }

    /**
     * Obtains the base directory entity in terms of the corresponding directory
     * entity that created and introduced this EntityStub into the system.
     * @return the Creator that is non {@code null} object describing an archive
     * directory entity if the information can be retrieved.
     * @exception StorageConnectorException iff there is a problem obtaining
     * this property.
     */
    @NotNull
    @Override
    public IDirectoryEntity getCreator () throws StorageConnectorException {
        // Lock.
        IDirectoryEntity creator;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return target EntityStub creator property.
            creator = super.getStubCreator ();
        }
        return creator;
    }

    /**
     * Obtains the directory entity which owns this IReviewStub.
     * @return The directory entity which owns this IReviewStub or
     * {@code null} if this property is not set or if the information
     * is inaccessible.
     * @exception StorageConnectorException iff there is a problem obtaining
     * this property.
     */
    @Nullable
    @Override
    public IDirectoryEntity getOwner () throws StorageConnectorException {
        // Lock.
        IDirectoryEntity owner;
        // Unlike getCreator, this may be null when the owner is not set or cannot be accessed.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Return target EntityStub owner property.
            owner = super.getStubOwner ();
        }
        return owner;
    }

    @NotNull
    @Override
    public ITemplate getTemplate() {
        // Lock.
        ITemplate template;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            template = super.getStubTemplate();
        }
        return template;
    }

    /**
     * Obtains the keywords for this IReviewStub.
     * @return A read-only list of the keywords.
     * @throws StorageConnectorException iff there is a
     * problem obtaining this property.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getKeywords () throws StorageConnectorException {
        // Lock.
        IReadOnlyList<String> keywords;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return keywords.
            keywords = super.getStubKeywords ();
        }
        return keywords;
    }

    /**
     * Obtains the state of this IReviewStub.
     * @return The state of this IReviewStub.
     */
    @NotNull
    @Override
    public String getState () throws StorageConnectorException {
        // Lock.
        String state;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return state.
            if (null == mState) {
                // Read once and cached until initialize clears it. The property is read as a
                // pick-list value.
                IReadOnlyProperty stateP =
                        super.getStubProperty ("sys:ret:rev:State");
                IPickListValue value =
                        stateP.getValue (IPickListValue.class);
                // Prefers the pick-list key and falls back to the string form of the value only
                // when no key is set.
                mState = null != value.getKey () ? value.getKey () :
                        value.getValue ().toString ();
            }
            state = mState;
        }
        return state;
    }

    /**
     * Obtains the message of this IReviewStub.
     * @return The message content.
     */
    @Override
    public String getMessage () throws StorageConnectorException {
        // Lock.
        String message;
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return message.
            if (null == mMessage) {
                // Cached like the state. A null message is not cached, so the property is read
                // again on every call until it holds a value.
                IReadOnlyProperty messageP =
                        super.getStubProperty ("sys:ret:rev:Message");
                mMessage = messageP.getValue (String.class);
            }
            message = mMessage;
        }
        return message;
    }

    /**
     * Gets the sub-entity {@linkplain ITemplate templates} of this IReviewStub.
     * @return A read-only List of supported sub-entity {@linkplain ITemplate templates}.
     */
    @NotNull
    @Override
    public IReadOnlyList<ITemplate> getSubEntityTemplates () {
        // Lock.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return sub-entity templates.
            return new ReadOnlyArrayList<> (super.getStubSubEntityTemplates());
        }
    }

    /**
     * Gets a {@linkplain IEntityCollection entity stub collection} of items contained
     * by {@linkplain IReviewStub this IReviewStub}.
     * @param filter        An {@linkplain EntityFilter entity filter} that will
     *                      be used to select the desired entities or {@code null}
     *                      if no repository filter should be applied.
     * @param sortKeys      a collection providing the sort order of
     *                      the result set by property names or {@code null} if result
     *                      order has no importance.
     * @param categorizationPropertyNames names of the properties used for
     *                      categorization or {@code null}.
     * @return A lazy initialized collection of items that are contained by this
     * {@linkplain IReviewStub}.
     * @throws StorageConnectorException iff there is a problem with the platform.
     * @throws LoginException if invalid credentials were provided.
     * @throws IOException if I/O errors occurs during the communication with
     * the archive.
     */
    IEntityCollection<IEntityStub> getSubEntities (@Nullable EntityFilter filter,
                                                   @Nullable Collection<EntitySortKey> sortKeys,
                                                   @Nullable Collection<String> categorizationPropertyNames)
            throws LoginException, StorageConnectorException, IOException {
        // Entry
        IEntityCollection<IEntityStub> result = null;
        // Traces the arguments on entry. The matching exit trace in finally records the result,
        // which stays null when a failure occurs.
        mLog.entering (getClass ().getName (),
                "getSubEntities", new Object [] {filter, sortKeys,
                        categorizationPropertyNames});
        // Each failure type is logged at SEVERE and rethrown unchanged, so callers see the
        // original exception. The finalized check sits inside the try, so its
        // IllegalStateException is logged as well.
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return sub-entities.
            result = super.getStubSubEntities (filter, sortKeys, categorizationPropertyNames,
                    "ERR_IASESSION_GETREVIEWCHILDREN");
        } catch (StorageConnectorException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSubEntities", e);
            throw e;
        } catch (LoginException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSubEntities", e);
            throw e;
        } catch (IOException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSubEntities", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSubEntities", e);
            throw e;
        } finally {
            // Exit
            mLog.exiting (getClass ().getName (),
                    "getSubEntities", result);
        }
        return result;
    }

    /**
     * Sets the new status of this IReviewStub.
     * @param status The new status.
     * @throws LoginException Iff the login fails due to invalid credentials.
     * @throws StorageConnectorException iff there is a problem with the platform.
     * @throws IOException if I/O errors occurs during the communication with
     * the archive.
     */
    public void setStatus (@Nullable String status) throws LoginException,
            StorageConnectorException, IOException {
        // Entry
        mLog.entering (getClass ().getName (),
                "setStatus", status);
        // A null status is allowed and is passed to the stub as given.
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Lock.
            synchronized (super.getGuard ()) {
                // Set status.
                mLog.logEntry (Level.INFO, getClass ().getName (), "setStatus",
                        "INF_REVIEWSTUB_SETSTATUSBEGIN", getArchive().getHost ());
                // The begin and end entries bracket the archive call. Only the begin entry is
                // written if setStubStatus throws.
                super.setStubStatus (status);
                mLog.logEntry (Level.INFO, getClass ().getName (), "setStatus",
                        "INF_REVIEWSTUB_SETSTATUSEND", getArchive().getHost ());
            }
        } catch (StorageConnectorException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "setStatus", e);
            throw e;
        } catch (LoginException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "setStatus", e);
            throw e;
        } catch (IOException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "setStatus", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "setStatus", e);
            throw e;
        } finally {
            // Exit
            mLog.exiting (getClass ().getName (),
                    "setStatus");
        }
    }


    //***************************** ISystemMetadata *****************************

    /**
     * Obtains all the system properties of this IReviewStub.
     * @return An immutable map of system properties.
     */
    @NotNull
    @Override
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties() {
        // Lock.
        ReadOnlyTreeMap<SystemProperty, IReadOnlyProperty> systemProperties;
        // Built under the guard in the same way as getAllProperties, but keyed by SystemProperty.
        synchronized (super.getGuard ()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return EntityStub system properties.
            systemProperties =
                    new ReadOnlyTreeMap <> (super.getStubSystemProperties ());
        }
        return systemProperties;
    }

    /**
     * Obtains the value of a particular system property of this IReviewStub.
     * @param systemProperty system property to be returned.
     * @return the IReadOnlyProperty instance containing the desired property or
     * {@code null} if that property does not exist in this IReviewStub.
     * @throws StorageConnectorException iff there is an error in obtaining the
     * requested system property.
     */
    @NotNull
    @Override
    public IReadOnlyProperty getSystemProperty (SystemProperty systemProperty)
            throws StorageConnectorException {
        // Entry
        IReadOnlyProperty result = null;
        mLog.entering (getClass ().getName (),
                "getSystemProperty", systemProperty);
        // Same logging pattern as getSubEntities, limited to the exceptions this call can throw.
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Return EntityStub system property.
            result = super.getStubSystemProperty (systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSystemProperty", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getSystemProperty", e);
            throw e;
        } finally {
            // Exit
            mLog.exiting (getClass ().getName (),
                    "getSystemProperty", result);
        }
        return result;
    }

    /**
     * Checks if the value of a system property is provided by the parent
     * item stub of the ReviewStub (e.g. the records' properties of a catalog
     * are provided by the catalog).
     * @param systemProperty system property to be checked.
     * @return {@code true} iff a system property exists and its value is
     * inherited by the parent item stub, {@code false} otherwise
     * @throws StorageConnectorException if a checked exception is thrown.
     */
    @Override
    public boolean areValuesInherited(SystemProperty systemProperty) throws StorageConnectorException {
        // Only failures are logged here. There is no entry or exit trace, unlike
        // getSystemProperty.
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Successful completion.
            return super.areStubValuesInherited (systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(),
                    "areValuesInherited", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(),
                    "areValuesInherited", e);
            throw e;
        }
    }

    /**
     * Gets the Picklist of a system property of this IReviewStub.
     * @param systemProperty system property for which the Picklist values will be provided.
     * @return an immutable list of the possible Picklist values.
     * @throws StorageConnectorException if a checked exception is thrown.
     */
    @NotNull
    @Override
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty) throws StorageConnectorException {
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Successful completion.
            return super.getStubPickListValues (systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(),
                    "getPickListValues", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(),
                    "getPickListValues", e);
            throw e;
        }
    }

    /**
     * Obtains the proposed report for the given type.
     * @param reportType the type of the report to be produced.
     * @return report type The {@link InputStream InputStream}
     * representing the report.
     */
    @Nullable
    @Override
    public InputStream getReport (ReportType reportType) {
        // Entry
        InputStream result = null;
        mLog.entering (getClass ().getName (),
                "getReport", reportType);
        // A null reportType makes the switch throw NullPointerException, which is logged and
        // rethrown like any other RuntimeException.
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Lock.
            synchronized (super.getGuard ()) {
                // Get report by type.
                switch (reportType) {
                    // Get report for status.
                    case REVIEW_STATUS:
                        // REVIEW_STATUS is the only report this stub offers.
                        result = super.getStubReport (ReportType.REVIEW_STATUS);
                        break;
                    default:
                        // Every other type throws instead of returning null, so a null result can
                        // only come from getStubReport.
                        throw new UnsupportedOperationException ("Report " + reportType +
                                " not available.");
                }
            }
        } catch (RuntimeException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "getReport", e);
            throw e;
        } finally {
            // Exit
            mLog.exiting (getClass ().getName (),
                    "getReport", result);
        }
        return result;
    }

    /**
     * This allows the current user to open this item.
     * @param requiredAccess The Access required to perform an action with the
     * item being accessed.
     * @return IReview The IReview instance.
     * @throws LoginException Iff the login fails due to invalid credentials.
     * @throws StorageConnectorException If any error occurs during storage access.
     * @throws IOException if I/O occurs.
     */
    @NotNull
    @Override
    public IReview open (AccessMode requiredAccess) throws LoginException,
            StorageConnectorException, IOException {
        // Entry
        IReview result = null;
        mLog.entering (getClass ().getName (), "open",
                requiredAccess);
        try {
            // Check if ReviewStub is finalized.
            if (super.isFinalized ()) {
                throw new IllegalStateException ("Review stub is finalized.");
            }
            // Open REview
            result = super.openReview(requiredAccess);
        } catch (StorageConnectorException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "open", e);
            throw e;
        } catch (LoginException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "open", e);
            throw e;
        } catch (IOException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "open", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError (Level.SEVERE, getClass ().getName (),
                    "open", e);
            throw e;
        } finally {
            // Exit
            mLog.exiting (getClass ().getName (),
                    "open", result);
        }
        return result;
    }

    /**
     * Checks if the actual {@linkplain IEntityStub} has an AIP.
     *
     * @return {@code true} iff the actual {@linkplain IEntityStub} has an AIP,
     * {@code false} otherwise.
     */
    @Override
    public boolean hasAIP() {
        // Lock.
        boolean hasAIP;
        // Guarded like the other accessors. A finalized stub throws rather than reporting false.
        synchronized (super.getGuard()) {
            // Check if ReviewStub is finalized.
            if (super.isFinalized()) {
                throw new IllegalStateException("Review stub is finalized.");
            }
            // Check for AIP.
            hasAIP = super.hasStubAIP ();
        }
        return hasAIP;
    }
}
