/*
 * Gives the create, read, write and delete permissions held on a property, whether they propagate,
 * a nullable owner ACL entry and a nullable validity window.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.Nullable;

import java.util.Calendar;

public interface IReadOnlyPropertyRights
{
    @Nullable
    public IPropertyACLEntry getOwner();

    public boolean createAccess();

    public boolean readAccess();

    public boolean writeAccess();

    public boolean deleteAccess();

    public boolean isPropagated();

    @Nullable
    public Calendar validFrom();

    @Nullable
    public Calendar validTo();
}
