/*
 * Gives read access to an entity reference's identity, metadata and rights. It leads to changes
 * through edit, which returns a non-null IEntityReference, and to removal through delete. getId
 * and getEffectiveRights declare no checked exception, while the metadata getters may throw
 * StorageConnectorException. getDescription is unannotated and getModifiedBy may give null. The
 * title, dates, creator, rights and reference id list are declared non-null.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

public interface IReadOnlyEntityReference
{
    public String getId();

    @NotNull
    public String getTitle()
            throws StorageConnectorException;

    public String getDescription()
            throws StorageConnectorException;

    @NotNull
    public Calendar created()
            throws StorageConnectorException;

    @NotNull
    public IDirectoryEntity getCreator()
            throws StorageConnectorException;

    @NotNull
    public Calendar modified()
            throws StorageConnectorException;

    @Nullable
    public IDirectoryEntity getModifiedBy()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyEntityRights getEffectiveRights();

    @NotNull
    public IReadOnlyList<String> getReferenceIds()
            throws StorageConnectorException;

    /**
     * edit and delete also declare LoginException and IOException, so callers must handle login
     * and I/O failures besides storage errors.
     */
    @NotNull
    public IEntityReference edit()
            throws LoginException, StorageConnectorException, IOException;

    public void delete()
            throws LoginException, StorageConnectorException, IOException;
}
