/*
 * Extends the read-only context with setters for the scope and the non-null filter set. getOwner
 * returns the IRetentionPolicyEntry that holds this context.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Set;

public interface IRetentionPolicyContext extends IReadOnlyRetentionPolicyContext
{
    public IRetentionPolicyEntry getOwner();

    public void setScope(RetentionPolicyScope scope)
            throws StorageConnectorException;

    public void setFilter(@NotNull Set<RetentionPolicyFilter> filter)
            throws StorageConnectorException;
}
