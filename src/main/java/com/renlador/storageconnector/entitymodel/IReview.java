/*
 * Represents an opened review, which IReviewStub.open returns for an AccessMode and which links
 * back to its stub through getStub. It reads and writes review metadata such as title,
 * description, status, action, members, comments, owner and keywords. It also exposes rights, the
 * audit log, the archival package, evidence records, reports, and the scheduled and reviewed
 * items. Setters declare StorageConnectorException and save persists the changes. The review
 * extends IAutoCloseable, so callers close it when done, either directly or through save(true).
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.login.LoginException;

public interface IReview extends IAutoCloseable
{
    /**
     * Returns the non-null stub that belongs to this review; IReviewStub.open goes the other way,
     * from stub to IReview.
     */
    @NotNull
    public IReviewStub getStub();

    /**
     * Unlike IReviewStub.getId and the stub's classification code getters, these getters declare
     * StorageConnectorException.
     */
    public String getId()
            throws StorageConnectorException;

    public String getClassificationCode()
            throws StorageConnectorException;

    public String getPublicClassificationCode()
            throws StorageConnectorException;

    public String getTitle()
            throws StorageConnectorException;

    /**
     * title must not be null, while the description, status and action setters accept null.
     */
    public void setTitle(@NotNull String title)
            throws StorageConnectorException;

    public String getDescription()
            throws StorageConnectorException;

    public void setDescription(@Nullable String description)
            throws StorageConnectorException;

    public String getStatus()
            throws StorageConnectorException;

    public void setStatus(@Nullable String status)
            throws StorageConnectorException;

    public AccessMode getMode()
            throws StorageConnectorException;

    /**
     * The state is declared non-null, while the status, message and action getters carry no
     * annotation.
     */
    @NotNull
    public String getState()
            throws StorageConnectorException;

    public String getMessage()
            throws StorageConnectorException;

    public String getAction()
            throws StorageConnectorException;

    public void setAction(@Nullable String action)
            throws StorageConnectorException;

    public String getQueryExpression()
            throws StorageConnectorException;

    /**
     * Nullable, so callers must check the returned IEntityStub before using it.
     */
    @Nullable
    public IEntityStub getScope()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<String> getMembers()
            throws StorageConnectorException;

    /**
     * Members and keywords are passed in as a java.util.List but read back as an IReadOnlyList;
     * null is allowed by the annotation.
     */
    public void setMembers(@Nullable List<String> members)
            throws StorageConnectorException;

    /**
     * Reading and writing comments declare LoginException and IOException beside
     * StorageConnectorException, unlike the other text accessors here.
     */
    public String getComments()
            throws LoginException, StorageConnectorException, IOException;

    public void setComments(@Nullable String comments)
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public Calendar created()
            throws StorageConnectorException;

    @NotNull
    public Calendar accessed()
            throws StorageConnectorException;

    @NotNull
    public Calendar modified()
            throws StorageConnectorException;

    @Nullable
    public IDirectoryEntity getModifiedBy()
            throws StorageConnectorException;

    /**
     * opened and closed return nullable calendars, while isClosed returns a plain boolean and
     * declares no exception.
     */
    @Nullable
    public Calendar opened()
            throws StorageConnectorException;

    @Nullable
    public Calendar closed()
            throws StorageConnectorException;

    public boolean isClosed();

    @NotNull
    public IACL getACL()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyEntityRights getEffectiveRights()
            throws StorageConnectorException;

    @NotNull
    public IArchive getArchive();

    @NotNull
    public IDirectoryEntity getCreator()
            throws StorageConnectorException;

    @Nullable
    public IDirectoryEntity getOwner()
            throws StorageConnectorException;

    public void setOwner(@Nullable IDirectoryEntity owner)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<String> getSaveLog()
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public ITemplate getTemplate()
            throws StorageConnectorException;

    @NotNull
    public AuditLog getAuditLog()
            throws StorageConnectorException;

    /**
     * The archival package stream is nullable; hasAIP gives a separate yes-or-no answer.
     */
    @Nullable
    public InputStream getArchivalInformationalPackage()
            throws StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyList<InputStream> getEvidenceRecords()
            throws StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyList<String> getKeywords()
            throws StorageConnectorException;

    public void setKeywords(@Nullable List<String> keywords)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<ITemplate> getSubEntityTemplates()
            throws StorageConnectorException;

    /**
     * getScheduledItems returns IReadOnlyContent while getReviewedItems returns IContent, so the
     * two item sets have different types.
     */
    @NotNull
    public IReadOnlyContent getScheduledItems()
            throws StorageConnectorException;

    @NotNull
    public IContent getReviewedItems()
            throws StorageConnectorException;

    /**
     * Retention policies come as snapshots; IRetentionPolicySnapshot.getOriginal reaches the
     * IRetentionPolicy behind each one.
     */
    @NotNull
    public IReadOnlyList<IRetentionPolicySnapshot> getRetentionPolicies()
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyList<IEntityStub> getDocuments()
            throws LoginException, StorageConnectorException, IOException;

    /**
     * System properties are keyed by the SystemProperty enum. getSystemProperty is non-null for
     * one key, and areValuesInherited and getPickListValues take the same key.
     */
    @NotNull
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
            throws StorageConnectorException;

    public boolean areValuesInherited(SystemProperty systemProperty)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
            throws StorageConnectorException;

    /**
     * Takes one of the six ReportType values and may return null, so callers must check the stream
     * before reading it.
     */
    @Nullable
    public InputStream getReport(ReportType reportType)
            throws StorageConnectorException;

    /**
     * templateId must not be null; the call returns a non-null IDocument and may fail with
     * LoginException or IOException.
     */
    @NotNull
    public IDocument createDocument(@NotNull String templateId)
            throws LoginException, StorageConnectorException, IOException;

    /**
     * save and close declare no LoginException, unlike IRetention.save and createDocument.
     */
    public void save()
            throws StorageConnectorException, IOException;

    public void save(boolean closeAfterSave)
            throws StorageConnectorException, IOException;

    public void close()
            throws StorageConnectorException, IOException;

    public boolean hasAIP()
            throws StorageConnectorException;
}
