/*
 * Adapts one back-end RetentionEntry to the connector's retention-context interface and holds a
 * reference to the RetentionPolicyEntry it belongs to. Scope and filter are never stored here:
 * each get and set converts between back-end and connector types through Retention's static
 * converters and reads or writes the wrapped entry directly. Every accessor runs under one
 * instance lock, so calls on the same context are serialized. An IAClientException from the back
 * end is rewrapped as a StorageConnectorException carrying a get or set error key and the property
 * name.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.RetentionEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyContext;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry;
import com.renlador.storageconnector.entitymodel.RetentionPolicyFilter;
import com.renlador.storageconnector.entitymodel.RetentionPolicyScope;

import java.util.Set;

/**
 * Represents the context (scope and filter) in which a retention policy is set for an IMIS entity.
 */
class RetentionPolicyContext implements IRetentionPolicyContext {
    /**
     * Guards both fields and is held for the whole of each back-end call made through mData.
     */
    private final Object mGuard = new Object();
    private RetentionPolicyEntry mOwner = null;
    /**
     * The back-end entry; the owning RetentionPolicyEntry fetches it through getData when deleting
     * its explicit context.
     */
    private RetentionEntry mData = null;

    /**
     * Initialises a new instance of the {@link RetentionPolicyContext} class.
     *
     * @param owner The owner object. Cannot be {@code null}.
     * @param data The data object.
     */
    RetentionPolicyContext(@NotNull RetentionPolicyEntry owner, @NotNull RetentionEntry data) {
        this.mOwner = owner;
        this.mData = data;
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#getOwner()
     */
    @NotNull
    @Override
    public IRetentionPolicyEntry getOwner() {
        synchronized (this.mGuard) {
            // The owner is fixed at construction, and taking the lock only orders this read with
            // the other accessors.
            return this.mOwner;
        }
    }

    /**
     * Gets the data of the context object.
     *
     * @return The data of the context object.
     */
    @NotNull
    RetentionEntry getData() {
        synchronized (this.mGuard) {
            return this.mData;
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#isEffective()
     */
    @Override
    public boolean isEffective() {
        synchronized (this.mGuard) {
            // Passed through from the back-end entry without conversion.
            return this.mData.isEffective();
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#getScope()
     */
    @Override
    public RetentionPolicyScope getScope() throws StorageConnectorException {
        synchronized (this.mGuard) {
            try {
                // Converted on every call, so a value written by setScope is read back through the
                // same mapping rather than from a cached copy.
                return Retention.fromBackEndRetentionEntryScope(this.mData.getScope());
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_RETENTIONPOLICYENTRY_PROPERTYGET", exception, "Scope");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#setScope(com.renlador.storageconnector.entitymodel.RetentionPolicyScope)
     */
    @Override
    public void setScope(RetentionPolicyScope value) throws StorageConnectorException {
        synchronized (this.mGuard) {
            try {
                // The connector scope is mapped to the back-end form first and the result is
                // stored on the wrapped entry; an IAClientException from either step becomes the
                // set error naming Scope.
                this.mData.setScope(Retention.toBackEndRetentionEntryScope(value));
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_RETENTIONPOLICYENTRY_PROPERTYSET", exception, "Scope");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#getFilter()
     */
    @Override
    @NotNull
    public Set<RetentionPolicyFilter> getFilter() throws StorageConnectorException {
        synchronized (this.mGuard) {
            try {
                // Builds a freshly converted set from the back-end filter on each call, so changes
                // the caller makes to the returned set do not reach the entry unless passed back
                // through setFilter.
                return Retention.fromBackEndRetentionEntryFilter(this.mData.getFilter());
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_RETENTIONPOLICYENTRY_PROPERTYGET", exception, "Filter");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.entitymodel.IRetentionPolicyContext#setFilter(java.util.Set)
     */
    @Override
    public void setFilter(@NotNull Set<RetentionPolicyFilter> value) throws StorageConnectorException {
        synchronized (this.mGuard) {
            try {
                // Maps the whole set to the back-end filter form and replaces the entry's filter
                // with it, naming Filter in any resulting error.
                this.mData.setFilter(Retention.toBackEndRetentionEntryFilter(value));
            } catch (IAClientException exception) {
                throw new StorageConnectorException("ERR_RETENTIONPOLICYENTRY_PROPERTYSET", exception, "Filter");
            }
        }
    }
}
