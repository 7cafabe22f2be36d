package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.util.IReadOnlyList;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Every public operation follows one pattern. It logs entry, rejects a closed archive, checks the
 * version, borrows a pooled session, releases it in finally, wraps the back-end result, and logs
 * and rethrows any failure.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    private final String mHost;
    /**
     * Selects which input createReview requires: REGULAR needs retention policies, AD_HOC needs a
     * query expression.
     */
    enum ReviewType {
        REGULAR,
        AD_HOC
    }
    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IEntityCollection<ISearchedEntityStub> search(@Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys, @NotNull Set<SearchOptions> options, String searchExpression, @Nullable Collection<String> categorizationPropertyNames, Long maxElements) throws LoginException, StorageConnectorException, IOException {
        // Stays null until the search succeeds, so the exit log records "null" for any failure and
        // the size otherwise.
        IEntityCollection<ISearchedEntityStub> result = null;
        mLog.entering(getClass().getName(), "search", new Object[] { filter, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements });
        try {
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            // Runs before a session is borrowed, so a failed check never takes a session from the
            // pool.
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHBEGIN", mHost);
            IACSession session = getSessionPool().getSession();
            com.renlador.imisarc.client.EntityCollection entityCollection;
            try {
                // This overload passes no id kind and no id. A null filter searches all entity
                // type filters, and the item is passed only when both filter and item are
                // non-null.
                entityCollection = session.search(
                        null,
                        null,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        BaseCollection.toBackEndOptions(options),
                        searchExpression,
                        categorizationPropertyNames,
                        maxElements);
            } catch (IAClientException e) {
                // The back-end exception is kept as the cause and the host is added for the
                // message.
                throw new StorageConnectorException("ERR_IASESSION_SEARCHARCHIVE", e, mHost);
            } finally {
                // Released in finally so the session returns to the pool whether the search
                // succeeds or throws.
                getSessionPool().releaseSession(session);
            }

            result = new SearchCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "search", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IEntityCollection<ISearchedEntityStub> search(final EntityIdKind idKind, @Nullable final String id, @Nullable final EntityFilter filter, @Nullable final Collection<EntitySortKey> sortKeys, @NotNull final Set<SearchOptions> options, final String searchExpression, @Nullable final Collection<String> categorizationPropertyNames, final Long maxElements) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<ISearchedEntityStub> result = null;
        mLog.entering(getClass().getName(), "search", new Object[] { filter, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements });
        try {
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHBEGIN", mHost);
            // A null id kind falls back to INTERNAL before conversion to the back-end kind.
            final EntityIdKind entityIdKind = null == idKind ? EntityIdKind.INTERNAL : idKind;
            IACSession session = getSessionPool().getSession();
            com.renlador.imisarc.client.EntityCollection entityCollection;
            try {
                entityCollection = session.search(
                        Entity.toBackEndEntityIdKind(entityIdKind),
                        id,
                        BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
                        null != filter && null != filter.getItem() ? filter.getItem().toString() : null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        BaseCollection.toBackEndOptions(options),
                        searchExpression,
                        categorizationPropertyNames,
                        maxElements);
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_SEARCHARCHIVE", e, mHost);
            } finally {
                // Released in finally, as in the overload above.
                getSessionPool().releaseSession(session);
            }

            result = new SearchCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "search", "INF_ARCHIVE_SEARCHEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "search", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "search", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }
    /**
     * Shared by both public createReview overloads. It creates the review folder on the back end,
     * then fills it according to type.
     */
    @NotNull
    Review createReview(ReviewType type, @Nullable IEntityStub scope, @Nullable Collection<IRetentionPolicy> policies, @Nullable String queryExpression) throws LoginException, StorageConnectorException, IOException {
        Review result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { type, scope, policies, queryExpression });
        try {
            // The null checks run before the closed check, so a missing required argument raises
            // NullPointerException even on a closed archive. The empty checks run after it, so a
            // closed archive reports that first.
            if (ReviewType.REGULAR == type && null == policies) throw new NullPointerException("policies is a null reference.");
            if (ReviewType.AD_HOC == type && null == queryExpression) throw new NullPointerException("queryExpression is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            // For REGULAR, policies is already known to be non-null here, so size() cannot throw.
            // An empty collection is rejected rather than creating a review with no policies.
            if (ReviewType.REGULAR == type && 0 == policies.size()) throw new StorageConnectorException("ERR_ARCHIVE_NORETENTIONPOLICIES");
            if (ReviewType.AD_HOC == type && 0 == queryExpression.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOQUERYEXPRESSION");
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "createReview", "INF_ARCHIVE_REVIEWCREATEBEGIN", mHost);
            IACSession session = getSessionPool().getSession();
            try {
                com.renlador.imisarc.client.Entity iacEntity = null;
                try {
                    // The audit log is attached only around the create call and cleared right
                    // after it.
                    setAuditLogToSession(session);
                    try {
                        // The template id and classification path must match the ones getReviews
                        // lists under and getReviewInfo checks for. Otherwise a created review
                        // would not be found by either.
                        iacEntity = session.entityCreate(
                                EntityType.FOLDER,
                                "sys:ret:Review",
                                com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
                                "C=sys^C=Retention^C=Reviews");
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", e, mHost);
                    }
                } finally {
                    // Cleared in finally so audit entries attached for this create are not carried
                    // into the next operation that uses the audit log, even when the create fails.
                    getAuditLog().clear();
                }

                Review review = new Review();
                // The review is initialized and its scope, policies or query are set while the
                // session is still borrowed. Release happens only afterwards in the outer finally.
                review.initialize(this, session, iacEntity);
                switch (type) {
                    case REGULAR:
                        review.setScope(scope);
                        review.setRetentionPolicies(policies);
                        break;
                    case AD_HOC:
                        review.setScope(scope);
                        review.setQueryExpression(queryExpression);
                        break;
                    // Reached only if a ReviewType constant is added without a matching case here.
                    default: throw new IllegalArgumentException("Invalid review type.");
                }
                result = review;
            } finally {
                // Releases the session on every path, including failures during review
                // initialization.
                getSessionPool().releaseSession(session);
            }
            mLog.logEntry(Level.INFO, getClass().getName(), "createReview", "INF_ARCHIVE_REVIEWCREATEEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "createReview", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview createReview(@Nullable IEntityStub scope, @NotNull Collection<IRetentionPolicy> policies) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { scope, policies });
        // Delegates all validation and error logging to the shared createReview, so only entry and
        // exit are logged here.
        try { result = this.createReview(ReviewType.REGULAR, scope, policies, null); }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview createReview(@Nullable final IEntityStub scope, @NotNull final String queryExpression) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "createReview", new Object[] { scope, queryExpression });
        // Passes null policies, which the AD_HOC path never reads.
        try { result = this.createReview(ReviewType.AD_HOC, scope, null, queryExpression); }
        finally { mLog.exiting(getClass().getName(), "createReview", result); }
        return result;
    }

    /**
     * Lists the review folders kept under the fixed review classification path.
     */
    @NotNull
    public IEntityCollection<IReviewStub> getReviews(@Nullable final Collection<EntitySortKey> sortKeys, @Nullable final Collection<String> categorizationPropertyNames) throws LoginException, StorageConnectorException, IOException {
        IEntityCollection<IReviewStub> result = null;
        mLog.entering(getClass().getName(), "getReviews", new Object[] { sortKeys, categorizationPropertyNames });
        try {
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviews", "INF_ARCHIVE_GETREVIEWSBEGIN", mHost);
            com.renlador.imisarc.client.EntityCollection entityCollection = null;
            IACSession session = getSessionPool().getSession();
            try {
                // Only folders are requested, because reviews are created as folders.
                entityCollection = session.getSubEntities(
                        com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
                        "C=sys^C=Retention^C=Reviews",
                        EnumSet.of(com.renlador.imisarc.client.EntityCollection.Filter.FOLDERS),
                        null,
                        BaseCollection.toBackEndSortKeys(sortKeys),
                        categorizationPropertyNames);
            } catch (IAClientException e) {
                // The classification path is included in the message so a failed listing shows
                // which container was read.
                throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
                        new Object[] { "C=sys^C=Retention^C=Reviews", mHost });
            } finally {
                getSessionPool().releaseSession(session);
            }

            result = new ReviewCollection(this, entityCollection);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviews", "INF_ARCHIVE_GETREVIEWSEND", mHost);

        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviews", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "getReviews", null == result ? "null" : String.format("Size:%s", result.size())); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReviewStub getReviewInfo(EntityIdKind idKind, @NotNull final String id) throws LoginException, StorageConnectorException, IOException {
        IReviewStub result = null;
        mLog.entering(getClass().getName(), "getReviewInfo", new Object[] { idKind, id });
        try {
            // As in createReview, a null id is rejected before the closed check and an empty id
            // after it.
            if (null == id) throw new NullPointerException("id is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviewInfo", "INF_ARCHIVE_GETREVIEWINFOBEGIN", mHost);
            // TEMPLATES is requested because the template id of the returned stub is compared
            // against the review template below.
            Set<EntityQueryScope> scope = new HashSet<EntityQueryScope>();
            scope.add(EntityQueryScope.PROPERTIES);
            scope.add(EntityQueryScope.TEMPLATES);
            IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
            IACSession session = getSessionPool().getSession();
            try {
                // Looks up a single id, so the returned list holds at most the entries for that
                // id.
                entityStubs = session.entityGetInfo(Entity.toBackEndEntityIdKind(idKind), Collections.singletonList(id), null, EntityStub.toBackEndEntityQueryScope(scope));
            } catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", e, mHost);
            } finally {
                getSessionPool().releaseSession(session);
            }

            // A null result means no stub matched the requested id and id kind.
            com.renlador.imisarc.client.EntityStub entityStub = Archive.findEntityStub(entityStubs, idKind, id);
            // An entity that exists but has another template is treated exactly like a missing
            // one, so both cases give the same error.
            if (null != entityStub && !entityStub.getTemplateId().equals("sys:ret:Review")) entityStub = null;
            if (null == entityStub) throw new StorageConnectorException("ERR_ARCHIVE_GETREVIEWINFO", id);
            result = new ReviewStub(this, entityStub);
            mLog.logEntry(Level.INFO, getClass().getName(), "getReviewInfo", "INF_ARCHIVE_GETREVIEWINFOEND", mHost);
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "getReviewInfo", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "getReviewInfo", result); }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public IReview openReview(EntityIdKind idKind, @NotNull final String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
        IReview result = null;
        mLog.entering(getClass().getName(), "openReview", new Object[] { idKind, id, mode });
        try {
            // Same ordering as getReviewInfo: a null id is rejected first and an empty id after
            // the closed check.
            if (null == id) throw new NullPointerException("id is a null reference.");
            if (isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            checkVersion(590L);
            mLog.logEntry(Level.INFO, getClass().getName(), "openReview", "INF_ARCHIVE_REVIEWOPENBEGIN", new Object[] { id, mHost });
            IACSession session = getSessionPool().getSession();
            try {
                com.renlador.imisarc.client.Entity iacEntity = null;
                try {
                    // Audit entries are attached for the open call only and cleared in the finally
                    // below, even when the open fails.
                    setAuditLogToSession(session);
                    try {
                        // No template check is made here, unlike getReviewInfo. The returned
                        // Review wraps whatever entity the id resolves to.
                        iacEntity = session.entityOpen(Entity.toBackEndEntityIdKind(idKind), id, null, Entity.toBackEndEntityAccess(mode), null);
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", e,
                                new Object[] { id, "null", mHost });
                    }
                } finally {
                    getAuditLog().clear();
                }

                Review review = new Review();
                review.initialize(this, session, iacEntity);
                result = review;
            } finally {
                getSessionPool().releaseSession(session);
            }
            mLog.logEntry(Level.INFO, getClass().getName(), "openReview", "INF_ARCHIVE_REVIEWOPENEND", new Object[] { id, mHost });
        }
        catch (StorageConnectorException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (LoginException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (IOException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        catch (RuntimeException e) { mLog.logError(Level.SEVERE, getClass().getName(), "openReview", e); throw e; }
        finally { mLog.exiting(getClass().getName(), "openReview", result); }
        return result;
    }

}
