/*
 * Reports the permissions one holder has on an entity as boolean flags, plus an owner ACL entry
 * and a validity window from validFrom to validTo. All three of these are nullable, so a missing
 * owner or an open bound must be handled.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.Nullable;

import java.util.Calendar;

public interface IReadOnlyEntityRights
{
    @Nullable
    public IEntityACLEntry getOwner();

    public boolean readAccess();

    public boolean writeAccess();

    public boolean moveAccess();

    public boolean deleteAccess();

    public boolean changeRights();

    public boolean createSubEntities();

    public boolean changeSecurityClass();

    public boolean changeStatus();

    public boolean changeRetention();

    public boolean createReferences();

    public boolean isPropagated();

    @Nullable
    public Calendar validFrom();

    @Nullable
    public Calendar validTo();
}
