/*
 * Reads how a retention policy applies: whether it is effective, its ALLOW or DENY scope, and the
 * non-null set of CLASSES, FOLDERS or DOCUMENTS filters.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Set;

public interface IReadOnlyRetentionPolicyContext
{
    public boolean isEffective();

    public RetentionPolicyScope getScope()
            throws StorageConnectorException;

    @NotNull
    public Set<RetentionPolicyFilter> getFilter()
            throws StorageConnectorException;
}
