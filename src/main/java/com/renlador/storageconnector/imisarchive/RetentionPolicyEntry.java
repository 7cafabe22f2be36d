package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.RetentionEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IReadOnlyRetentionPolicyContext;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyContext;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an entry in the set of {@link IRetentionPolicy} objects assigned to an IMIS entity.
 */
class RetentionPolicyEntry implements IRetentionPolicyEntry {
    /**
     * The logger object.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * Guards the contexts and the owner. delete also takes the owner's guard while holding this
     * one.
     */
    private final Object mGuard = new Object();
    private Retention mOwner = null;
    private String mId = null;
    private List<IReadOnlyRetentionPolicyContext> mInheritedContext = null;
    private RetentionPolicyContext mExplicitContext = null;

    /**
     * Initialises a new instance of the {@link RetentionPolicyEntry} class.
     *
     * @param owner The {@link Retention} object that owns this entry. Cannot be {@code null}.
     * @param id The ID of the underlying {@link IRetentionPolicy} object.
     * @param inheritedEntries The list of service entries related to the specified retention policy that are set on
     *                         parent entities of the entity owning this object.
     * @param explicitEntry The service entry related to the specified retention policy that is set on the entity
     *                      owning this object.
     */
    RetentionPolicyEntry(@NotNull Retention owner, String id, @Nullable List<RetentionEntry> inheritedEntries,
                         @Nullable RetentionEntry explicitEntry) {
        this.mOwner = owner;
        this.mId = id;
        // Without an explicit entry, the policy reaches this entity only through inheritance.
        this.mExplicitContext = (null == explicitEntry)?
                null : new RetentionPolicyContext(this, explicitEntry);
        // A null inheritedEntries gives an empty list, so mInheritedContext is never null
        // afterwards.
        this.mInheritedContext = new ArrayList<IReadOnlyRetentionPolicyContext>();
        if (null != inheritedEntries) {
            for (final RetentionEntry item: inheritedEntries) {
                this.mInheritedContext.add(new RetentionPolicyContext(this, item));
            }
        }
    }

    /**
     * Gets the {@link Retention} object that owns this entry.
     *
     * @return The {@link Retention} object that owns this entry.
     */
    @NotNull
    Retention getOwner() {
        synchronized (this.mGuard) {
            return this.mOwner;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry#getDefinition()
     */
    @Override
    @NotNull
    public IRetentionPolicy getDefinition() throws StorageConnectorException {
        synchronized (this.mGuard) {
            // The definition is looked up by ID in the archive's policy collection on every call.
            // The cast assumes that collection holds IRetentionPolicy objects.
            return this.mOwner.getOwner().getArchive().getRetentionPolicies().get(this.mId);
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry#getInheritedContext()
     */
    @Override
    @NotNull
    public IReadOnlyList<IReadOnlyRetentionPolicyContext> getInheritedContext() {
        synchronized (this.mGuard) {
            // Callers receive a read-only list and cannot add or remove inherited contexts through
            // it.
            return new ReadOnlyArrayList<IReadOnlyRetentionPolicyContext>(this.mInheritedContext);
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry#getExplicitContext()
     */
    @Override
    @Nullable
    public IRetentionPolicyContext getExplicitContext() {
        synchronized (this.mGuard) {
            return this.mExplicitContext;
        }
    }

    /**
     * Sets the explicit context of this entry.
     *
     * @param explicitEntry The service entry related to the specified retention policy that is set on the entity
     *                      owning this object. Cannot be {@code null}.
     */
    void setExplicitContext(@NotNull RetentionEntry explicitEntry) {
        synchronized (this.mGuard) {
            // Replaces any existing explicit context with a new one bound to this entry.
            this.mExplicitContext = new RetentionPolicyContext(this, explicitEntry);
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry#delete()
     */
    @Override
    public void delete() throws StorageConnectorException {
        mLog.entering(this, "delete");
        try {
            synchronized (this.mGuard) {
                // A closed Retention rejects deletion before any back-end call is made.
                if (mOwner.isClosed()) {
                    throw new StorageConnectorException("ERR_RETENTION_CLOSED");
                }
                // Only the explicit context is deleted; inherited contexts come from parent
                // entities and remain. With no explicit context the call does nothing.
                if (null != this.mExplicitContext) {
                    try {
                        // The back-end delete runs first. If it fails, mExplicitContext stays set
                        // and the entry stays registered.
                        this.mExplicitContext.getData().delete();
                    } catch (IAClientException exception) {
                        throw new StorageConnectorException("ERR_RETENTIONPOLICYENTRY_DELETE", exception);
                    }
                    // The lock order here is this guard, then the owner's guard. Taking them in
                    // reverse elsewhere could deadlock.
                    synchronized (this.mOwner.getGuard()) {
                        // The entry is removed from the owner only when no inherited contexts
                        // remain, because otherwise it still describes those.
                        if (0 == this.mInheritedContext.size()) {
                            this.mOwner.removeRetentionPolicyEntry(this.mId);
                        }
                    }
                    this.mExplicitContext = null;
                }
            }
        } finally {
            mLog.exiting(this, "delete");
        }
    }
}
