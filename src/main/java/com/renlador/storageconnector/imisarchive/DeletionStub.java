/*
 * Wraps a back-end entity stub for a deleted entry or a container and exposes its deletion details
 * through IDeletionStub. Every accessor locks mGuard, rejects use once finalize has cleared
 * mEntityStub, and reads its "sys:del:*" stub property on first use, caching the value in a field.
 * Containers are recognized by the template id "sys:EntityContainer" and carry no deletion
 * properties. For containers, the code, reason and reference getters return null, while deleted()
 * and getAgent() fall back to the creation time and the creator. getSubEntities borrows a pooled
 * session to list children and wraps them in a DeletionCollection.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityIdKind;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;

import javax.security.auth.login.LoginException;

class DeletionStub implements IDeletionStub {
  /**
   * Single lock for the cached fields and the finalized check; being final, it stays usable after
   * finalize has nulled the other references.
   */
  private final Object mGuard;
  private static final StorageConnectorLogger mLog;
  private Archive mArchive;
  private EntityStub mEntityStub;
  /**
   * Lazy caches: null means "not read yet", so a property whose stored value is null is fetched
   * again on every call.
   */
  private String mClassificationCode;
  private String mPublicClassificationCode;
  private String mTitle;
  private String mDescription;
  private Calendar mDeleted;
  private IDirectoryEntity mAgent;
  private String mReason;
  private String mReference;

  /**
   * Every field is first reset to null; only the archive and a new EntityStub wrapper around the
   * raw client stub are then set, and everything else is filled in lazily by the getters.
   */
  DeletionStub(Archive archive, com.renlador.imisarc.client.EntityStub data) {
    mGuard = new Object();
    mArchive = null;
    mEntityStub = null;
    mClassificationCode = null;
    mPublicClassificationCode = null;
    mTitle = null;
    mDescription = null;
    mDeleted = null;
    mAgent = null;
    mReason = null;
    mReference = null;

    mArchive = archive;

    mEntityStub = new EntityStub(archive, data);
  }

  @Override
  protected void finalize() throws Throwable {
    synchronized (mGuard) {
      if (!this.isFinalized()) {
        mArchive = null;
        mEntityStub = null;
      }

      super.finalize();
    }
  }

  /**
   * Callable from inside other synchronized blocks on mGuard, because Java monitors are reentrant
   * for the owning thread.
   */
  boolean isFinalized() {
    synchronized (mGuard) {
      return null == mEntityStub;
    }
  }

  /**
   * Package-level access to the raw client stub, with the same finalized check as the public
   * getters.
   */
  com.renlador.imisarc.client.EntityStub getData() {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      return mEntityStub.getStubData();
    }
  }

