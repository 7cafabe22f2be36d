package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityCheckInFlags;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Implements an archive.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory
{
    /**
     * Defines the logger.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    /**
     * Stores the domain name of the server that hosts the archive.
     */
    private final String mHost;

    @NotNull
    @Override
    public String checkInDraft(@NotNull String id, Short position, String comment) throws LoginException,
                                                                                StorageConnectorException,
                                                                                IOException
    {
        String result = null;
        mLog.entering(this.getClass().getName(), "checkInDraft", new Object[]
            {
                id, position, comment,
            });

        try {
            // Check order matters: a null id throws NullPointerException even on a closed archive,
            // while an empty id is reported only after the closed check.
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            // Draft check-in and discard need at least service version 690; reads and status
            // changes need only 590.
            this.checkVersion(690);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "checkInDraft", "INF_ARCHIVE_ENTITYCHECKINBEGIN", new Object[]
                {
                    id, (null != position ? Short.toString(position.shortValue()) : "null"), mHost,
                });
            // The session is taken only after every argument and version check has passed, so a
            // rejected call never holds a pooled session.
            final IACSession sess = this.getSessionPool().getSession();

            try {
                // Attached inside the try whose finally releases the session, so a failure here
                // still returns the session to the pool.
                this.setAuditLogToSession(sess);

                try {
                    // The set stays empty when a position is given, and 0 is sent in place of a
                    // missing position. So a null position differs from an explicit position 0
                    // only by the REPLACE flag.
                    final Set<EntityCheckInFlags> flags = new HashSet<EntityCheckInFlags>();
                    /* If no position is used then we request full replacement. */
                    if(null == position) {
                        flags.add(EntityCheckInFlags.REPLACE);
                    }
                    /* We check in the draft. */
                    result = sess.entityCheckIn(com.renlador.imisarc.client.
                                                EntityIdKind.INTERNAL, id, flags,
                                                (null != position ?
                                                 position.shortValue() :
                                                 (short) 0), comment);
                }
                catch(final IAClientException iace) {
                    // A null position is written as the text "null" in the message arguments, as
                    // in the log entries.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKIN",
                                                        iace,
                                                        new Object[]
                                                        {
                                                            id,
                                                            (null != position ? Short.toString(position.shortValue()) : "null"),
                                                            mHost,
                                                        });
                }
                finally {
                    // Cleared in finally so entries set for this call never carry over to the next
                    // operation, whether the check-in succeeded or failed.
                    this.getAuditLog().clear();
                }
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "checkInDraft", "INF_ARCHIVE_ENTITYCHECKINEND", new Object[]
                {
                    id, (null != position ? Short.toString(position.shortValue()) : "null"), mHost,
                });
        }
        catch(final StorageConnectorException sce) {
            // Every failure is logged once at SEVERE and rethrown unchanged. The
            // NullPointerException from the argument check goes through the RuntimeException
            // branch. The exiting entry in finally records a null result whenever the method
            // throws.
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "checkInDraft", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "checkInDraft", result);
        }

        return result;
    }

    @Override
    public void discardDraft(@NotNull String id) throws LoginException,
                                                        StorageConnectorException,
                                                        IOException
    {
        mLog.entering(this.getClass().getName(), "discardDraft", id);

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            this.checkVersion(690);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "discardDraft", "INF_ARCHIVE_ENTITYDISCARDBEGIN", new Object[]
                {
                    id, mHost,
                });
            final IACSession sess = this.getSessionPool().getSession();

            try {
                this.setAuditLogToSession(sess);

                // Discarding is a check-in with only the DISCARD flag, position 0 and no comment.
                // The error below reports "0" as the position to match.
                try {
                    /* We check in the draft to discard it. */
                    sess.entityCheckIn(com.renlador.imisarc.client.EntityIdKind.INTERNAL,
                        id, EnumSet.of(EntityCheckInFlags.DISCARD), (short) 0, null);
                }
                catch(final IAClientException iace) {
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKIN",
                                                        iace, new Object[]
                                                        {
                                                            id, "0", mHost,
                                                        });
                }
                finally {
                    // Cleared whether the discard succeeded or failed, for the same reason as in
                    // checkInDraft.
                    this.getAuditLog().clear();
                }
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "discardDraft", "INF_ARCHIVE_ENTITYDISCARDEND", new Object[]
                {
                    id, mHost,
                });
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "discardDraft", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "discardDraft");
        }
    }

    @NotNull
    @Override
    public IEntityStub getEntityInfo(EntityIdKind idKind,
                                     @NotNull String id) throws LoginException,
                                                                StorageConnectorException,
                                                                IOException
    {
        IEntityStub result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, id,
            });

        final Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
        scope.add(EntityQueryScope.DRAFT);
        scope.add(EntityQueryScope.PARENT_INFO);
        scope.add(EntityQueryScope.PROPERTIES);
        scope.add(EntityQueryScope.REFERENCES);
        scope.add(EntityQueryScope.TEMPLATES);

        try {
            // This overload adds no logError of its own; the three-argument overload logs
            // failures, and the exiting entry records null when it throws.
            result = this.getEntityInfo(idKind, id, scope);
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo", result);
        }

        return result;
    }

    @NotNull
    @Override
    public IEntityStub getEntityInfo(EntityIdKind idKind,
                                     @NotNull String id,
                                     @NotNull Set<EntityQueryScope> scope) throws LoginException,
                                                                                  StorageConnectorException,
                                                                                  IOException
    {
        IEntityStub result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, id, scope,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            // The returned version is kept because the draft filter below depends on it.
            final long serviceVersion = this.checkVersion(590);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITYINFOBEGIN", mHost);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /*
             * We load the information of the entity with the defined entity
             * query scope.
             */
            try {
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 Collections.singletonList(id),
                                                 null, EntityStub.
                                                 toBackEndEntityQueryScope(scope));
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                // Released right after the query, before filtering and wrapping, so the session is
                // not held while stubs are converted. No audit log is attached because this only
                // reads.
                this.getSessionPool().releaseSession(sess);
            }

            // When no returned stub matches the requested kind and id, this is null and the call
            // ends in ERR_ARCHIVE_GETENTITYINFO below.
            com.renlador.imisarc.client.EntityStub entityStub = this.findEntityStub(entityStubs,
                                                                                idKind, id);

            if(null != entityStub) {
                final String templateId = entityStub.getTemplateId();

                /* We do not give back information on draft entities. */
                if((690 <= serviceVersion) && (entityStub.isDraft())) {
                    // Drafts are dropped only from service version 690 on; against an older
                    // back-end a draft stub is returned like any other.
                    entityStub = null;
                }

                /*
                 * We give back no entities of the following types:
                 * - sys:EntityContainer
                 * - sys:DeletionStub
                 * - sys:ret:Review
                 */
                if((templateId.equals("sys:EntityContainer")) ||
                   (templateId.equals("sys:DeletionStub")) ||
                   (templateId.equals("sys:ret:Review"))) {
                    entityStub = null;
                }
            }

            if(null == entityStub) {
                // A hidden template type gives the same ERR_ARCHIVE_GETENTITYINFO as an id the
                // back-end did not find, so callers cannot tell the two apart.
                throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                    id);
            }
            else {
                result = new EntityStub(this, entityStub);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITYINFOEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "getEntityInfo", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                "getEntityInfo", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo", result);
        }

        return result;
    }

    @NotNull
    @Override
    public Map<String, IEntityStub> getEntityInfo(EntityIdKind idKind,
                                                  @NotNull Collection<String> ids) throws LoginException,
                                                                                          StorageConnectorException,
                                                                                          IOException
    {
        Map<String, IEntityStub> result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, ids,
            });

        // Same default scope as the single-id overload, listed in another order; order has no
        // effect in a set.
        final Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
        scope.add(EntityQueryScope.TEMPLATES);
        scope.add(EntityQueryScope.PROPERTIES);
        scope.add(EntityQueryScope.PARENT_INFO);
        scope.add(EntityQueryScope.DRAFT);
        scope.add(EntityQueryScope.REFERENCES);

        try {
            result = this.getEntityInfo(idKind, ids, scope);
        }
        finally {
            // Only the map size is logged, so a large result is not written to the trace.
            mLog.exiting(this.getClass().getName(), "getEntityInfo",
                         (null == result ?
                          "null" :
                          String.format("Size:%s", result.size())));
        }

        return result;
    }

    @NotNull
    @Override
    public Map<String, IEntityStub> getEntityInfo(EntityIdKind idKind,
                                                  @NotNull Collection<String> ids,
                                                  @NotNull Set<EntityQueryScope> scope) throws LoginException,
                                                                                               StorageConnectorException,
                                                                                               IOException
    {
        Map<String, IEntityStub> result = null;
        mLog.entering(this.getClass().getName(), "getEntityInfo", new Object[]
            {
                idKind, ids, scope,
            });

        try {
            if(null == ids) {
                throw new NullPointerException("ids is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            // An empty collection is rejected before the version check and before any session is
            // taken.
            if(0 == ids.size()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYIDS");
            }
            /* We check the version of the service used by the back-end. */
            final long serviceVersion = this.checkVersion(590);
            int idLen = 0;
            for(final String id : ids) {
                if(null == id) {
                    throw new NullPointerException("ids contains a null reference.");
                }
                if(0 == id.length()) {
                    throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
                }
                if(EntityIdKind.INTERNAL == idKind) {
                    // For INTERNAL ids the first id's length becomes the reference. 0 can mean
                    // "not yet set" only because empty ids are rejected just above. For example
                    // "A1B2" then "A1B" fails with ERR_ARCHIVE_VARIOUSIDS, while other id kinds
                    // may mix lengths freely.
                    if(0 == idLen) {
                        idLen = id.length();
                    }
                    if(idLen != id.length()) {
                        throw new StorageConnectorException("ERR_ARCHIVE_VARIOUSIDS");
                    }
                }
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITIESINFOBEGIN", mHost);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /*
             * We load the information of the entities with the defined entity
             * query scope.
             */
            try {
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 ids, null, EntityStub.
                                                 toBackEndEntityQueryScope(scope));
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                // Released before the stubs are checked, so a draft or hidden stub that fails the
                // batch never holds the session.
                this.getSessionPool().releaseSession(sess);
            }

            result = new TreeMap<String, IEntityStub>();
            for(final com.renlador.imisarc.client.EntityStub entityStub : entityStubs) {
                /* If we find any draft then we throw an exception. */
                if((690 <= serviceVersion) && (entityStub.isDraft())) {
                    // Unlike the single-id lookup, which treats a draft or hidden entity as not
                    // found, one such stub here fails the whole batch. The draft test applies only
                    // when the back-end reports service version 690 or later. Ids the back-end
                    // does not return at all are simply absent from the map, with no error.
                    throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                        entityStub.getId());
                }
                else {
                    final String templateId = entityStub.getTemplateId();

                    /*
                     * We give back no entities of the following types:
                     * - sys:EntityContainer
                     * - sys:DeletionStub
                     * - sys:ret:Review
                     *
                     * If we find any then we throw an exception.
                     */
                    if((templateId.equals("sys:EntityContainer")) ||
                       (templateId.equals("sys:DeletionStub")) ||
                       (templateId.equals("sys:ret:Review"))) {
                        throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                            entityStub.getId());
                    }
                    else {
                        // Entries are keyed by the id the back-end returns, not by the caller's
                        // strings. A stub returned twice overwrites the earlier entry, and the
                        // TreeMap keeps keys in sorted order.
                        result.put(entityStub.getId(),
                                   new EntityStub(this, entityStub));
                    }
                }
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "getEntityInfo", "INF_ARCHIVE_GETENTITIESINFOEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEntityInfo", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEntityInfo",
                         (null == result ?
                          "null" :
                          String.format("Size:%s", result.size())));
        }

        return result;
    }

    @NotNull
    @Override
    public IReadOnlyEntityRights getEffectiveRights(EntityIdKind idKind,
                                                    @NotNull String id,
                                                    @Nullable IDirectoryEntity subject) throws LoginException,
                                                                                               StorageConnectorException,
                                                                                               IOException
    {
        IReadOnlyEntityRights result = null;
        mLog.entering(this.getClass().getName(), "getEffectiveRights", new Object[]
            {
                idKind, id, subject,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            this.checkVersion(590);

            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            final IACSession sess = this.getSessionPool().getSession();

            /* We do the query to get the effective rights. */
            try {
                // The empty scope set requests no extra sections. When no subject is given, null
                // is passed and the back-end picks the subject.
                entityStubs = sess.entityGetInfo(Entity.toBackEndEntityIdKind(idKind),
                                                 Collections.singletonList(id),
                                                 (null == subject ?
                                                  null :
                                                  subject.getSubject()),
                                                 new HashSet<>());
            }
            catch(final IAClientException iace) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO",
                                                    iace, mHost);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            /* We find the wanted information on the effective rights. */
            final com.renlador.imisarc.client.EntityStub entityStub = this.findEntityStub(entityStubs,
                idKind, id);

            // Unlike getEntityInfo, drafts and the hidden template types are not filtered here,
            // and only the 590 version check applies.
            if(null == entityStub) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO",
                                                    id);
            }
            else {
                // Only the effective rights are carried over; the other two EntityRights arguments
                // are null.
                result = new EntityRights(null, entityStub.getEffectiveRights(), null);
            }
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "getEffectiveRights", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "getEffectiveRights", result);
        }

        return result;
    }

    @Override
    public void setEntityStatus(EntityIdKind idKind,
                                @NotNull String id,
                                String status) throws LoginException,
                                                      StorageConnectorException,
                                                      IOException
    {
        mLog.entering(this.getClass().getName(), "setEntityStatus", new Object[]
            {
                idKind, id, status,
            });

        try {
            if(null == id) {
                throw new NullPointerException("id is a null reference.");
            }
            if(this.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            if(0 == id.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }
            /* We check the version of the service used by the back-end. */
            this.checkVersion(590);

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "setEntityStatus", "INF_ARCHIVE_SETENTITYSTATUSBEGIN", mHost);
            /* We load the information about a entity with default subject. */
            final IEntityStub entityStub = this.getEntityInfo(idKind, id);
            /* We retrieve the status pick list. */
            Long statusValue = null;
            // Going through getEntityInfo means drafts and the hidden template types cannot have
            // their status set, and it turns the caller's id of any kind into the internal id used
            // below. The cast requires the template to implement IInternalTemplate; any other
            // template fails with ClassCastException.
            final IPickListValue pickListValue = ((IInternalTemplate) entityStub.
                getTemplate()).
                getPickListValue("sys:Status", status);
            // A null status, or one not in the "sys:Status" pick list, leaves statusValue null,
            // and 0 is then sent as the status. The pick list value must be a Long; intValue keeps
            // only its low 32 bits.
            if(null != pickListValue) {
                statusValue = (Long) pickListValue.getValue();
            }

            // A second session is taken here; the one used by getEntityInfo has already been
            // released.
            final IACSession sess = this.getSessionPool().getSession();
            try {
                this.setAuditLogToSession(sess);

                /* We finally set the status of the entity. */
                try {
                    /* We set the status of this entity. */
                    sess.entitySetStatus(com.renlador.imisarc.client.EntityIdKind.
                                         INTERNAL,
                                         entityStub.getId(), (null == statusValue ?
                                                              0 :
                                                              statusValue.
                                                              intValue()));
                }
                catch(final IAClientException iace) {
                    // The message argument is the status, not the entity id.
                    throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSTATUS",
                                                        iace, status);
                }
                finally {
                    // Cleared even when the status call fails. In that case the exception skips
                    // the report below, so a report is saved only after a successful status
                    // change, on the same session before it goes back to the pool.
                    this.getAuditLog().clear();
                }

                /* We save the corresponding report for the audit trail. */
                this.saveReport(sess,
                                com.renlador.storageconnector.entitymodel.
                                ReportType.ENTITY_STATUS);
            }
            finally {
                this.getSessionPool().releaseSession(sess);
            }

            mLog.logEntry(Level.INFO, this.getClass().getName(),
                "setEntityStatus", "INF_ARCHIVE_SETENTITYSTATUSEND", mHost);
        }
        catch(final StorageConnectorException sce) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", sce);
            throw sce;
        }
        catch(final LoginException le) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", le);
            throw le;
        }
        catch(final IOException ioe) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", ioe);
            throw ioe;
        }
        catch(final RuntimeException re) {
            mLog.logError(Level.SEVERE, this.getClass().getName(),
                          "setEntityStatus", re);
            throw re;
        }
        finally {
            mLog.exiting(this.getClass().getName(), "setEntityStatus");
        }
    }
}
