/*
 * Pairs a retention policy definition with its contexts. Inherited contexts come as a non-null
 * list of read-only contexts, while the explicit context is writable but nullable, so callers must
 * check it before calling setScope or setFilter.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;

public interface IRetentionPolicyEntry
{
    @NotNull
    public IRetentionPolicy getDefinition()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<IReadOnlyRetentionPolicyContext> getInheritedContext();

    @Nullable
    public IRetentionPolicyContext getExplicitContext();

    public void delete()
            throws StorageConnectorException;
}
