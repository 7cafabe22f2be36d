/*
 * Describes a stored retention policy: id, name, description, creator, three timestamps, trigger,
 * action, reason, detailed description and a mandate given as IReadOnlyContent. created, modified
 * and accessed are non-null and declare no exception, while getName and the other text getters may
 * throw StorageConnectorException. getDetailedDescription also declares LoginException and
 * IOException. IRetentionPolicySnapshot has matching getters and reaches an IRetentionPolicy
 * through getOriginal.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

public interface IRetentionPolicy
{
    public String getId();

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

    @NotNull
    public Calendar modified();

    @NotNull
    public Calendar accessed();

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
}
