/*
 * Reports transfer data: a system id, a classification code, a nullable import time, and the audit
 * log and evidence as strings. It also gives four non-null lists: move reasons, agents, date-times
 * and classification codes. getAuditLog and getEvidence declare LoginException and IOException,
 * and the rest declare only StorageConnectorException.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

public interface ITransferDetails
{
    public String getAuditLog()
            throws LoginException, StorageConnectorException, IOException;;

    public String getSystemId()
            throws StorageConnectorException;

    public String getClassificationCode()
            throws StorageConnectorException;

    @Nullable
    public Calendar imported()
            throws StorageConnectorException;

    public String getEvidence()
            throws LoginException, StorageConnectorException, IOException;;

    @NotNull
    public IReadOnlyList<String> getMoveReasons()
            throws StorageConnectorException;

    /**
     * Move agents are plain strings here, not IDirectoryEntity objects as on the other interfaces.
     */
    @NotNull
    public IReadOnlyList<String> getMoveAgents()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<Calendar> getMoveDateTimes()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<String> getMoveClassificationCodes()
            throws StorageConnectorException;
}
