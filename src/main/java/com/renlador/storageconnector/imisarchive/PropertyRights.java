package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.ACLEntry;
import com.renlador.imisarc.client.ACLEntrySubjectType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.IPropertyACLEntry;
import com.renlador.storageconnector.entitymodel.IPropertyRights;
import com.renlador.util.BitVector64;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;

import java.util.Calendar;
import java.util.List;

/**
 * Defines a rights entry in the ACL.
 */
class PropertyRights implements IPropertyRights {
    /**
     * Each mask is derived from the one before it, and static initializers run in textual order.
     * Reordering these blocks would change which bit means read, write, delete or create, and so
     * the meaning of rights already stored.
     */
    private static long mSectionRead;

    static {
        mSectionRead = BitVector64.createMask();
    }

    private static long mSectionWrite;

    static {
        mSectionWrite = BitVector64.createMask(mSectionRead);
    }

    private static long mSectionDelete;

    static {
        mSectionDelete = BitVector64.createMask(mSectionWrite);
    }

    private static long mSectionCreate;

    static {
        mSectionCreate = BitVector64.createMask(mSectionDelete);
    }

    private final Object mGuard = new Object();
    private PropertyACLEntry mOwner = null;
    private ACLEntry mWritableData = null;
    private ReadOnlyACLEntry mData = null;
    /**
     * When non-null, this value replaces the entry's own rights for the access getters and makes
     * validFrom/validTo return null. It is cleared once edit() binds a writable entry.
     */
    private Long mRights = null;

    /**
     * Creates an instance of class {@link PropertyRights}.
     *
     * @param owner The {@link PropertyACLEntry} owning the {@link PropertyRights} instance, must not
     *              be <code>null</code>.
     * @param data  The {@link ACLEntry} wrapped by this instance, must not be <code>null</code>.
     */
    PropertyRights(@NotNull PropertyACLEntry owner, @NotNull ACLEntry data, Long rights) {
        // A writable instance never goes through the lookup in edit(), so its setters write
        // directly to this entry.
        mOwner = owner;
        mWritableData = data;
        mData = null;
        mRights = rights;
    }

    /**
     * Creates an instance of class {@link PropertyRights}.
     *
     * @param owner The {@link PropertyACLEntry} owning the {@link PropertyRights} instance, may be
     *              <code>null</code>.
     * @param data  The {@link ReadOnlyACLEntry} wrapped by this instance, must not be
     *              <code>null</code>.
     */
    PropertyRights(@Nullable PropertyACLEntry owner, @NotNull ReadOnlyACLEntry data, Long rights) {
        // The owner may be null only for instances that are read, never edited, because edit()
        // walks the owner chain.
        mOwner = owner;
        mWritableData = null;
        mData = data;
        mRights = rights;
    }

    /**
     * Gets the data wrapped by this instance.
     *
     * @return The data wrapped by this instance.
     */
    @NotNull
    ReadOnlyACLEntry getData() {
        synchronized (mGuard) {
            // After edit() has succeeded, the writable entry takes precedence over the read-only
            // one it replaced.
            return null == mWritableData ? mData : mWritableData;
        }
    }

    /**
     * Gets the wrapped value.
     *
     * @return The wrapped value.
     */
    long getEffectiveRights() {
        synchronized (mGuard) {
            // A missing value in the back end counts as no rights (0). The value comes from the
            // wrapped entry, not from the rights override.
            return (null == getData().getEffectiveRights() ? 0 : getData().getEffectiveRights());
        }
    }

    /**
     * Checks state and rights for property modification.
     */
    private void edit() throws StorageConnectorException {
        Pair<ACLEntrySubjectType, String> key;
        List<ACLEntry> aclEntryList;

        synchronized (mGuard) {
            //  Nothing to do if the entry is already writable.
            if (null != mWritableData) {
                return;
            }

            if (null == mOwner) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRYMODIFYREADONLY");
            }
            //  Check if the session is active.
            if (mOwner.getOwner().getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (AccessMode.READ == mOwner.getOwner().getOwner().getMode()) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRYMODIFYREADONLY");
            }
            // Changing any ACL entry requires the change-rights permission on the owning entity,
            // in addition to a non-READ mode.
            if (!mOwner.getOwner().getOwner().getEffectiveRights().changeRights()) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRYMODIFYRIGHTS", "ChangeRights");
            }

