/*
 * Holds an entity's retention settings, opened in an AccessMode, as maps of policy entries and
 * disposition hold entries keyed by string. New entries are added through addPolicyEntry or
 * addDispositionHoldEntry, each returning the non-null entry it creates. Changes are persisted by
 * save. It extends IAutoCloseable and declares close, while save(boolean) takes a closeAfterSave
 * flag.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.util.Set;

import javax.security.auth.login.LoginException;

public interface IRetention extends IAutoCloseable
{
    public AccessMode getMode()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyMap<String, IRetentionPolicyEntry> getPolicyEntries()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyMap<String, IDispositionHoldEntry> getDispositionHoldEntries()
            throws StorageConnectorException;

    @NotNull
    public IRetentionPolicyEntry addPolicyEntry(@NotNull IRetentionPolicy policy)
            throws StorageConnectorException;

    /**
     * Besides the policy, this form takes an unannotated RetentionPolicyScope and a non-null set
     * of RetentionPolicyFilter values, the same types that IRetentionPolicyContext reads and
     * writes.
     */
    @NotNull
    public IRetentionPolicyEntry addPolicyEntry(@NotNull IRetentionPolicy policy, RetentionPolicyScope scope, @NotNull Set<RetentionPolicyFilter> filter)
            throws StorageConnectorException;

    @NotNull
    public IDispositionHoldEntry addDispositionHoldEntry(@NotNull IDispositionHold hold)
            throws StorageConnectorException;

    /**
     * Unlike IReview.save, both save forms here also declare LoginException.
     */
    public void save()
            throws LoginException, StorageConnectorException, IOException;

    public void save(boolean closeAfterSave)
            throws LoginException, StorageConnectorException, IOException;

    public void close()
            throws StorageConnectorException, IOException;
}
