package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.imisarc.client.ReportType;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.LogType;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.util.IReadOnlyList;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Provides access to the entities of an IMIS Storage Location.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {
    /**
     * One logger instance is shared by every archive.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * In these methods mHost is used only as an argument of log entries and error messages.
     */
    private final String mHost;

    @Override
    public void setEntitySecurityClass(EntityIdKind idKind, @NotNull String id, String code) throws LoginException, StorageConnectorException, IOException {
        mLog.entering(getClass().getName(), "setEntitySecurityClass", new Object[]{idKind, id, code});

        // The null check comes first so that id.length() below cannot fail. Here the closed check
        // precedes the empty-id check, while getDeletedEntity tests the id before the archive
        // state, so the two can report different errors for the same input.
        try {
            //throw exception if the id is a null reference
            if (null == id)
                throw new NullPointerException("id is a null reference.");

            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //throw exception if the entity identifier is an empty string
            if (0 == id.length()) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");

            //check the server version
            checkVersion(590L);

            mLog.logEntry(Level.INFO, getClass().getName(), "setEntitySecurityClass", "INF_ARCHIVE_SETENTITYSECURITYCLASSBEGIN", mHost);

            //get entity info
            IEntityStub entity = getEntityInfo(idKind, id);

            //get the target security class; an unknown code clears it
            Long securityClassId = null;
            // The cast assumes the entity's template is an IInternalTemplate. The code is looked
            // up in the "sys:SecurityClass" pick list. A null or unmatched code yields no value,
            // and the backend then receives 0.
            IPickListValue securityClass = ((IInternalTemplate) entity.getTemplate()).getPickListValue("sys:SecurityClass", code);
            if (null != securityClass)
                securityClassId = (Long) securityClass.getValue();

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                // The Audit Log is attached to the session just before the call. The finally below
                // clears it whether the call succeeds or fails, so its entries never carry over to
                // the next operation.
                setAuditLogToSession(session);

                try {
                    //call the associated API
                    session.entitySetSecurityClass(com.renlador.imisarc.client.EntityIdKind.INTERNAL, entity.getId(),
                            null == securityClassId ? 0 : securityClassId.intValue());
                } catch (IAClientException iace) {
                    // This exception skips saveReport, so a report is saved only after a
                    // successful call. The outer finally still returns the session to the pool.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSECURITYCLASS", iace, code);
                } finally {
                    //empty the Audit Log
                    getAuditLog().clear();
                }

                //save report
                saveReport(session, com.renlador.storageconnector.entitymodel.ReportType.ENTITY_SECURITY_CLASS);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "setEntitySecurityClass", "INF_ARCHIVE_SETENTITYSECURITYCLASSEND", mHost);
        } catch (StorageConnectorException sce) {
            // Every handler logs at SEVERE and rethrows the same object, so callers see the
            // original exception type. This includes the NullPointerException for a null id.
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "setEntitySecurityClass", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "setEntitySecurityClass");
        }
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getRootClasses(@Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        mLog.entering(getClass().getName(), "getRootClasses", new Object[]{sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(590L);

            mLog.logEntry(Level.INFO, getClass().getName(), "getRootClasses", "INF_ARCHIVE_GETROOTCLASSESBEGIN", mHost);

            // The collection is read in the try below and wrapped only after the session has gone
            // back to the pool. The wrapper receives this archive, not the session.
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            // A null parent id and kind, with only the CLASSES filter, is how the root classes are
            // requested.
            try {
                //call the associated API to get the root classes information
                internalEntityCollection = session.getSubEntities(null, null,
                        EnumSet.of(com.renlador.imisarc.client.EntityCollection.Filter.CLASSES), null,
                        BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETROOTCLASSES", iace, mHost);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new EntityCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getRootClasses", "INF_ARCHIVE_GETROOTCLASSESEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getRootClasses", re);
            throw re;
        } finally {
            // result stays null only when an exception was thrown, so the exit log then records
            // "null" instead of a size.
            mLog.exiting(getClass().getName(), "getRootClasses", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getSubEntities(EntityIdKind entityIdKind, @Nullable String id, @Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        // The entering log records the filter, sort keys and categorization names, but not the id
        // kind or id. Unlike the other methods, this one writes no begin or end INFO entry.
        mLog.entering(getClass().getName(), "getSubEntities", new Object[]{filter, sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(590L);

            // A null id kind defaults to INTERNAL before it is mapped to the backend kind.
            // getDeletedEntity does not apply this default.
            if (null == entityIdKind)
                entityIdKind = EntityIdKind.INTERNAL;

            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            // A null filter requests all entity types with no item restriction. When an item is
            // present, it is sent as its toString().
            try {
                //call the associated API to get the sub entities information
                internalEntityCollection = session.getSubEntities(Entity.toBackEndEntityIdKind(entityIdKind), id,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETSUBENTITIES", iace, new Object[]{id, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new EntityCollection(this, internalEntityCollection);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getSubEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getSubEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IDeletionStub getDeletedEntity(EntityIdKind entityIdKind, @NotNull String id) throws LoginException, StorageConnectorException, IOException {
        IDeletionStub result = null;
        mLog.entering(getClass().getName(), "getDeletedEntity", new Object[]{entityIdKind, id});

        // Both id checks run before the closed check, so a null or empty id is reported even when
        // the archive is closed.
        try {
            //throw exception if the id is a null reference
            if (null == id)
                throw new NullPointerException("ids is a null reference.");

            //throw exception if the entity identifier is an empty string
            if (0 == id.length()) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");

            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(590L);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntity", "INF_ARCHIVE_GETDELETEDENTITYBEGIN", mHost);

            IReadOnlyList<com.renlador.imisarc.client.EntityStub> internalEntityStubs = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entities information
                internalEntityStubs = session.entityGetInfo(Entity.toBackEndEntityIdKind(entityIdKind), Collections.singletonList(id));
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", iace, mHost);
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            com.renlador.imisarc.client.EntityStub entityStub = findEntityStub(internalEntityStubs, entityIdKind, id);

            // A missing stub raises the same error, carrying the id, as a stub with the wrong
            // template below.
            if (null == entityStub)
                throw new StorageConnectorException("ERR_ARCHIVE_GETDELETEDENTITY", id);

            // Only entities with the container or deletion stub template count as deleted
            // entities. Any other entity found under the id raises the same error as a missing
            // one.
            if (!entityStub.getTemplateId().equals("sys:EntityContainer") && !entityStub.getTemplateId().equals("sys:DeletionStub")) //NON-NLS
                throw new StorageConnectorException("ERR_ARCHIVE_GETDELETEDENTITY", id);

            result = new DeletionStub(this, entityStub);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntity", "INF_ARCHIVE_GETDELETEDENTITYEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntity", re);
            throw re;
        } finally {
            // The exit log records the stub itself rather than a size.
            mLog.exiting(getClass().getName(), "getDeletedEntity", result);
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IDeletionStub> getDeletedEntities(DeletionKind deletionKind, @Nullable Collection<EntitySortKey> sortKeys) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IDeletionStub> result = null;
        mLog.entering(getClass().getName(), "getDeletedEntities", new Object[]{deletionKind, sortKeys});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(590L);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntities", "INF_ARCHIVE_GETDELETEDENTITIESBEGIN", mHost);

            // Deleted and disposed entities are read as children of these classification code
            // paths, with every backend filter and no categorization properties.
            String codePath;
            // A null deletionKind makes this switch throw NullPointerException. An enum value
            // other than DELETED or DISPOSED raises IllegalArgumentException before any session is
            // taken.
            switch (deletionKind) {
                case DELETED:
                    codePath = "C=sys^C=Trash^C=Deleted";
                    break;
                case DISPOSED:
                    codePath = "C=sys^C=Trash^C=Disposed";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid deletion kind.");
            }
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entity children information
                internalEntityCollection = session.getSubEntities(com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE, codePath,
                        EnumSet.allOf(com.renlador.imisarc.client.EntityCollection.Filter.class), null, BaseCollection.toBackEndSortKeys(sortKeys), null);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", iace, new Object[]{codePath, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new DeletionCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDeletedEntities", "INF_ARCHIVE_GETDELETEDENTITIESEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDeletedEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getDeletedEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IDraftStub> getDrafts(@Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IDraftStub> result = null;
        mLog.entering(getClass().getName(), "getDrafts", new Object[]{sortKeys, categorizationPropertyNames});

        // getDrafts passes a higher value to checkVersion than every other method here.
        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(690L);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDrafts", "INF_ARCHIVE_GETDRAFTSBEGIN", mHost);

            // Drafts are read as children of this classification code path. This is the only
            // method here that passes categorization names with a code path.
            String codePath = "C=sys^C=Drafts";
            com.renlador.imisarc.client.EntityCollection internalEntityCollection = null;

            //get session
            IACSession session = getSessionPool().getSession();
            try {
                //call the associated API to get entity children information
                internalEntityCollection = session.getSubEntities(com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE, codePath,
                        EnumSet.allOf(com.renlador.imisarc.client.EntityCollection.Filter.class), null, BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
            } catch (IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", iace, new Object[]{codePath, mHost});
            } finally {
                //dispose the session
                getSessionPool().releaseSession(session);
            }

            //construct the result
            result = new DraftCollection(this, internalEntityCollection);

            mLog.logEntry(Level.INFO, getClass().getName(), "getDrafts", "INF_ARCHIVE_GETDRAFTSEND", mHost);
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getDrafts", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getDrafts", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }

    @Override
    @NotNull
    public IEntityCollection<IEntityStub> getLogEntities(LogType logType, @Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IEntityStub> result = null;
        mLog.entering(getClass().getName(), "getLogEntities", new Object[]{logType, sortKeys, categorizationPropertyNames});

        try {
            //throw exception if the IMIS Storage Location is closed
            if (isClosed())
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");

            //check the server version
            checkVersion(590L);

            String codePath;
            // A null logType makes this switch throw NullPointerException. The RuntimeException
            // handler logs it and rethrows it.
            switch (logType) {
                case IMPORT:
                    codePath = "C=sys^C=Logs^C=Import";
                    break;
                case EXPORT:
                    codePath = "C=sys^C=Logs^C=Export";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid log type.");
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getLogEntities", "INF_ARCHIVE_GETLOGSBEGIN", new Object[]{logType, mHost});

            // Delegating to getSubEntities repeats the closed and version checks. A failure there
            // is logged by both methods before it reaches the caller.
            result = getSubEntities(EntityIdKind.CLASSIFICATION_CODE, codePath, EntityFilter.ALL, sortKeys, categorizationPropertyNames);

            mLog.logEntry(Level.INFO, getClass().getName(), "getLogEntities", "INF_ARCHIVE_GETLOGSEND", new Object[]{logType, mHost});
        } catch (StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", sce);
            throw sce;
        } catch (LoginException le) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", le);
            throw le;
        } catch (IOException ioe) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getLogEntities", re);
            throw re;
        } finally {
            mLog.exiting(getClass().getName(), "getLogEntities", null == result ? "null" : String.format("Size:%s", result.size()));
        }

        //return the result
        return result;
    }
}
