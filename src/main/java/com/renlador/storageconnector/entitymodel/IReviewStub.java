/*
 * Gives a review's summary without opening it: ids, classification codes, title, state, dates,
 * rights, owner, template, keywords, system properties and reports. Several getters, such as
 * getId, created, getTemplate and getReport, declare no checked exception, unlike their IReview
 * counterparts. open takes an AccessMode and returns a non-null IReview, and it may throw
 * LoginException or IOException. That review's getStub leads back to a stub.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

public interface IReviewStub
{
    public String getId();

    public String getClassificationCode();

    public String getPublicClassificationCode();

    public String getTitle()
            throws StorageConnectorException;

    public String getDescription()
            throws StorageConnectorException;

    public String getStatus()
            throws StorageConnectorException;

    @NotNull
    public String getState()
            throws StorageConnectorException;

    public String getMessage()
            throws StorageConnectorException;

    @NotNull
    public Calendar created();

    @NotNull
    public Calendar modified();

    /**
     * Nullable and declares no exception here, unlike getCreator, which is non-null but may throw
     * StorageConnectorException.
     */
    @Nullable
    public IDirectoryEntity getModifiedBy();

    @NotNull
    public Calendar accessed();

    @Nullable
    public Calendar opened()
            throws StorageConnectorException;

    @Nullable
    public Calendar closed()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyEntityRights getEffectiveRights();

    @NotNull
    public IArchive getArchive();

    @NotNull
    public IDirectoryEntity getCreator()
            throws StorageConnectorException;

    @Nullable
    public IDirectoryEntity getOwner()
            throws StorageConnectorException;

    @NotNull
    public ITemplate getTemplate();

    @NotNull
    public IReadOnlyList<String> getKeywords()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<ITemplate> getSubEntityTemplates();

    /**
     * setStatus is the only setter on the stub. It declares LoginException and IOException, unlike
     * IReview.setStatus, which declares only StorageConnectorException.
     */
    public void setStatus(@Nullable String status)
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties();

    @NotNull
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
            throws StorageConnectorException;

    public boolean areValuesInherited(SystemProperty systemProperty)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
            throws StorageConnectorException;

    /**
     * Nullable report stream for a ReportType; unlike IReview.getReport, it declares no checked
     * exception.
     */
    @Nullable
    public InputStream getReport(ReportType reportType);

    @NotNull
    public IReview open(AccessMode mode)
            throws LoginException, StorageConnectorException, IOException;

    public boolean hasAIP();
}
