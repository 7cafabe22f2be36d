/*
 * Exposes a retention policy's fields under the same getter names as IRetentionPolicy, without
 * getId, modified and accessed, and adds getOriginal to reach an IRetentionPolicy. getOriginal
 * declares LoginException and IOException, so resolving it can fail on login or I/O.
 * IReview.getRetentionPolicies returns a list of these snapshots.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

public interface IRetentionPolicySnapshot
{
    @NotNull
    public String getName()
            throws StorageConnectorException;

    public String getDescription()
            throws StorageConnectorException;

    @NotNull
    public IDirectoryEntity getCreator()
            throws StorageConnectorException;

    @NotNull
    public Calendar created();

    public String getTrigger()
            throws StorageConnectorException;

    @NotNull
    public String getAction()
            throws StorageConnectorException;

    public String getReason()
            throws StorageConnectorException;

    public String getDetailedDescription()
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyContent getMandate()
            throws StorageConnectorException;

    @NotNull
    public IRetentionPolicy getOriginal()
            throws LoginException, StorageConnectorException, IOException;
}
