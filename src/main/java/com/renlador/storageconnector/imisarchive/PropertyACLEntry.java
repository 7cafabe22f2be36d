package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.ACLEntry;
import com.renlador.imisarc.client.ACLEntryScope;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.ACLEntrySubjectType;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.IPropertyACLEntry;
import com.renlador.storageconnector.entitymodel.IPropertyRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyPropertyRights;

import java.io.IOException;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * Defines the ACL entry of a single property for a single subject.
 */
class PropertyACLEntry implements IPropertyACLEntry {
    /**
     * Every accessor locks this guard, so readers never see the explicit entries half-way through
     * being created by their getters or torn down by delete().
     */
    private final Object mGuard = new Object();
    private ACL mOwner = null;
    private String mPropertyName = null;
    private ACLEntrySubjectType mSubjectType = ACLEntrySubjectType.UNKNOWN;
    private String mSubject = null;

    private PropertyRights mInheritedDenyRights = null;
    private PropertyRights mInheritedAllowRights = null;
    private PropertyRights mExplicitDenyRights = null;
    private PropertyRights mExplicitAllowRights = null;
    private PropertyRights mEffectiveRights = null;

    /**
     * Creates an instance of class {@link PropertyACLEntry}.
     *
     * @param owner                The {@link ACL} owning the {@link PropertyACLEntry} instance, must
     *                             not be <code>null</code>.
     * @param propertyName         The property name, must not be <code>null</code> or empty.
     * @param subjectType          The subject type.
     * @param subject              The subject name, must not be <code>null</code> or empty.
     * @param inheritedDenyRights  The inherited DENY rights
     * @param inheritedAllowRights The inherited ALLOW rights.
     * @param explicitDenyRights   The explicit deny rights.
     * @param explicitAllowRights  The explicit allow rights.
     */
    PropertyACLEntry(@NotNull ACL owner,
                     @NotNull String propertyName,
                     ACLEntrySubjectType subjectType,
                     @NotNull String subject,
                     @Nullable List<ACLEntry> inheritedDenyRights,
                     @Nullable List<ACLEntry> inheritedAllowRights,
                     @Nullable ACLEntry explicitDenyRights,
                     @Nullable ACLEntry explicitAllowRights) {
        mOwner = owner;
        mPropertyName = propertyName;
        mSubjectType = subjectType;
        mSubject = subject;

        // The explicit entries keep their writable back-end entry and no rights override, so their
        // access flags and validity dates come straight from the back end.
        mExplicitDenyRights = null == explicitDenyRights ? null : new PropertyRights(this, explicitDenyRights, null);
        mExplicitAllowRights = null == explicitAllowRights ? null : new PropertyRights(this, explicitAllowRights, null);
        // All inherited entries of one kind are folded into a single object. The rights are ORed,
        // e.g. 0b0001 and 0b0100 give 0b0101. The first entry supplies the rest of the data. An
        // empty or null list leaves the field null.
        if ((null != inheritedDenyRights) && (0 < inheritedDenyRights.size())) {
            long rights = 0L;
            for (ACLEntry entry : inheritedDenyRights) {
                rights |= entry.getRights();
            }
            mInheritedDenyRights = new PropertyRights(this, inheritedDenyRights.get(0), rights);
        }
        if ((null != inheritedAllowRights) && (0 < inheritedAllowRights.size())) {
            long rights = 0L;
            for (ACLEntry entry : inheritedAllowRights) {
                rights |= entry.getRights();
            }
            mInheritedAllowRights = new PropertyRights(this, inheritedAllowRights.get(0), rights);
        }

        //  Calculate effective rights.
        if (null != mExplicitDenyRights) {
            // The first non-null source wins outright, with no merging: explicit DENY, then
            // explicit ALLOW, then inherited DENY, then inherited ALLOW. If all four are null, the
            // effective rights stay null. Because getData() is typed as the read-only entry, the
            // read-only constructor is chosen here with a non-null rights value.
            mEffectiveRights = new PropertyRights(this, mExplicitDenyRights.getData(), mExplicitDenyRights.getEffectiveRights());
        } else if (null != mExplicitAllowRights) {
            mEffectiveRights = new PropertyRights(this, mExplicitAllowRights.getData(), mExplicitAllowRights.getEffectiveRights());
        } else if (null != mInheritedDenyRights) {
            mEffectiveRights = new PropertyRights(this, mInheritedDenyRights.getData(), mInheritedDenyRights.getEffectiveRights());
        } else if (null != mInheritedAllowRights) {
            mEffectiveRights = new PropertyRights(this, mInheritedAllowRights.getData(), mInheritedAllowRights.getEffectiveRights());
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @NotNull
    public ACL getOwner() {
        synchronized (mGuard) {
            return mOwner;
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @NotNull
    public ACLEntrySubjectType getSubjectType() {
        synchronized (mGuard) {
            return mSubjectType;
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @NotNull
    public String getSubject() {
        synchronized (mGuard) {
            return mSubject;
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @NotNull
    public String getPropertyName() {
        synchronized (mGuard) {
            return mPropertyName;
        }
    }

    /**
     * Gets a set of inherited DENY flags that have to be evaluated prior to the explicit
     * <code>ALLOW</code> and explicit <code>DENY</code> rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IReadOnlyPropertyRights getInheritedDenyRights() throws StorageConnectorException {
        synchronized (mGuard) {
            // The closed check sits on the entity that owns the ACL, not on the ACL itself.
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return mInheritedDenyRights;
        }
    }

    /**
     * Gets a set of inherited <code>ALLOW</code> flags that have to be evaluated prior to the
     * explicit <code>ALLOW</code> and explicit <code>DENY</code> rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IReadOnlyPropertyRights getInheritedAllowRights() throws StorageConnectorException {
        synchronized (mGuard) {
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return mInheritedAllowRights;
        }
    }

    /**
     * The set of explicit <code>DENY</code> rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IPropertyRights getExplicitDenyRights() throws StorageConnectorException {
        synchronized (mGuard) {
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // This getter has a side effect. On first access in a mode other than READ it adds an
            // empty (rights 0) explicit DENY entry in the back end and caches it. Later calls
            // return the same object. In READ mode it returns null when no entry exists.
            if ((null == mExplicitDenyRights) && (AccessMode.READ != mOwner.getOwner().getMode())) {
                ACLEntry data;
                try {
                    data = mOwner.getOwner().getData().addACLEntry(mPropertyName,
                            ACL.toBackEndACLEntrySubjectType(mSubjectType), mSubject, ACLEntryScope.EXPLICIT_DENY, 0);
                } catch (IAClientException e) {
                    throw new StorageConnectorException("ERR_ENTITY_ADDACLENTRY", e, "ExplicitDeny");
                }
                mExplicitDenyRights = new PropertyRights(this, data, null);
            }
            return mExplicitDenyRights;
        }
    }

    /**
     * The set of explicit <code>ALLOW</code> rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IPropertyRights getExplicitAllowRights() throws StorageConnectorException {
        synchronized (mGuard) {
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Same lazy creation as for explicit DENY, with the EXPLICIT_ALLOW scope.
            if ((null == mExplicitAllowRights) && (AccessMode.READ != mOwner.getOwner().getMode())) {
                ACLEntry data;
                try {
                    data = mOwner.getOwner().getData().addACLEntry(mPropertyName,
                            ACL.toBackEndACLEntrySubjectType(mSubjectType), mSubject, ACLEntryScope.EXPLICIT_ALLOW, 0);
                } catch (IAClientException e) {
                    throw new StorageConnectorException("ERR_ENTITY_ADDACLENTRY", e, "ExplicitAllow");
                }
                mExplicitAllowRights = new PropertyRights(this, data, null);
            }
            return mExplicitAllowRights;
        }
    }

    /**
     * Gets the effective rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IReadOnlyPropertyRights getEffectiveRights() throws LoginException, StorageConnectorException, IOException {
        synchronized (mGuard) {
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return mEffectiveRights;
        }
    }

    /**
     * Deletes the acl entry from the repository immediately.
     */
    public void delete() throws StorageConnectorException {
        synchronized (mGuard) {
            if (mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Deleting changes the back end, so it is refused in READ mode even before any
            // explicit entry is touched.
            if (AccessMode.READ == mOwner.getOwner().getMode()) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRYDELETEREADONLY");
            }
            // Only the explicit entries are deleted from the back end. Inherited entries are left
            // in place.
            if (null != mExplicitDenyRights) {
                mExplicitDenyRights.delete();
            }
            if (null != mExplicitAllowRights) {
                mExplicitAllowRights.delete();
            }
            // Removing the entry from the owning ACL comes last, so the owner still lists it if a
            // back-end delete above throws.
            mOwner.removePropertyEntry(mPropertyName, mSubjectType, mSubject);
        }
    }
}
