/*
 * Exposes an archive entity stub as a retention policy. Name, description, timestamps and content
 * come straight from the wrapped EntityStub, and the policy-specific values are read from its
 * named stub properties. Trigger, action, reason and detailed description are read on first call
 * and kept in fields, each fill done under a lock so that concurrent callers read the property
 * once. A property that yields null is read again on the next call, because null also marks a
 * field as not yet filled. getOriginal follows the reference property to another entity in the
 * same archive and wraps it in a fresh instance with its own empty caches.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IRetentionPolicySnapshot;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

/**
 * Represents an IMIS retention policy.
 */
class RetentionPolicy implements IRetentionPolicy, IRetentionPolicySnapshot {
    /**
     * Lock held while filling the action, reason and detailed-description caches; the trigger
     * cache uses the stub's guard instead.
     */
    private final Object mGuard = new Object();
    /**
     * Set once by the constructor; every getter reads through this stub.
     */
    private EntityStub mData = null;
    /**
     * Cached trigger text, where null means not read yet.
     */
    private String mTrigger = null;
    /**
     * Cached action, holding either the pick-list key or, when the key is null, the string form of
     * the pick-list value.
     */
    private String mAction = null;
    private String mReason = null;
    private String mDetailedDescription = null;

    /**
     * Initialises a new instance of the {@link RetentionPolicy} class.
     *
     * @param data The data object.
     */
    RetentionPolicy(@NotNull EntityStub data) {
        this.mData = data;
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getId()
     */
    @Override
    public String getId() {
        return this.mData.getId();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getName()
     */
    @NotNull
    @Override
    public String getName() throws StorageConnectorException {
        return this.mData.getTitle();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getDescription()
     */
    @Override
    public String getDescription() throws StorageConnectorException {
        return this.mData.getDescription();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getCreator()
     */
    @NotNull
    @Override
    public IDirectoryEntity getCreator() throws StorageConnectorException {
        // Looked up on every call; unlike trigger or action, nothing is cached here.
        IReadOnlyProperty propertyCreator = this.mData.getStubProperty("sys:Creator");
        return propertyCreator.getValue(IDirectoryEntity.class);
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#created()
     */
    @NotNull
    @Override
    public Calendar created() {
        return this.mData.created();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#modified()
     */
    @NotNull
    @Override
    public Calendar modified() {
        return this.mData.modified();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#accessed()
     */
    @NotNull
    @Override
    public Calendar accessed() {
        return this.mData.accessed();
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getTrigger()
     */
    @Override
    public String getTrigger() throws StorageConnectorException {
        // Locks on the stub's guard rather than mGuard, so this fill is serialized with anything
        // else that holds that guard.
        synchronized (this.mData.getGuard()) {
            if (null == this.mTrigger) {
                IReadOnlyProperty propertyTrigger = this.mData.getStubProperty("sys:ret:pol:Trigger");
                this.mTrigger = propertyTrigger.getValue(String.class);
            }
            return this.mTrigger;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getAction()
     */
    @NotNull
    @Override
    public String getAction() throws StorageConnectorException {
        synchronized (this.mGuard) {
            if (null == this.mAction) {
                IReadOnlyProperty propertyAction = this.mData.getStubProperty("sys:ret:pol:Action");
                IPickListValue action = propertyAction.getValue(IPickListValue.class);
                // Prefers the pick-list key; for example, an item whose key is null falls back to
                // getValue().toString(), and that text is what gets cached.
                this.mAction = (null != action.getKey())? action.getKey() : action.getValue().toString();
            }
            return this.mAction;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getReason()
     */
    @Override
    public String getReason() throws StorageConnectorException {
        synchronized (this.mGuard) {
            if (null == this.mReason) {
                IReadOnlyProperty propertyReason = this.mData.getStubProperty("sys:ret:pol:Reason");
                this.mReason = propertyReason.getValue(String.class);
            }
            return this.mReason;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getDetailedDescription()
     */
    @Override
    public String getDetailedDescription() throws LoginException, StorageConnectorException, IOException {
        synchronized (this.mGuard) {
            if (null == this.mDetailedDescription) {
                IReadOnlyProperty propertyDetailedDescription = this.mData.getStubProperty("sys:ret:pol:DetailedDescription");
                // With a value count of 0 the result stays null, and because null means unfilled,
                // the count is checked again on each later call; otherwise the long-string value
                // object is unwrapped to its text.
                this.mDetailedDescription = (0 == propertyDetailedDescription.valueCount())?
                        null : propertyDetailedDescription.getValue(IStringMaxValue.class).getValue();
            }
            return this.mDetailedDescription;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getMandate()
     */
    @NotNull
    @Override
    public IReadOnlyContent getMandate() throws StorageConnectorException {
        // Returns the stub's content named sys:Content as the mandate, read afresh on each call.
        return this.mData.getStubContent("sys:Content");
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicy#getOriginal()
     */
    @NotNull
    @Override
    public IRetentionPolicy getOriginal() throws LoginException, StorageConnectorException, IOException {
        // Read from the full property map rather than through getStubProperty, which the other
        // getters use.
        IReadOnlyProperty propertyReference =
                this.mData.getAllProperties().get("sys:ret:pol:Reference");
        String referenceId = propertyReference.getValue(String.class);
        // Resolves the referenced value as an internal entity ID in the same archive that holds
        // this stub.
        IEntityStub referencedRetentionPolicy = this.mData.getArchive().getEntityInfo(EntityIdKind.INTERNAL, referenceId);
        // The cast relies on this archive's getEntityInfo returning its own EntityStub type; the
        // new instance starts with empty caches, so repeated calls read the original's properties
        // afresh.
        return new RetentionPolicy((EntityStub)referencedRetentionPolicy);
    }
}
