/*
 * Keeps the retention state of one archive entity or entity stub. It opens a retention session on
 * the owner's back-end data and loads the owner's raw retention entries into two sorted caches,
 * one for policy entries and one for disposition hold entries, on first use. Callers can add
 * entries, then either commit them with save or discard them with close. Each public method takes
 * one guard monitor and refuses to run once the instance is closed. The constructor opens the
 * session; save commits and then either reopens read-only or releases the owner; close aborts the
 * session. Static helpers translate access modes, scopes and filters between the entity model and
 * the back-end client enums.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.RetentionAccess;
import com.renlador.imisarc.client.RetentionEntry;
import com.renlador.imisarc.client.RetentionEntryFilter;
import com.renlador.imisarc.client.RetentionEntryScope;
import com.renlador.imisarc.client.RetentionEntryType;
import com.renlador.imisarc.client.RetentionOperation;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IDispositionHoldEntry;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry;
import com.renlador.storageconnector.entitymodel.RetentionPolicyFilter;
import com.renlador.storageconnector.entitymodel.RetentionPolicyScope;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;

class Retention implements IRetention
{
    /**
     * Shared logger; every public method records entering and exiting through it, and the add,
     * save and close methods also record errors before rethrowing.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * Single monitor for all mutable state below; it is exposed through getGuard, and isClosed and
     * readRetentionEntries expect callers to already hold it.
     */
    private final Object mGuard = new Object();

    /**
     * Every back-end call goes through this owner, via getData when it is an AbstractEntity and
     * via getStubData otherwise; close and save(true) set it to null.
     */
    private AbstractEntityStub mOwner = null;

    /**
     * Caches keyed by policy or hold id; null means not loaded yet. readRetentionEntries fills
     * both caches at once, so loading one also loads the other.
     */
    private Map<String, IRetentionPolicyEntry> mPolicyEntries = null;
    private Map<String, IDispositionHoldEntry> mHoldEntries = null;

    /**
     * Starts as READ and is reset to READ whenever the session ends, so a closed instance never
     * reports a write mode.
     */
    private AccessMode mMode = AccessMode.READ;
    /**
     * Starts true so that the constructor's open call passes the open check and really opens the
     * back-end session.
     */
    private boolean mClosed = true;

    /**
     * The owner must be assigned before open runs, because open routes its back-end call through
     * the owner.
     */
    Retention(@NotNull final AbstractEntityStub owner, final AccessMode mode)
            throws LoginException, StorageConnectorException, IOException
    {
        mOwner = owner;

        open(mode);
    }

    /**
     * Aborts a session the caller left open; any failure is swallowed so that the finalizer itself
     * never throws for it.
     */
    @Override
    protected void finalize() throws Throwable
    {
        synchronized(mGuard)
        {
            if (!isClosed())
            {
                try
                {
                    close();
                }
                catch(final Throwable e)
                {
                    // Ignore all exceptions.
                }
            }

            super.finalize();
        }
    }

    /**
     * Only the two open modes map back; any other back-end constant raises
     * IllegalArgumentException.
     */
    static AccessMode fromBackEndRetentionAccess(final RetentionAccess mode)
    {
        switch(mode)
        {
            case OPEN_READ_ONLY:
                return AccessMode.READ;

            case OPEN_READ_WRITE:
                return AccessMode.READ_WRITE;

            default:
                throw new IllegalArgumentException(
                        "Invalid internal retention access mode.");
        }
    }

    /**
     * WRITE and READ_WRITE both become OPEN_READ_WRITE, so a round trip through
     * fromBackEndRetentionAccess turns WRITE into READ_WRITE.
     */
    static RetentionAccess toBackEndRetentionAccess(final AccessMode mode)
    {
        switch(mode)
        {
            case READ:
                return RetentionAccess.OPEN_READ_ONLY;

            case WRITE:
            case READ_WRITE:
                return RetentionAccess.OPEN_READ_WRITE;

            default:
                throw new IllegalArgumentException(
                        "Invalid retention access mode.");
        }
    }

    /**
     * One-to-one scope mapping; any other constant raises IllegalArgumentException.
     */
    static RetentionPolicyScope fromBackEndRetentionEntryScope(final RetentionEntryScope mode)
    {
        switch(mode)
        {
            case ALLOW:
                return RetentionPolicyScope.ALLOW;

            case DENY:
                return RetentionPolicyScope.DENY;

            default:
                throw new IllegalArgumentException(
                        "Invalid internal retention entry scope.");
        }
    }

    /**
     * Inverse of fromBackEndRetentionEntryScope, with the same rejection of any other constant.
     */
    static RetentionEntryScope toBackEndRetentionEntryScope(final RetentionPolicyScope scope)
    {
        switch(scope)
        {
            case ALLOW:
                return RetentionEntryScope.ALLOW;

            case DENY:
                return RetentionEntryScope.DENY;

            default:
                throw new IllegalArgumentException(
                        "Invalid retention policy scope.");
        }
    }

    /**
     * Builds a new EnumSet and copies only CLASSES, FOLDERS and DOCUMENTS across. For example,
     * {FOLDERS} yields {FOLDERS}, and an empty set yields an empty set.
     */
    @NotNull
    static Set<RetentionPolicyFilter> fromBackEndRetentionEntryFilter(@NotNull final Set<RetentionEntryFilter> filter)
    {
        final Set<RetentionPolicyFilter> result;

        result = EnumSet.noneOf(RetentionPolicyFilter.class);

        if (filter.contains(RetentionEntryFilter.CLASSES))
            result.add(RetentionPolicyFilter.CLASSES);

        if (filter.contains(RetentionEntryFilter.FOLDERS))
            result.add(RetentionPolicyFilter.FOLDERS);

        if (filter.contains(RetentionEntryFilter.DOCUMENTS))
            result.add(RetentionPolicyFilter.DOCUMENTS);

        return result;
    }

    /**
     * Mirror of fromBackEndRetentionEntryFilter; only the same three constants are carried over.
     */
    @NotNull
    static Set<RetentionEntryFilter> toBackEndRetentionEntryFilter(@NotNull final Set<RetentionPolicyFilter> filter)
    {
        final Set<RetentionEntryFilter> result;

        result = EnumSet.noneOf(RetentionEntryFilter.class);

        if (filter.contains(RetentionPolicyFilter.CLASSES))
            result.add(RetentionEntryFilter.CLASSES);

        if (filter.contains(RetentionPolicyFilter.FOLDERS))
            result.add(RetentionEntryFilter.FOLDERS);

        if (filter.contains(RetentionPolicyFilter.DOCUMENTS))
            result.add(RetentionEntryFilter.DOCUMENTS);

        return result;
    }

    protected Object getGuard()
    {
        return mGuard;
    }

    /**
     * Plain unsynchronized read; the callers in this class call it while holding mGuard.
     */
    protected boolean isClosed()
    {
        return mClosed;
    }

    /**
     * Becomes null after close or save(true), since both release the owner.
     */
    @NotNull
    AbstractEntityStub getOwner()
    {
        synchronized (mGuard)
        {
            return mOwner;
        }
    }

    public AccessMode getMode() throws StorageConnectorException
    {
        synchronized (mGuard)
        {
            if (isClosed())
                throw new StorageConnectorException("ERR_RETENTION_CLOSED");

            return mMode;
        }
    }

    /**
     * This method does not lock; every caller in this class holds mGuard. It fetches a map from id
     * to raw entries, then rebuilds both caches from scratch, so it replaces anything cached
     * before.
     */
    void readRetentionEntries() throws StorageConnectorException
    {
        final IReadOnlyMap<String, List<RetentionEntry>> entityRetentionEntries;

        try
        {
            if (mOwner instanceof AbstractEntity)
                entityRetentionEntries = ((AbstractEntity)mOwner).getData().getRetentionEntries();
            else
                entityRetentionEntries = mOwner.getStubData().getRetentionEntries();
        }
        catch(final IAClientException e)
        {
            // Client failures are wrapped, and both caches are left untouched in that case.
            throw new StorageConnectorException("ERR_ENTITYSTUB_RETENTIONENTRIES", e);
        }

        // TreeMap keeps the ids sorted, so the read-only views iterate in key order.
        mPolicyEntries = new TreeMap<String, IRetentionPolicyEntry>();
        mHoldEntries = new TreeMap<String, IDispositionHoldEntry>();

        List<RetentionEntry> inheritedPolicyEntries;
        RetentionEntry explicitPolicyEntry;
        RetentionEntry dispositionHoldEntry;

        for (Map.Entry<String, List<RetentionEntry>> entry : entityRetentionEntries.entrySet())
        {
            // Per-id accumulators are reset so that entries never leak from one id to the next.
            inheritedPolicyEntries = new ArrayList<RetentionEntry>();
            explicitPolicyEntry = null;
            dispositionHoldEntry = null;

            for (final RetentionEntry retentionEntry : entry.getValue())
            {
                // All inherited policy entries are kept, but only the first explicit one is. For
                // example, [inherited A, explicit B, explicit C] yields inherited [A] with
                // explicit B.
                if (RetentionEntryType.POLICY == retentionEntry.getType())
                {
                    if (retentionEntry.isInherited())
                        inheritedPolicyEntries.add(retentionEntry);
                    else if (null == explicitPolicyEntry)
                        explicitPolicyEntry = retentionEntry;
                }
                else if (RetentionEntryType.HOLD == retentionEntry.getType())
                {
                    // Only the first hold entry for an id is kept; any later holds for that id are
                    // ignored.
                    if (null == dispositionHoldEntry)
                        dispositionHoldEntry = retentionEntry;
                }
                else
                {
                    // The whole load stops here, but both caches were already assigned above and
                    // may be partly filled.
                    throw new IllegalArgumentException("Invalid retention entry type.");
                }
            }

            // An id that has only a hold appears only in the hold cache. An id with policy entries
            // and a hold appears in both caches.
            if ((0 < inheritedPolicyEntries.size()) || (null != explicitPolicyEntry))
            {
                mPolicyEntries.put(
                        entry.getKey(),
                        new RetentionPolicyEntry(
                                this,
                                entry.getKey(),
                                inheritedPolicyEntries,
                                explicitPolicyEntry));
            }

            if (null != dispositionHoldEntry)
            {
                mHoldEntries.put(
                        entry.getKey(),
                        new DispositionHoldEntry(
                                this,
                                dispositionHoldEntry));
            }
        }
    }

    /**
     * Loads lazily on the first call, then hands back a read-only map built from the cache.
     */
    @NotNull
    public IReadOnlyMap<String, IRetentionPolicyEntry> getPolicyEntries() throws StorageConnectorException
    {
        synchronized(mGuard)
        {
            if (isClosed())
                throw new StorageConnectorException("ERR_RETENTION_CLOSED");

            if (null == mPolicyEntries)
                readRetentionEntries();

            return new ReadOnlyTreeMap<String, IRetentionPolicyEntry>(mPolicyEntries);
        }
    }

    /**
     * Same lazy load as getPolicyEntries; it also fills the policy cache as a side effect.
     */
    @NotNull
    public IReadOnlyMap<String, IDispositionHoldEntry> getDispositionHoldEntries() throws StorageConnectorException
    {
        synchronized(mGuard)
        {
            if (isClosed())
                throw new StorageConnectorException("ERR_RETENTION_CLOSED");

            if (null == mHoldEntries)
                readRetentionEntries();

            return new ReadOnlyTreeMap<String, IDispositionHoldEntry>(mHoldEntries);
        }
    }

    /**
     * Convenience overload that adds an ALLOW entry with every filter set.
     */
    @NotNull
    public IRetentionPolicyEntry addPolicyEntry(@NotNull final IRetentionPolicy policy) throws StorageConnectorException
    {
        IRetentionPolicyEntry result = null;

        mLog.entering(this, "addPolicyEntry", policy);

        try
        {
            result = addPolicyEntry(policy, RetentionPolicyScope.ALLOW, EnumSet.allOf(RetentionPolicyFilter.class));

            return result;
        }
        finally
        {
            mLog.exiting(this, "addPolicyEntry", result);
        }
    }

    /**
     * Adds an explicit policy entry. If the id already has inherited entries, the existing cache
     * object gains the explicit context in place instead of being replaced.
     */
    @NotNull
    public IRetentionPolicyEntry addPolicyEntry(@NotNull final IRetentionPolicy policy, final RetentionPolicyScope scope, @NotNull final Set<RetentionPolicyFilter> filter)
            throws StorageConnectorException
    {
        IRetentionPolicyEntry result = null;

        mLog.entering(this, "addPolicyEntry", new Object[]{policy, scope, filter});

        try
        {
            // The null check runs before the lock, so a null policy fails without touching state;
            // the catch below still logs it.
            if (null == policy)
                throw new NullPointerException("policy is a null reference.");

            synchronized(mGuard)
            {
                if (isClosed())
                    throw new StorageConnectorException("ERR_RETENTION_CLOSED");

                if (null == mPolicyEntries)
                    readRetentionEntries();

                final IRetentionPolicyEntry policyEntry = mPolicyEntries.get(policy.getId());

                // Only an existing explicit entry blocks the add. An id with inherited entries
                // alone passes this check and reaches the in-place update further down.
                if ((null != policyEntry) && (null != policyEntry.getExplicitContext()))
                    throw new StorageConnectorException("ERR_RETENTION_EXPLICITPOLICYENTRYEXISTS");

                final RetentionEntry retentionEntry;
                // The back end is called before the cache is changed, so a client failure leaves
                // the cache as it was.
                try
                {
                    if (mOwner instanceof AbstractEntity)
                    {
                        retentionEntry = ((AbstractEntity)mOwner).getData().addRetentionEntry(
                                policy.getId(),
                                RetentionEntryType.POLICY,
                                toBackEndRetentionEntryScope(scope),
                                toBackEndRetentionEntryFilter(filter));
                    }
                    else
                    {
                        retentionEntry = mOwner.getStubData().addRetentionEntry(
                                policy.getId(),
                                RetentionEntryType.POLICY,
                                toBackEndRetentionEntryScope(scope),
                                toBackEndRetentionEntryFilter(filter));
                    }
                } catch (final IAClientException e) {
                    throw new StorageConnectorException("ERR_ENTITYSTUB_ADDRETENTIONENTRY", e);
                }

                if (null == policyEntry)
                {
                    // Passing null for the inherited list marks an entry that has only the
                    // explicit context.
                    result = new RetentionPolicyEntry(
                            this,
                            policy.getId(),
                            null,
                            retentionEntry);

                    mPolicyEntries.put(policy.getId(), result);
                }
                else
                {
                    // The cast holds because readRetentionEntries and this method put only
                    // RetentionPolicyEntry objects into the cache.
                    result = policyEntry;

                    ((RetentionPolicyEntry)result).setExplicitContext(retentionEntry);
                }
            }
        }
        catch(final StorageConnectorException | RuntimeException e)
        {
            // Logs and rethrows unchanged; the finally block then logs the exit with a result that
            // may still be null.
            mLog.error(this, "addPolicyEntry", e);

            throw e;
        }
        finally
        {
            mLog.exiting(this, "addPolicyEntry", result);
        }

        return result;
    }

    /**
     * Adds a hold entry, which is always sent as DENY with every filter. At most one hold is kept
     * per id.
     */
    @NotNull
    public IDispositionHoldEntry addDispositionHoldEntry(@NotNull final IDispositionHold hold) throws StorageConnectorException
    {
        IDispositionHoldEntry result = null;

        mLog.entering(this, "addDispositionHoldEntry", hold);

        try
        {
            if (null == hold)
                throw new NullPointerException("hold is a null reference.");

            synchronized(mGuard)
            {
                if (isClosed())
                    throw new StorageConnectorException("ERR_RETENTION_CLOSED");

                if (null == mHoldEntries)
                    readRetentionEntries();

                // Any cached hold for this id rejects the add, whether it was loaded from the back
                // end or added earlier.
                if (mHoldEntries.containsKey(hold.getId()))
                    throw new StorageConnectorException("ERR_RETENTION_HOLDENTRYEXISTS");

                final RetentionEntry retentionEntry;
                try
                {
                    if (mOwner instanceof AbstractEntity)
                    {
                        retentionEntry = ((AbstractEntity)mOwner).getData().addRetentionEntry(
                                hold.getId(),
                                RetentionEntryType.HOLD,
                                RetentionEntryScope.DENY,
                                EnumSet.allOf(RetentionEntryFilter.class));
                    }
                    else
                    {
                        retentionEntry = mOwner.getStubData().addRetentionEntry(
                                hold.getId(),
                                RetentionEntryType.HOLD,
                                RetentionEntryScope.DENY,
                                EnumSet.allOf(RetentionEntryFilter.class));
                    }
                } catch (final IAClientException e) {
                    // On a client failure nothing has been cached yet, so the cache stays
                    // consistent with the back end.
                    throw new StorageConnectorException("ERR_ENTITYSTUB_ADDRETENTIONENTRY", e);
                }

                // The new entry goes into the cache only after the back end has accepted it.
                result = new DispositionHoldEntry(
                        this,
                        retentionEntry);

                mHoldEntries.put(hold.getId(), result);
            }
        }
        catch(final StorageConnectorException | RuntimeException e)
        {
            mLog.error(this, "addDispositionHoldEntry", e);

            throw e;
        }
        finally
        {
            mLog.exiting(this, "addDispositionHoldEntry", result);
        }

        return result;
    }

    /**
     * Removes the id from the cache only. It makes no back-end call and does not check whether the
     * instance is closed.
     */
    void removeRetentionPolicyEntry(String id) throws StorageConnectorException
    {
        synchronized(mGuard)
        {
            // Loading first makes sure the removal applies to loaded data; otherwise a later lazy
            // load would bring the id back.
            if (null == mPolicyEntries)
                readRetentionEntries();

            mPolicyEntries.remove(id);
        }
    }

    /**
     * Cache-only counterpart of removeRetentionPolicyEntry for holds, with the same lazy load
     * before removing.
     */
    void removeDispositionHoldEntry(String id) throws StorageConnectorException
    {
        synchronized(mGuard)
        {
            if (null == mHoldEntries)
                readRetentionEntries();

            mHoldEntries.remove(id);
        }
    }

    /**
     * Skips the back-end call only when the instance is already open and READ is requested. For
     * example, after opening READ, open(READ) does nothing while open(READ_WRITE) sends
     * OPEN_READ_WRITE.
     */
    protected void open(final AccessMode mode)
            throws LoginException, StorageConnectorException, IOException
    {
        mLog.entering(this, "open", mode);

        try
        {
            if (mClosed || (AccessMode.READ != mode))
            {
                try
                {
                    if (mOwner instanceof AbstractEntity)
                        ((AbstractEntity)mOwner).getData().openRetention(toBackEndRetentionAccess(mode));
                    else
                        mOwner.getStubData().openRetention(toBackEndRetentionAccess(mode));
                }
                catch(final IAClientException e)
                {
                    throw new StorageConnectorException("ERR_ENTITYSTUB_OPENRETENTION", e);
                }

                // Mode and open flag change only after the back-end call has succeeded, so a
                // failed open leaves the previous state in place.
                mMode = mode;
                mClosed = false;
            }
        }
        finally
        {
            mLog.exiting(this, "open");
        }
    }

    /**
     * Commits and keeps the instance usable in read-only mode.
     */
    public void save() throws LoginException, StorageConnectorException, IOException
    {
        mLog.entering(this, "save");

        try
        {
            save(false);
        }
        finally
        {
            mLog.exiting(this, "save");
        }
    }

    /**
     * Commits the session. With close false it reopens read-only and keeps the caches; with close
     * true it releases the owner and the caches.
     */
    public void save(final boolean close) throws LoginException, StorageConnectorException, IOException
    {
        mLog.entering(this, "save", close);

        try
        {
            synchronized(mGuard)
            {
                if (isClosed())
                    throw new StorageConnectorException("ERR_RETENTION_CLOSED");

                try
                {
                    if (mOwner instanceof AbstractEntity)
                        ((AbstractEntity)mOwner).getData().closeRetention(RetentionOperation.COMMIT);
                    else
                        mOwner.getStubData().closeRetention(RetentionOperation.COMMIT);
                }
                catch(final IAClientException e)
                {
                    throw new StorageConnectorException("ERR_ENTITYSTUB_CLOSERETENTION", e);
                }

                // Must be set before open(READ) below, because open contacts the back end only
                // when the instance is closed or a write mode is requested.
                mClosed = true;

                if (!close)
                {
                    // Reopen read-only so this instance stays usable after the commit.
                    open(AccessMode.READ);
                }
                else
                {
                    // Same reset as close performs, so a closed instance looks the same whichever
                    // path ended it.
                    mMode = AccessMode.READ;
                    mOwner = null;
                    mPolicyEntries = null;
                    mHoldEntries = null;
                }
            }
        }
        catch(final LoginException | StorageConnectorException | IOException | RuntimeException e)
        {
            mLog.error(this, "save", e);

            throw e;
        }
        finally
        {
            mLog.exiting(this, "save");
        }
    }

    /**
     * Aborts the session and discards uncommitted additions; calling it on an already closed
     * instance does nothing.
     */
    public void close() throws StorageConnectorException, IOException
    {
        mLog.entering(this, "close");

        try
        {
            synchronized(mGuard)
            {
                if (!isClosed())
                {
                    try
                    {
                        if (mOwner instanceof AbstractEntity)
                        {
                            // The abort is skipped when the owning entity is already closed or the
                            // stub is finalized, but the local state is still reset.
                            if (!((AbstractEntity)mOwner).isClosed())
                                ((AbstractEntity)mOwner).getData().closeRetention(RetentionOperation.ABORT);
                        }
                        else
                        {
                            if (!mOwner.isFinalized())
                                mOwner.getStubData().closeRetention(RetentionOperation.ABORT);
                        }
                    }
                    catch(final IAClientException e)
                    {
                        throw new StorageConnectorException("ERR_ENTITYSTUB_CLOSERETENTION", e);
                    }
                    finally
                    {
                        // Runs even when the abort throws, so the instance always ends up closed
                        // and its owner and caches are released.
                        mClosed = true;
                        mMode = AccessMode.READ;
                        mOwner = null;
                        mPolicyEntries = null;
                        mHoldEntries = null;
                    }
                }
            }
        }
        catch(final StorageConnectorException | IOException | RuntimeException e)
        {
            // Errors are logged here and then rethrown to the caller.
            mLog.error(this, "close", e);

            throw e;
        }
        finally
        {
            mLog.exiting(this, "close");
        }
    }
}
