package com.renlador.storageconnector.imisarchive;

import com.renlador.GlobalizedException;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.IContent;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IRetentionPolicySnapshot;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ReportType;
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
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Implementation of {@link IReview}.
 */
class Review extends AbstractEntity implements IReview {

    /** Logger for {@link Review}. */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * The archive.
     */
    private Archive mArchive = null;

    /**
     * Holds the scope of the review.
     */
    private IEntityStub mScope = null;

    /**
     * Holds the cached message property of the review.
     */
    private String mMessage = null;

    /**
     * Holds the query String of the review.
     */
    private String mQueryExpression = null;

    /**
     * Holds the retention policies of the review.
     */
    private List<IRetentionPolicySnapshot> mRetentionPolicies = null;

    /**
     * Initializes a new {@link Review} that represents a new Review.
     *
     * @throws StorageConnectorException If any error occurs.
     */
    Review() throws StorageConnectorException {
    }

    /**
     * Copy constructor for conversion from {@link AbstractEntity}.
     *
     * @param other The other {@link AbstractEntity}.
     */
    Review(@NotNull final AbstractEntity other) {

        // This constructor leaves the archive reference and all caches null; only initialize sets
        // the archive.
        super(other);
    }

    /**
     * Initializes a new {@link Review} that represents an existing Review.
     *
     * @param archive    The archive.
     * @param session    The session.
     * @param data       The data.
     */
    @Override
    void initialize(final Archive archive, final IACSession session, final com.renlador.imisarc.client.Entity data) {

        // Every cache is reset, so an instance initialized with new data cannot report the
        // previous data's scope, message, query or policies.
        super.initialize(archive, session, data);
        mArchive = archive;
        mScope = null;
        mMessage = null;
        mQueryExpression = null;
        mRetentionPolicies = null;
    }

    /*
     * ANNOTATED_ENTITY
     */

    /**
     * Gets a reference as {@link IReviewStub} to this review.
     *
     * @return A reference as {@link IReviewStub} to this review.
     */
    @NotNull
    public IReviewStub getStub() {

        return super.getReviewStub();
    }

    /*
     * ENTITY_STUB.
     */

