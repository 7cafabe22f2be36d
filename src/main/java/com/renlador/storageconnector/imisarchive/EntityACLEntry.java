/*
 * Represents one subject's entry in an entity's access-control list, holding up to four rights
 * sets: inherited deny, inherited allow, explicit deny and explicit allow. The constructor builds
 * these from back-end ACLEntry records and picks one effective rights set by a fixed precedence.
 * The explicit getters create a missing back-end entry on demand when the owning entity's mode is
 * not READ. delete removes the explicit entries before detaching this entry from its ACL. All
 * accessors share one lock object, and every rights getter and delete fail first if the entity
 * behind the owning ACL is closed.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.ACLEntry;
import com.renlador.imisarc.client.ACLEntryScope;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.ACLEntrySubjectType;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IEntityACLEntry;
import com.renlador.storageconnector.entitymodel.IEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.List;

import javax.security.auth.login.LoginException;

class EntityACLEntry implements IEntityACLEntry {

    /**
     * A private lock for all accessors. Because the explicit getters test for null inside it,
     * concurrent callers add at most one back-end entry per explicit scope.
     */
    private final Object mGuard = new Object();

    private ACL mOwner = null;
    private ACLEntrySubjectType mSubjectType = ACLEntrySubjectType.UNKNOWN;
    private String mSubject = null;
    private EntityRights mInheritedDenyRights = null;
    private EntityRights mInheritedAllowRights = null;
    private EntityRights mExplicitDenyRights = null;
    private EntityRights mExplicitAllowRights = null;
    /**
     * Chosen in the constructor. It stays null when no rights set exists, in which case
     * getEffectiveRights may compute and cache it later.
     */
    private IReadOnlyEntityRights mEffectiveRights = null;

    EntityACLEntry(@NotNull ACL owner,
            ACLEntrySubjectType subjectType,
            @NotNull String subject,
            @Nullable List<ACLEntry> inheritedDenyRights,
            @Nullable  List<ACLEntry> inheritedAllowRights,
            @Nullable ACLEntry explicitDenyRights,
            @Nullable ACLEntry explicitAllowRights) {
        mOwner = owner;
        mSubjectType = subjectType;
        mSubject = subject;
        // Explicit sets pass null as the third argument, while the inherited and effective sets
        // below pass a rights mask.
        mExplicitDenyRights = (null == explicitDenyRights) ? null : new EntityRights(this, explicitDenyRights, null);
        mExplicitAllowRights = (null == explicitAllowRights) ? null : new EntityRights(this, explicitAllowRights, null);
        // Several inherited records may exist for one scope, so their masks are OR-ed together and
        // the first record supplies the data. For example, masks 0x1 and 0x4 give an inherited
        // mask of 0x5. An empty list is treated like null.
        if(null != inheritedDenyRights && 0 < inheritedDenyRights.size()) {
            long rights = 0;
            for(ACLEntry nextRights : inheritedDenyRights) {
                rights |= nextRights.getRights();
            }
            mInheritedDenyRights = new EntityRights(this, inheritedDenyRights.get(0), Long.valueOf(rights));
        }
        if(null != inheritedAllowRights && 0 < inheritedAllowRights.size()) {
            long rights = 0;
            for(ACLEntry nextRights : inheritedAllowRights) {
                rights |= nextRights.getRights();
            }
            mInheritedAllowRights = new EntityRights(this, inheritedAllowRights.get(0), Long.valueOf(rights));
        }
        // The precedence is explicit deny, then explicit allow, then inherited deny, then
        // inherited allow. Only the first present set is copied, so an explicit allow with mask
        // 0x2 becomes the effective rights even when an inherited deny exists.
        if(null != mExplicitDenyRights) {
            mEffectiveRights = new EntityRights(this, mExplicitDenyRights.getData(), mExplicitDenyRights.getEffectiveRights());
        }
        else {
            if(null != mExplicitAllowRights) {
                mEffectiveRights = new EntityRights(this, mExplicitAllowRights.getData(), mExplicitAllowRights.getEffectiveRights());
            }
            else {
                if(null != mInheritedDenyRights) {
                    mEffectiveRights = new EntityRights(this, mInheritedDenyRights.getData(), Long.valueOf(mInheritedDenyRights.getEffectiveRights()));
                }
                else {
                    if(null != mInheritedAllowRights) {
                        mEffectiveRights = new EntityRights(this, mInheritedAllowRights.getData(), mInheritedAllowRights.getEffectiveRights());
                    }
                }
            }
        }
    }

    @NotNull
    public ACL getOwner() {
        synchronized(mGuard) {
            return mOwner;
        }
    }

    @NotNull
    @Override
    public ACLEntrySubjectType getSubjectType() {
        synchronized(mGuard) {
            return mSubjectType;
        }
    }

    @NotNull
    @Override
    public String getSubject() {
        synchronized(mGuard) {
            return mSubject;
        }
    }

    @Nullable
    @Override
    public IReadOnlyEntityRights getInheritedDenyRights() throws StorageConnectorException {
        synchronized(mGuard) {
            // The closed check goes through the ACL to its owning entity. The identity getters
            // above skip it and keep answering after close.
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return mInheritedDenyRights;
        }
    }

    @Nullable
    @Override
    public IReadOnlyEntityRights getInheritedAllowRights() throws StorageConnectorException {
        synchronized(mGuard) {
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            return mInheritedAllowRights;
        }
    }

    @Nullable
    @Override
    public IEntityRights getExplicitDenyRights() throws StorageConnectorException {
        synchronized(mGuard) {
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // In READ mode a missing explicit set is not created and null is returned. Otherwise a
            // back-end entry with an empty mask of 0 is added for this subject, so the caller
            // receives an editable rights object.
            if((null == mExplicitDenyRights) && (AccessMode.READ != mOwner.getOwner().getMode())) {
                ACLEntry aclEntry = null;
                try {
                    aclEntry = mOwner.getOwner().getData().addACLEntry(ACL.toBackEndACLEntrySubjectType(mSubjectType), mSubject, ACLEntryScope.EXPLICIT_DENY, 0);
                }
                catch(IAClientException exception) {
                    // The field stays null when the back end fails, so a later call tries to add
                    // the entry again.
                    throw new StorageConnectorException("ERR_ENTITY_ADDACLENTRY", exception, "ExplicitDeny");
                }
                mExplicitDenyRights = new EntityRights(this, aclEntry, null);
            }
            return mExplicitDenyRights;
        }
    }

    @Nullable
    @Override
    public IEntityRights getExplicitAllowRights() throws StorageConnectorException {
        synchronized(mGuard) {
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if((null == mExplicitAllowRights) && (AccessMode.READ != mOwner.getOwner().getMode())) {
                ACLEntry aclEntry = null;
                try {
                    aclEntry = mOwner.getOwner().getData().addACLEntry(ACL.toBackEndACLEntrySubjectType(mSubjectType), mSubject, ACLEntryScope.EXPLICIT_ALLOW, 0);
                }
                catch(IAClientException exception) {
                    throw new StorageConnectorException("ERR_ENTITY_ADDACLENTRY", exception, "ExplicitAllow");
                }
                mExplicitAllowRights = new EntityRights(this, aclEntry, null);
            }
            return mExplicitAllowRights;
        }
    }

    @Nullable
    @Override
    public IReadOnlyEntityRights getEffectiveRights() throws LoginException, StorageConnectorException, IOException {
        synchronized(mGuard) {
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Computed on demand only for directory-entity subjects on an entity that has a stub
            // id. The archive looks the subject up among the directory members, and a non-null
            // result is cached, so the lookup is not repeated.
            if((null == mEffectiveRights) && (ACLEntrySubjectType.DIRECTORY_ENTITY == mSubjectType) && (null != mOwner.getOwner().getStubId())) {
                mEffectiveRights = mOwner.getOwner().getArchive().getEffectiveRights(EntityIdKind.INTERNAL, mOwner.getOwner().getStubId(), 
                                                                mOwner.getOwner().getArchive().getDirectory().getMembers().get(mSubject));
            }
            return mEffectiveRights;
        }
    }

    @Override
    public void delete() throws StorageConnectorException {
        synchronized(mGuard) {
            if(mOwner.getOwner().isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            // Deletion is refused in READ mode even when this entry has no explicit rights.
            if(AccessMode.READ == mOwner.getOwner().getMode()) {
                throw new StorageConnectorException("ERR_ENTITY_ACLENTRYDELETEREADONLY");
            }
            // Only the explicit sets are deleted here, and the inherited sets are left as they
            // are. Only after that is the entry removed from the owning ACL by subject type and
            // subject.
            if(null != mExplicitDenyRights) {
                mExplicitDenyRights.delete();
            }
            if(null != mExplicitAllowRights) {
                mExplicitAllowRights.delete();
            }
            mOwner.removeEntry(mSubjectType, mSubject);
        }
    }
}