            //  Retrieve the matching writable entry from the back end.
            IReadOnlyMap<Pair<ACLEntrySubjectType, String>, List<ACLEntry>> aclEntries;
            try {
                //noinspection InlineMethodResultIntoArgument
                aclEntries = mOwner.getOwner().getOwner().getData().getACLEntries();
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES", e);
            }
            // Back-end entries are grouped by back-end subject type and subject name, so the
            // entity-model type is converted before the lookup.
            key = new Pair<>(ACL.toBackEndACLEntrySubjectType(mOwner.getSubjectType()), mOwner.getSubject());
            aclEntryList = aclEntries.get(key);
            if (null == aclEntryList) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES");
            }
            for (ACLEntry aclEntry : aclEntryList) {
                // Within one subject, the entry is identified by property name plus scope. The
                // first match is used.
                if (mData.getPropertyName().equals(aclEntry.getPropertyName()) &&
                        (mData.getScope() == aclEntry.getScope())) {
                    mWritableData = aclEntry;
                    // From here on, reads reflect the writable entry rather than any ORed
                    // inherited value.
                    mRights = null;
                    break;
                }
            }
            if (null == mWritableData) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @Nullable
    public IPropertyACLEntry getOwner() {
        synchronized (mGuard) {
            return mOwner;
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    public boolean createAccess() {
        synchronized (mGuard) {
            // Read precedence: the rights override, then the writable entry, then the read-only
            // entry. The other three access getters follow the same order.
            BitVector64 rights = new BitVector64(null != mRights ? mRights.longValue() :
                    null == mWritableData ? mData.getRights() : mWritableData.getRights());
            return rights.getBit(mSectionCreate);
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setCreateAccess(boolean value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                // Read-modify-write of the whole rights word, so only this one bit changes and the
                // other bits are preserved.
                BitVector64 rights = new BitVector64(mWritableData.getRights());
                rights.setBit(mSectionCreate, value);
                mWritableData.setRights(rights.getData());
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e, "CreateAccess");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    public boolean readAccess() {
        synchronized (mGuard) {
            BitVector64 rights = new BitVector64(null != mRights ? mRights.longValue() :
                    null == mWritableData ? mData.getRights() : mWritableData.getRights());
            return rights.getBit(mSectionRead);
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setReadAccess(boolean value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                BitVector64 rights = new BitVector64(mWritableData.getRights());
                rights.setBit(mSectionRead, value);
                mWritableData.setRights(rights.getData());
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e, "ReadAccess");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    public boolean writeAccess() {
        synchronized (mGuard) {
            BitVector64 rights = new BitVector64(null != mRights ? mRights.longValue() :
                    null == mWritableData ? mData.getRights() : mWritableData.getRights());
            return rights.getBit(mSectionWrite);
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setWriteAccess(boolean value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                BitVector64 rights = new BitVector64(mWritableData.getRights());
                rights.setBit(mSectionWrite, value);
                mWritableData.setRights(rights.getData());
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e, "WriteAccess");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    public boolean deleteAccess() {
        synchronized (mGuard) {
            BitVector64 rights = new BitVector64(null != mRights ? mRights.longValue() :
                    null == mWritableData ? mData.getRights() : mWritableData.getRights());
            return rights.getBit(mSectionDelete);
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setDeleteAccess(boolean value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                BitVector64 rights = new BitVector64(mWritableData.getRights());
                rights.setBit(mSectionDelete, value);
                mWritableData.setRights(rights.getData());
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e, "DeleteAccess");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @Nullable
    public Calendar validFrom() {
        synchronized (mGuard) {
            // Instances with a rights override (inherited or effective) report no validity period.
            // Their rights may combine several entries.
            return null != mRights ? null : (null == mWritableData ? mData.validFrom() : mWritableData.validFrom());
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setValidFrom(@Nullable Calendar value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                mWritableData.setValidFrom(value);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_VALIDDATESET", e, "ValidFrom");
            }
        }
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    @Nullable
    public Calendar validTo() {
        synchronized (mGuard) {
            return null != mRights ? null : (null == mWritableData ? mData.validTo() : mWritableData.validTo());
        }
    }

    /**
     * Sets the value of the received property.
     *
     * @param value The new value of the received property.
     */
    public void setValidTo(@Nullable Calendar value) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                mWritableData.setValidTo(value);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_VALIDDATESET", e, "ValidTo");
            }
        }
    }

    /**
     * Deletes the acl entry from the repository immediately.
     */
    public void delete() throws StorageConnectorException {
        synchronized (mGuard) {
            // edit() first binds a writable entry, because only a writable entry can be deleted in
            // the back end.
            edit();
            try {
                mWritableData.delete();
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_DELETE", e);
            }
        }
    }

    /**
     * @return true if the PropertyRights are propagated, false if not.
     */
    public boolean isPropagated() {
        synchronized (mGuard) {
            if (null != mWritableData) {
                return mWritableData.isPropagated();
            } else if (null != mData) {
                return mData.isPropagated();
            }
            // With no wrapped data at all, the entry is reported as propagated.
            return true;
        }
    }

    /**
     * Sets whether the PropertyRights are propagated or not.
     *
     * @param propagated If true, there is a propagated entry otherwise there is a non propagated entry.
     */
    public void setPropagated(boolean propagated) throws StorageConnectorException {
        synchronized (mGuard) {
            edit();
            try {
                mWritableData.setPropagated(propagated);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ACLENTRY_PROPAGATED", e);
            }
        }
    }
}