//region IDeletionStub Members

  public String getId() {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      return mEntityStub.getId();
    }
  }

  public boolean isContainer() {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      // Containers are detected purely by this template id string; the result decides whether the
      // getters below read deletion properties or return fallbacks.
      return mEntityStub.getStubData().getTemplateId().equals("sys:EntityContainer");
    }
  }

  public String getClassificationCode() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (this.isContainer()) {
        return null;
      }

      if (null == mClassificationCode) {
        IReadOnlyProperty property = mEntityStub.getStubProperty("sys:del:ClassificationCode");
        mClassificationCode = property.getValue(String.class);
      }

      return mClassificationCode;
    }
  }

  public String getPublicClassificationCode() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (this.isContainer()) {
        return null;
      }

      if (null == mPublicClassificationCode) {
        // Derived by the owner from the raw classification code plus the class, folder and
        // document hierarchy delimiters; the nested getClassificationCode call re-enters mGuard
        // safely.
        mPublicClassificationCode =
          mEntityStub.getStubData().getOwner().getPublicClassificationCode(
            getClassificationCode(),
            mEntityStub.getStubData().getClassHierarchyDelimiter(),
            mEntityStub.getStubData().getFolderHierarchyDelimiter(),
            mEntityStub.getStubData().getDocumentHierarchyDelimiter());
      }

      return mPublicClassificationCode;
    }
  }

  @NotNull
  public String getTitle() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (null == mTitle) {
        mTitle = mEntityStub.getTitle();
      }

      return mTitle;
    }
  }

  public String getDescription() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (null == mDescription) {
        mDescription = mEntityStub.getDescription();
      }

      return mDescription;
    }
  }

  @NotNull
  public Calendar deleted() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      // A container has no deletion timestamp, so its creation time is reported instead.
      if (this.isContainer()) {
        return mEntityStub.created();
      }

      if (null == mDeleted) {
        IReadOnlyProperty property = mEntityStub.getStubProperty("sys:del:DateTime");
        mDeleted = property.getValue(Calendar.class);
      }

      return mDeleted;
    }
  }

  @NotNull
  public IDirectoryEntity getAgent() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      // A container has no deleting agent, so its creator is reported instead.
      if (this.isContainer()) {
        return mEntityStub.getCreator();
      }

      if (null == mAgent) {
        IReadOnlyProperty property = mEntityStub.getStubProperty("sys:del:Agent");
        mAgent = property.getValue(IDirectoryEntity.class);
      }

      return mAgent;
    }
  }

  public String getReason() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (this.isContainer()) {
        return null;
      }

      if (null == mReason) {
        IReadOnlyProperty property = mEntityStub.getStubProperty("sys:del:Reason");
        mReason = property.getValue(String.class);
      }

      return mReason;
    }
  }

  public String getReference() throws StorageConnectorException {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      if (this.isContainer()) {
        return null;
      }

      if (null == mReference) {
        IReadOnlyProperty property = mEntityStub.getStubProperty("sys:del:Reference");
        mReference = property.getValue(String.class);
      }

      return mReference;
    }
  }

  public long subEntityCount() {
    synchronized (mGuard) {
      if (this.isFinalized()) {
        throw new IllegalStateException("Deletion stub is finalized.");
      }

      return mEntityStub.subEntityCount();
    }
  }

  @NotNull
  public IEntityCollection<IDeletionStub> getSubEntities(@Nullable EntityFilter filter,
                                                         @Nullable Collection<EntitySortKey> sortKeys,
                                                         @Nullable Collection<String>
                                                           categorizationPropertyNames)
    throws LoginException, StorageConnectorException, IOException {
    IEntityCollection<IDeletionStub> result = null;
    mLog.entering(this, "getSubEntities", filter, sortKeys, categorizationPropertyNames);

    try {
      // The lock is held only for the finalized check, so the back-end request below runs without
      // blocking the other accessors.
      synchronized (mGuard) {
        if (this.isFinalized()) {
          throw new IllegalStateException("Deletion stub is finalized.");
        }
      }

      com.renlador.imisarc.client.EntityCollection data = null;

      // With no children, no session is borrowed, and data stays null when passed to
      // DeletionCollection.
      if (0 < mEntityStub.subEntityCount()) {
        IACSession session = mArchive.getSessionPool().getSession();

        try {
          // A null filter means all entity types and no item restriction; a filter whose item is
          // null keeps its type set but sends a null item string.
          data = session.getSubEntities(EntityIdKind.INTERNAL,
                                        mEntityStub.getStubData().getId(),
                                        EntityCollection.toBackEndFilter(
                                          null == filter ? EnumSet.allOf(EntityTypeFilter.class)
                                                         : filter.getType()),
                                        (null == filter) || (null == filter.getItem()) ? null
                                                                                       :
                                        filter.getItem().toString(),
                                        EntityCollection.toBackEndSortKeys(sortKeys),
                                        categorizationPropertyNames);
        }
        catch (IAClientException e) {
          // The wrapped error names the public classification code and the host, so a failed
          // listing can be traced to a specific entry.
          throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
                                              this.getPublicClassificationCode(),
                                              mArchive.getHost());
        }
        finally {
          // The session goes back to the pool whether the request succeeds or throws.
          mArchive.getSessionPool().releaseSession(session);
        }
      }

      synchronized (mGuard) {
        result = new DeletionCollection(mArchive, data);
      }
    }
    catch (StorageConnectorException e) {
      // Each failure is logged and rethrown unchanged; an IOException is not caught here, so it
      // propagates without an error entry, and the exit log then shows a null result.
      mLog.error(this, "getSubEntities", e);
      throw e;
    }
    catch (LoginException e) {
      mLog.error(this, "getSubEntities", e);
      throw e;
    }
    catch (RuntimeException e) {
      mLog.error(this, "getSubEntities", e);
      throw e;
    }
    finally {
      mLog.exiting(this, "getSubEntities", result);
    }

    return result;
  }

//endregion

  static {
    mLog = StorageConnectorLogger.getInstance();
  }
}