    /**
     * Gets the ID.
     *
     * @return The ID.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public String getId() throws StorageConnectorException {

        String id = null;
        // The closed and new checks and the read all run under the guard from getGuard. A close or
        // closing save on another thread therefore cannot fall between the check and the read.
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (isNew()) {
                throw new StorageConnectorException("ERR_REVIEW_NOTSAVED");
            }

            try {
                id = super.getId();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEW_IDGET", e);
            }
        }

        return id;
    }

    /**
     * Gets the classification code.
     *
     * @return The classification code.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public String getClassificationCode() throws StorageConnectorException {

        String classificationCode = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            try {
                classificationCode = super.getClassificationCode();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEW_CLASSCODEGET", e);
            }
        }

        return classificationCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPublicClassificationCode() throws StorageConnectorException {

        String publicClassificationCode = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            try {
                publicClassificationCode = super.getPublicClassificationCode();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEW_PUBLICCLASSCODEGET", e);
            }
        }

        return publicClassificationCode;
    }

    /**
     * Gets the title.
     *
     * @return The title.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public String getTitle() throws StorageConnectorException {

        String title = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            title = super.getTitle();
        }

        return title;
    }

    /**
     * Sets the title.
     *
     * @param value The new title.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public void setTitle(@NotNull final String value) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            // The null check comes before the closed and read-only checks, so a null title always
            // raises NullPointerException.
            if (null == value) {
                throw new NullPointerException("value is a null reference.");
            }

            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (isReadOnly()) {
                throw new StorageConnectorException("ERR_REVIEW_READONLY");
            }

            super.setTitle(value);
        }
    }

    /**
     * Gets the description.
     *
     * @return The description.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public String getDescription() throws StorageConnectorException {

        String description = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            description = super.getDescription();
        }

        return description;
    }

    /**
     * Sets the description.
     *
     * @param value The new description or {@code null} for no description.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public void setDescription(@Nullable final String value) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (isReadOnly()) {
                throw new StorageConnectorException("ERR_REVIEW_READONLY");
            }

            super.setDescription(value);
        }
    }

    /**
     * Gets the status.
     *
     * @return The status.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public String getStatus() throws StorageConnectorException {

        String status = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            status = super.getStatus();
        }

        return status;
    }

    /**
     * Sets the status.
     *
     * @param value The new status or {@code null} for no status.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public void setStatus(@Nullable final String value) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (!isNew()) {
                throw new StorageConnectorException("ERR_REVIEW_SAVED");
            }
            super.setStatus(value);
        }
    }

    /**
     * Gets the access mode.
     *
     * @return The access mode.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public AccessMode getMode() throws StorageConnectorException {

        AccessMode mode = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            mode = super.getMode();
        }

        return mode;
    }

    /**
     * Gets the creation date.
     *
     * @return The creation date.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public Calendar created() throws StorageConnectorException {

        Calendar created = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            created = super.created();
        }

        return created;
    }

    /**
     * Gets the last modification date.
     *
     * @return The last modification date.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public Calendar modified() throws StorageConnectorException {

        Calendar modified = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            modified = super.modified();
        }

        return modified;
    }

    /**
     * Gets the user by whom this entity was modified the last time.
     *
     * @return The user by whom this entity was modified the last time.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    @Override
    public IDirectoryEntity getModifiedBy() throws StorageConnectorException {

        IDirectoryEntity modifiedBy = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            modifiedBy = super.getModifiedBy();
        }

        return modifiedBy;
    }

    /**
     * Gets the time at which the annotated entity was accessed for the last time.
     *
     * @return The time at which the annotated entity was accessed for the last time.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public Calendar accessed() throws StorageConnectorException {

        Calendar accessed = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            accessed = super.accessed();
        }

        return accessed;
    }

    /**
     * Gets the time at which the annotated entity was opened for the first time.
     *
     * @return The time at which the annotated entity was opened for the first time.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    @Override
    public Calendar opened() throws StorageConnectorException {

        Calendar opened = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            opened = super.opened();
        }

        return opened;
    }

    /**
     * Gets the time at which the annotated entity was closed.
     *
     * @return The time at which the annotated entity was closed.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    @Override
    public Calendar closed() throws StorageConnectorException {

        Calendar closed = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            closed = super.closed();
        }

        return closed;
    }

    /**
     * Gets a value indicating whether an AIP has been generated for the review.
     *
     * @return {@code true} if an AIP has been generated for the review; otherwise false.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public boolean hasAIP() throws StorageConnectorException {

        boolean hasAIP = false;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            hasAIP = super.hasAIP();
        }

        return hasAIP;
    }

    /**
     * Gets a value indicating whether the annotated entity is closed.
     *
     * @return A value indicating whether the annotated entity is closed.
     * @see IReview#close()
     */
    @Override
    public boolean isClosed() {

        boolean closed = false;
        // The guard is held so this read sees the state that close and save write under the same
        // guard.
        synchronized (super.getGuard()) {
            closed = super.isClosed();
        }

        return closed;
    }

