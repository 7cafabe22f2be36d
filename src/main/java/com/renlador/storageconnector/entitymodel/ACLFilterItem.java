package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.BitVector64;

import java.text.MessageFormat;
import java.util.Set;

/**
 * The filter item for filtering entities by their ACLs.
 */
public class ACLFilterItem extends EntityFilterItem {
    /**
     * The filter item string format.
     */
    private static final String FILTER_ITEM_FORMAT = "acl:er='{'\"{0}\",{1,number,#}'}'";

    /**
     * The read access bit mask.
     */
    private static long mMaskRead = BitVector64.createMask();
    /**
     * The write access bit mask.
     */
    private static long mMaskWrite = BitVector64.createMask(mMaskRead);
    /**
     * The delete access bit mask.
     */
    private static long mMaskDelete = BitVector64.createMask(mMaskWrite);
    /**
     * The change rights access bit mask.
     */
    private static long mMaskChangeRights = BitVector64.createMask(mMaskDelete);
    /**
     * The create sub entities access bit mask.
     */
    private static long mMaskCreateSubEntities = BitVector64.createMask(mMaskChangeRights);
    /**
     * The move access bit mask.
     */
    private static long mMaskMove = BitVector64.createMask(mMaskCreateSubEntities);
    /**
     * The change security class access bit mask.
     */
    private static long mMaskChangeSecurityClass = BitVector64.createMask(mMaskMove);
    /**
     * The change status access bit mask.
     */
    private static long mMaskChangeStatus = BitVector64.createMask(mMaskChangeSecurityClass);
    /**
     * The change retention access bit mask.
     */
    private static long mMaskChangeRetention = BitVector64.createMask(mMaskChangeStatus);
    /**
     * The create references access bit mask.
     */
    private static long mMaskCreateReferences = BitVector64.createMask(mMaskChangeRetention);

    /**
     * The subject of the entity rights.
     */
    private IDirectoryEntity mSubject = null;
    /**
     * The entity rights.
     */
    private long mRights = 0;

    /**
     * Create filter on entity Acl entries.
     * 
     * @param subject
     *            The ACL subject (e.g. user, group or role).
     * @param filter
     *            The entity rights used to filter entities based on their ACLs.
     * @throws NullPointerException
     *             subject is a null reference.
     */
    public ACLFilterItem(@NotNull IDirectoryEntity subject, @NotNull Set<EntityRightsFilter> filter) {
        // Only subject is checked. A null filter set fails with NullPointerException at the first
        // contains call below.
        if (null == subject) {
            throw new NullPointerException("subject is a null reference.");
        }
        mSubject = subject;

        // The vector starts at zero and each right's mask is applied with whether the set holds
        // that right, so rights absent from the set leave their bits clear. A Set cannot hold a
        // right twice, so no bit is applied twice.
        BitVector64 bits = new BitVector64(0);
        bits.setBit(mMaskRead, filter.contains(EntityRightsFilter.READ_ACCESS));
        bits.setBit(mMaskWrite, filter.contains(EntityRightsFilter.WRITE_ACCESS));
        bits.setBit(mMaskDelete, filter.contains(EntityRightsFilter.DELETE_ACCESS));
        bits.setBit(mMaskChangeRights, filter.contains(EntityRightsFilter.CHANGE_RIGHTS));
        bits.setBit(mMaskCreateSubEntities, filter.contains(EntityRightsFilter.CREATE_SUB_ENTITIES));
        bits.setBit(mMaskMove, filter.contains(EntityRightsFilter.MOVE_ACCESS));
        bits.setBit(mMaskChangeSecurityClass, filter.contains(EntityRightsFilter.CHANGE_SECURITY_CLASS));
        bits.setBit(mMaskChangeStatus, filter.contains(EntityRightsFilter.CHANGE_STATUS));
        bits.setBit(mMaskChangeRetention, filter.contains(EntityRightsFilter.CHANGE_RETENTION));
        bits.setBit(mMaskCreateReferences, filter.contains(EntityRightsFilter.CREATE_REFERENCES));
        // The raw bits become the rights number that toString writes into the filter string.
        mRights = bits.getData();
    }

    /**
     * This text is the item's filter expression and is what EntityFilter.toString appends after
     * the type set.
     */
    @Override
    public String toString() {
        // mSubject is never null here because the constructor rejects a null subject. mRights is
        // the long built from the filter set, so an item built from an empty set still renders,
        // with rights 0.
        return MessageFormat.format(FILTER_ITEM_FORMAT, mSubject.getSubject(), mRights);
    }

}