    /**
     * Gets the user's effective rights on the annotated entity.
     *
     * @return The user's effective rights on the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyEntityRights getEffectiveRights() throws StorageConnectorException {

        IReadOnlyEntityRights effectiveRights = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            effectiveRights = super.getEffectiveRights();
        }

        return effectiveRights;
    }

    /**
     * Gets the ACL of the annotated entity.
     *
     * @return The ACL of the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public ACL getACL() throws StorageConnectorException {

        ACL acl = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            acl = super.getACL();
        }

        return acl;
    }

    /**
     * Gets the parent {@link IEntityStub} of this review.
     *
     * @return The parent {@link IEntityStub} of this review.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @Nullable
    IEntityStub getParent() throws LoginException, StorageConnectorException, IOException {

        IEntityStub parent = null;

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            try {
                parent = super.getStubParent();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEWSTUB_PARENTGET");
            }
        }

        return parent;
    }

    /**
     * Gets the user who created the annotated entity.
     *
     * @return The user who created the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IDirectoryEntity getCreator() throws StorageConnectorException {

        IDirectoryEntity creator = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            creator = super.getCreator();
        }

        return creator;
    }

    /**
     * Gets the current owner of the annotated entity.
     *
     * @return The current owner of the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    @Override
    public IDirectoryEntity getOwner() throws StorageConnectorException {

        IDirectoryEntity owner = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            owner = super.getOwner();
        }

        return owner;
    }

    /**
     * Sets the owner of the annotated entity.
     *
     * @param value The new owner or {@code null} if the entity has no owner.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public void setOwner(@Nullable final IDirectoryEntity value) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (super.isReadOnly()) {
                throw new StorageConnectorException("ERR_REVIEW_READONLY");
            }

            super.setOwner(value);
        }
    }

    /**
     * Gets a reference to the annotated entity's template.
     *
     * @return A reference to the annotated entity's template.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    public ITemplate getTemplate() throws StorageConnectorException {

        ITemplate template = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            template = super.getStubTemplate();
        }

        return template;
    }

    /**
     * Gets the save log.
     *
     * @return The save log.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getSaveLog() throws LoginException, StorageConnectorException, IOException {

        IReadOnlyList saveLog = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            saveLog = super.getSaveLog();
        }

        return saveLog;
    }

    /**
     * Gets the audit log.
     *
     * @return The audit log.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public AuditLog getAuditLog() throws StorageConnectorException {

        AuditLog auditLog = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            auditLog = super.getAuditLog();
        }

        return auditLog;
    }

    /**
     * Gets the Archival Informational Package (AIP) of the annotated entity.
     *
     * @return The Archival Informational Package (AIP) of the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @Nullable
    @Override
    public InputStream getArchivalInformationalPackage() throws StorageConnectorException, IOException {

        InputStream aip = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            try {
                aip = super.getArchivalInformationalPackage();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEW_AIPGET", e);
            }
        }

        return aip;
    }

    /**
     * Gets the evidence records.
     *
     * @return The evidence records.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<InputStream> getEvidenceRecords() throws StorageConnectorException, IOException {

        IReadOnlyList evidenceRecords = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            try {
                evidenceRecords = super.getEvidenceRecords();
            } catch (GlobalizedException e) {
                throw new StorageConnectorException("ERR_REVIEW_ERSGET", e);
            }
        }

        return evidenceRecords;
    }

    /**
     * Gets the keywords of the annotated entity.
     *
     * @return The keywords of the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getKeywords() throws StorageConnectorException {

        IReadOnlyList keywords = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            keywords = super.getKeywords();
        }

        return keywords;
    }

    /**
     * Sets the keywords.
     *
     * @param value The new keywords or {@code null}.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public void setKeywords(@Nullable final List<String> value) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (isReadOnly()) {
                throw new StorageConnectorException("ERR_REVIEW_READONLY");
            }

            super.setKeywords(value);
        }
    }

    /**
     * Sets the scope.
     *
     * @param scope The new scope.
     * @throws StorageConnectorException If any error occurs.
     */
    void setScope(@Nullable IEntityStub scope) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            // A null scope clears the cached stub but leaves the stored scope property with its
            // previous value. A non-null scope is stored by its classification code, not by its
            // ID.
            if (null != scope) {
                IProperty scopeId = super.getProperty("sys:ret:rev:Scope");
                scopeId.setValue(String.class, scope.getClassificationCode());
            }
            mScope = scope;
        }
    }

    /**
     * Sets the retention policies.
     *
     * @param policies The new retention policies.
     * @throws StorageConnectorException If any error occurs.
     */
    void setRetentionPolicies(@NotNull Collection<IRetentionPolicy> policies) throws StorageConnectorException {

        synchronized (super.getGuard()) {
            // As in setTitle, null policies raise NullPointerException before the closed check is
            // made.
            if (null == policies) {
                throw new NullPointerException("policies is a null reference.");
            }

            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            IProperty schedules = super.getProperty("sys:ret:rev:Schedules");

            // Policies are stored by ID in the collection's iteration order; an empty collection
            // writes an empty value list.
            List<String> ids = new ArrayList<>(policies.size());
            for (IRetentionPolicy policy : policies) {
                ids.add(policy.getId());
            }

            schedules.setValues(String.class, ids);
        }
    }

    /**
     * Sets the query expression.
     *
     * @param queryExpression The new search string.
     * @throws StorageConnectorException If any error occurs.
     */
    void setQueryExpression(String queryExpression) throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            // The property and the cached field are updated together, so getQueryExpression can
            // answer without reading the property. A null query is passed to the property as is.
            IProperty query = super.getProperty("sys:ret:rev:Query");
            query.setValue(String.class, queryExpression);
            mQueryExpression = queryExpression;
        }
    }

    /**
     * Gets the state of the review.
     *
     * @return The state of the review.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    public String getState() throws StorageConnectorException {

        String state = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            IProperty prop = super.getProperty("sys:ret:rev:State");
            IPickListValue value = prop.getValue(IPickListValue.class);
            // Same preference as getAction: the key first, then the string form of the display
            // value.
            state = (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
        }

        return state;
    }

    /**
     * Gets the message property of the review. The value is cached after the first read.
     *
     * @return The message property of the review.
     * @throws StorageConnectorException If any error occurs.
     */
    public String getMessage() throws StorageConnectorException {

        // The closed check runs before the guard is taken; the cache is read and filled only under
        // the guard.
        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        String message;
        synchronized (super.getGuard()) {
            // A stored null is not cached. Every call re-reads the property until it holds a
            // non-null message.
            if (null == mMessage) {
                IProperty property = super.getProperty("sys:ret:rev:Message");
                mMessage = property.getValue(String.class);
            }

            message = mMessage;
        }

        return message;
    }

    /**
     * Gets the action of the review.
     *
     * @return The action of the review or {@code null} if none exists.
     * @throws StorageConnectorException If any error occurs.
     */
    public String getAction() throws StorageConnectorException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Action");
        IPickListValue value = prop.getValue(IPickListValue.class);
        // No value yields null. Otherwise the pick list key is preferred, and the display value's
        // string form is used only when the entry has no key.
        return (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
    }

    /**
     * Sets the action of the review.
     *
     * @param value The new action or {@code null} for no action.
     * @throws StorageConnectorException If any error occurs.
     */
    public void setAction(@Nullable String value) throws StorageConnectorException {
        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        } else if (super.isReadOnly()) {
            throw new StorageConnectorException("ERR_REVIEW_READONLY");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Action");
        if (null == value) {
            prop.clear();
        } else {
            // An empty string clears the action as null does, but through clear(false), and only
            // when there is a value to clear.
            if (0 == value.length()) {
                if (0 < prop.valueCount()) {
                    prop.clear(false);
                }
            } else {
                // The string is resolved to a pick list entry first, so the comparison below is by
                // key, not by the given string.
                IPickListValue pickListValue = super.getPickListValue(prop, value);
                // The value is written only when the property has no value, inherits its value, or
                // holds a different key. Setting the same key again leaves the property untouched.
                if ((0 == prop.valueCount()) || prop.areValuesInherited()
                        || !Objects.equals(prop.getValue(IPickListValue.class).getKey(), pickListValue.getKey())) {
                    prop.setValue(IPickListValue.class, pickListValue);
                }
            }
        }
    }

    /**
     * Gets the query expression of the review.
     *
     * @return The query expression of the review.
     * @throws StorageConnectorException If any error occurs.
     */
    public String getQueryExpression() throws StorageConnectorException {

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            // Read from the stored query property when initialize, close or a save has reset it.
            if (null == mQueryExpression && 0 < super.getProperty("sys:ret:rev:Query").valueCount()) {
                mQueryExpression = super.getProperty("sys:ret:rev:Query").getValue(String.class);
            }
            return mQueryExpression;
        }
    }

    /**
     * Gets the scope of the review.
     *
     * @return The scope of the review.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    public IEntityStub getScope() throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            // Looked up by the stored scope property (a classification code) when initialize has
            // reset it.
            if (null == mScope && 0 < super.getProperty("sys:ret:rev:Scope").valueCount()) {
                String code = super.getProperty("sys:ret:rev:Scope").getValue(String.class);
                try {
                    mScope = mArchive.getEntityInfo(EntityIdKind.CLASSIFICATION_CODE, code);
                } catch (LoginException | IOException e) {
                    throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO", e, code);
                }
            }
            return mScope;
        }
    }

    /**
     * Gets the members of the review.
     *
     * @return The members of the review.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    public IReadOnlyList<String> getMembers() throws StorageConnectorException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Members");
        // The values are returned as a new read-only list on each call.
        return new ReadOnlyArrayList<>(prop.getValues(String.class));
    }

    /**
     * Sets the members of the review.
     *
     * @param value The new members or {@code null} for no members.
     * @throws StorageConnectorException If any error occurs.
     */
    public void setMembers(@Nullable List<String> value) throws StorageConnectorException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        // Closed is checked before read-only, so a closed review reports ERR_REVIEW_CLOSED even if
        // it is also read-only.
        if (super.isReadOnly()) {
            throw new StorageConnectorException("ERR_REVIEW_READONLY");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Members");
        // Null clears the members only when some exist. An empty list goes through setValues and
        // replaces any existing members.
        if (null == value) {
            if (0 < prop.valueCount()) {
                prop.clear();
            }
        } else {
            prop.setValues(String.class, value);
        }
    }

    /**
     * Gets the comments of the review.
     *
     * @return The comments of the review or {@code null} if none exist.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    public String getComments() throws LoginException, StorageConnectorException, IOException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Comments");
        // An empty property yields null instead of calling getValue on it.
        return (0 == prop.valueCount()) ? null : prop.getValue();
    }

    /**
     * Sets the comments of the review.
     *
     * @param value The new comments or {@code null} for no comments.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    public void setComments(@Nullable String value) throws LoginException, StorageConnectorException, IOException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        } else if (super.isReadOnly()) {
            throw new StorageConnectorException("ERR_REVIEW_READONLY");
        }

        IProperty prop = super.getProperty("sys:ret:rev:Comments");
        // Only null removes existing comments; an empty string is stored as given.
        if (null == value) {
            if (0 < prop.valueCount()) {
                prop.clear();
            }
        } else {
            // The comment is written only when it differs from the current value, so an unchanged
            // string leaves the property untouched.
            if ((0 == prop.valueCount()) || !prop.getValue().equals(value)) {

                prop.setValue(value);
            }
        }
    }

    /**
     * Gets the review scheduled items.
     *
     * @return The review scheduled items as {@link IReadOnlyContent}.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    public IReadOnlyContent getScheduledItems() throws StorageConnectorException {

        IContent items = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            // Scheduled items come from the "sys:ret:rev:Lists" content and are handed out as
            // read-only content. Reviewed items come from "sys:Content".
            items = super.getContent("sys:ret:rev:Lists");
        }

        return items;
    }

    /**
     * Gets the reviewed items.
     *
     * @return The reviewed items as {@link IContent}.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    public IContent getReviewedItems() throws StorageConnectorException {

        IContent items = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            items = super.getContent("sys:Content");
        }

        return items;
    }

    /**
     * Gets the retention policies of this review. The list is cached after the first call.
     *
     * @return The retention policies.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    public IReadOnlyList<IRetentionPolicySnapshot> getRetentionPolicies() throws LoginException,
            StorageConnectorException, IOException {

        ReadOnlyArrayList<IRetentionPolicySnapshot> list = null;

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (super.isNew()) {
                throw new StorageConnectorException("ERR_REVIEW_NOTSAVED");
            }

            // The policy list is fetched from the archive once and reused until initialize, close
            // or a closing save resets it to null. Policies added on the server later are not seen
            // through this instance until then.
            if (null == mRetentionPolicies) {
                List<IRetentionPolicySnapshot> policies = new ArrayList<>();

                // Sorting by classification code ascending gives the policies a stable order
                // between calls, the same order getDocuments uses.
                Collection<EntitySortKey> keys =
                        new ArrayList<>(Collections.singletonList(
                                mArchive.getSystemPropertySortKey(SystemProperty.CLASSIFICATION_CODE,
                                        EntitySortKeyDirection.ASCENDING)));

                // All sub-entities are fetched without categorization names; the split into
                // policies and documents happens locally by template ID.
                IEntityCollection<IEntityStub> documentStubs = getSubEntities(EntityFilter.ALL, keys, null);

                for (IEntityStub documentStub : documentStubs) {
                    // Only sub-entities whose template ID is "sys:ret:ReadOnlyPolicy" count as
                    // policies. getDocuments applies the same test inverted, so the two lists
                    // together cover every sub-entity.
                    if ("sys:ret:ReadOnlyPolicy".equals(documentStub.getTemplate().getId())) {
                        // The cast relies on getSubEntities yielding EntityStub instances; any
                        // other IEntityStub implementation here raises ClassCastException.
                        policies.add(new RetentionPolicy((EntityStub) documentStub));
                    }
                }
                mRetentionPolicies = policies;
            }

            // Callers get a read-only list rather than the mutable cache list itself.
            list = new ReadOnlyArrayList<>(mRetentionPolicies);
        }

        return list;
    }

    /**
     * Gets all documents within this review. Retention policy documents are excluded.
     *
     * @return All documents within this review except the retention policies.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    public IReadOnlyList<IEntityStub> getDocuments() throws LoginException, StorageConnectorException, IOException {

        ReadOnlyArrayList<IEntityStub> list = null;

        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            } else if (super.isNew()) {
                throw new StorageConnectorException("ERR_REVIEW_NOTSAVED");
            }

            List<IEntityStub> documents = new ArrayList<>();

            Collection<EntitySortKey> keys =
                    new ArrayList<>(Collections.singletonList(
                            mArchive.getSystemPropertySortKey(SystemProperty.CLASSIFICATION_CODE,
                                    EntitySortKeyDirection.ASCENDING)));

            // Unlike getRetentionPolicies, nothing is cached here; every call queries the archive
            // again.
            IEntityCollection<IEntityStub> documentStubs = getSubEntities(EntityFilter.ALL, keys, null);

            for (IEntityStub documentStub : documentStubs) {
                if (!"sys:ret:ReadOnlyPolicy".equals(documentStub.getTemplate().getId())) {
                    documents.add(documentStub);
                }
            }

            list = new ReadOnlyArrayList<>(documents);
        }

        return list;
    }

    /**
     * Creates a new document of specified type.
     *
     * @param templateId The template ID of the new document.
     * @return The new document.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    public IDocument createDocument(@NotNull final String templateId) throws LoginException, StorageConnectorException,
            IOException {
        IDocument document = null;
        mLog.entering(this.getClass().getName(), "createDocument", templateId);
        try {
            // The null check comes before the guard and the state checks. A null template ID
            // therefore raises NullPointerException even on a closed review, and the
            // RuntimeException handler logs it.
            if (null == templateId) {
                throw new NullPointerException("templateId is a null reference.");
            }
            synchronized (super.getGuard()) {
                if (isClosed()) {
                    throw new StorageConnectorException("ERR_REVIEW_CLOSED");
                } else if (super.isNew()) {
                    throw new StorageConnectorException("ERR_REVIEW_NOTSAVED");
                }
                // Java monitors are reentrant, so entering the same guard a second time adds no
                // blocking.
                synchronized (super.getGuard()) {

                    // getId is usable here because the not-saved case was rejected above; on a new
                    // review it would throw ERR_REVIEW_NOTSAVED.
                    mLog.logEntry(Level.INFO, this.getClass().getName(), "createDocument",
                            "INF_REVIEW_CREATEDOCUMENTBEGIN",
                            new Object[]{getId(),
                                    mArchive.getHost()
                            });

                    // A template is accepted if the review's data lists it as a sub-entity
                    // template. The two fixed IDs "sys:ret:Document" and "sys:Log" are also
                    // accepted even when the data does not list them. Anything else fails with
                    // ERR_REVIEW_INVTEMPLATEID.
                    if (!super.getData().getSubEntityTemplateIds().contains(templateId) &&
                            !templateId.equals("sys:ret:Document") &&
                            !templateId.equals("sys:Log")) {
                        throw new StorageConnectorException("ERR_REVIEW_INVTEMPLATEID");
                    }
                    // The new document is created under this review, which is addressed by its
                    // classification code rather than its ID.
                    document = mArchive.createDocument(templateId, EntityIdKind.CLASSIFICATION_CODE,
                            getClassificationCode());

                    mLog.logEntry(Level.INFO, this.getClass().getName(), "createDocument",
                            "INF_REVIEW_CREATEDOCUMENTEND",
                            new Object[]{getId(),
                                    mArchive.getHost()
                            });
                }
            }
        } catch (LoginException e) {
            // Each handler logs the failure at SEVERE and rethrows the same exception unchanged.
            // The finally block always logs the exit, with a null document when creation failed.
            mLog.logError(Level.SEVERE, this.getClass().getName(), "createDocument", e);
            throw e;
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "createDocument", e);
            throw e;
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "createDocument", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "createDocument", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "createDocument", document);
        }

        return document;
    }

    /*
     * IPROPERTY_CONTAINER
     */

    /**
     * Gets the templates that are valid for use as sub entity templates of the annotated entity.
     *
     * @return The templates that are valid for use as sub entity templates of the annotated entity.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<ITemplate> getSubEntityTemplates() throws StorageConnectorException {

        if (isClosed()) {
            throw new StorageConnectorException("ERR_REVIEW_CLOSED");
        }

        return super.getSubEntityTemplates();
    }

    /**
     * Gets the review sub-{@link IEntityStub}s.
     *
     * @param filter   The filter defining the sub-entities to be returned. Pass {@code null} for all sub-entities.
     * @param sortKeys The sort keys to apply. Pass {@code null} for no sorting.
     * @param names    The property names for which to provide categorization info. Pass {@code null} for no categorization.
     * @return A {@link IEntityCollection} containing the sub-{@link IEntityStub}s as specified.
     * @throws LoginException        If a login error occurs.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @NotNull
    IEntityCollection<IEntityStub> getSubEntities(@Nullable EntityFilter filter,
                                                  @Nullable Collection<EntitySortKey> sortKeys,
                                                  @Nullable Collection<String> names)
            throws LoginException, StorageConnectorException, IOException {

        IEntityCollection<IEntityStub> entities = null;
        mLog.entering(this.getClass().getName(), "getSubEntities",
                new Object[]{filter, sortKeys, names});
        try {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }
            // Failures from the stub layer are reported with the error key
            // ERR_IASESSION_GETREVIEWCHILDREN.
            entities = super.getStubSubEntities(filter, sortKeys, names,
                    "ERR_IASESSION_GETREVIEWCHILDREN");
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", e);
            throw e;
        } catch (LoginException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", e);
            throw e;
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSubEntities", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "getSubEntities", entities);
        }

        return entities;
    }

    /*
     * ISYSTEMPROPERTY_CONTAINER
     */

    /**
     * Gets the annotated entity's system properties.
     *
     * @return The annotated entity's system properties.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties() throws StorageConnectorException {

        IReadOnlyMap systemProperties = null;
        synchronized (super.getGuard()) {
            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            systemProperties = super.getSystemProperties();
        }
        return systemProperties;
    }

    /**
     * Gets the specified system property of the review.
     *
     * @param systemProperty The specifier of the system property to be retrieved.
     * @return The specified system property.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty) throws StorageConnectorException {

        IReadOnlyProperty property = null;
        mLog.entering(this.getClass().getName(), "getSystemProperty", systemProperty);
        try {

            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }
            property = super.getSystemProperty(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSystemProperty", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getSystemProperty", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "getSystemProperty", property);
        }

        return property;
    }

    /**
     * Determines if the values of the specified system property are inherited from the parent entity.
     *
     * @param systemProperty The system property specifier.
     * @return {@code true} if the values of the specified system property are inherited from the parent entity;
     * otherwise {@code false}.
     * @throws StorageConnectorException If any error occurs.
     */
    @Override
    public boolean areValuesInherited(SystemProperty systemProperty) throws StorageConnectorException {

        try {

            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            return super.areValuesInherited(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "areValuesInherited", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "areValuesInherited", e);
            throw e;
        }
    }

    /**
     * Gets the list of available pick list values for the specified system property.
     *
     * @param systemProperty The specifier of the system property.
     * @return The list of available pick list values for the specified system property.
     * @throws StorageConnectorException If any error occurs.
     */
    @NotNull
    @Override
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
            throws StorageConnectorException {

        try {

            if (isClosed()) {
                throw new StorageConnectorException("ERR_REVIEW_CLOSED");
            }

            return super.getStubPickListValues(systemProperty);
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getPickListValues", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getPickListValues", e);
            throw e;
        }
    }

    /*
     * IBASE_ENTITY
     */

    /**
     * Gets the specified report. Only {@link ReportType#REVIEW_SAVE} is supported.
     * @param reportType The report type.
     * @return The report.
     * @throws StorageConnectorException If any error occurs.
     */
    @Nullable
    @Override
    public InputStream getReport(ReportType reportType) throws StorageConnectorException {
        InputStream report = null;
        mLog.entering(this.getClass().getName(), "getReport", reportType);
        try {
            synchronized (super.getGuard()) {
                if (isClosed()) {
                    throw new StorageConnectorException("ERR_REVIEW_CLOSED");
                } else if (super.isNew()) {
                    throw new StorageConnectorException("ERR_REVIEW_NOTSAVED");
                }

                // Only REVIEW_SAVE is fetched. Any other type raises
                // UnsupportedOperationException, and a null type raises NullPointerException from
                // the switch; both are logged as RuntimeException and rethrown.
                switch (reportType) {
                    case REVIEW_SAVE:
                        try {
                            report = super.getReport(reportType);
                        } catch (GlobalizedException e) {
                            throw new StorageConnectorException("ERR_REVIEW_GETREPORT", e);
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("Report " + reportType + " not supported.");
                }
            }
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getReport", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "getReport", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "getReport", report);
        }

        return report;
    }

    /**
     * Saves all changes. Does not close the active entity.
     *
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    public void save() throws StorageConnectorException, IOException {

        mLog.entering(this.getClass().getName(), "save");
        try {
            // This delegates with close set to false, so the review stays open and its caches stay
            // valid after the save.
            save(false);
        } finally {
            mLog.exiting(this.getClass().getName(), "save");
        }
    }

    /**
     * Saves all changes.
     *
     * @param close If {@code true}, the review is closed after saving.
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @Override
    public void save(boolean close) throws StorageConnectorException, IOException {

        mLog.entering(this.getClass().getName(), "save", close);
        try {
            synchronized (super.getGuard()) {
                if (isClosed()) {
                    throw new StorageConnectorException("ERR_REVIEW_CLOSED");
                } else if (super.isReadOnly()) {
                    throw new StorageConnectorException("ERR_REVIEW_READONLY");
                }

                // The host is read once, before saving. The error text and the end entry then name
                // the same host, even though a closing save sets mArchive to null.
                String host = mArchive.getHost();
                mLog.logEntry(Level.INFO, this.getClass().getName(), "save",
                        "INF_REVIEW_COMMITBEGIN", host);
                try {
                    super.save(close);
                } catch (GlobalizedException e) {
                    throw new StorageConnectorException("ERR_REVIEW_COMMIT", e, host);
                }

                // Caches are dropped only after super.save succeeds. If the save throws, the
                // review keeps its archive reference and its cached scope, message, query
                // expression and policies, so the caller can correct the data and save again.
                if (close) {
                    mArchive = null;
                    mScope = null;
                    mMessage = null;
                    mQueryExpression = null;
                    mRetentionPolicies = null;
                }
                // The end entry is written only when the save succeeded; failures are logged by
                // the handlers below instead.
                mLog.logEntry(Level.INFO, this.getClass().getName(), "save",
                        "INF_REVIEW_COMMITEND", host);
            }
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "save", e);
            throw e;
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "save", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "save", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "save");
        }
    }

    /**
     * Closes the review.
     *
     * @throws StorageConnectorException If any error occurs.
     * @throws IOException           If any communication error occurs.
     */
    @Override
    public void close() throws StorageConnectorException, IOException {

        mLog.entering(this.getClass().getName(), "close");
        try {
            synchronized (super.getGuard()) {
                // Closing a review that is already closed does nothing and logs no begin or end
                // entry, so close may be called any number of times.
                if (!isClosed()) {
                    mLog.logEntry(Level.INFO, this.getClass().getName(), "close",
                            "INF_REVIEW_CLOSEBEGIN", mArchive.getHost());
                    // The host must be captured before mArchive is set to null, because the end
                    // entry and any error are logged after that point.
                    String host = mArchive.getHost();
                    // The cached fields are cleared before super.close runs. If super.close
                    // throws, these fields stay null and the failure is reported as
                    // ERR_REVIEW_CLOSE with the captured host.
                    mArchive = null;
                    mScope = null;
                    mMessage = null;
                    mQueryExpression = null;
                    mRetentionPolicies = null;

                    try {
                        super.close();
                    } catch (GlobalizedException e) {
                        throw new StorageConnectorException("ERR_REVIEW_CLOSE", e, host);
                    }
                    mLog.logEntry(Level.INFO, this.getClass().getName(), "close",
                            "INF_REVIEW_CLOSEEND", host);
                }
            }
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "close", e);
            throw e;
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "close", e);
            throw e;
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "close", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "close");
        }
    }
}
