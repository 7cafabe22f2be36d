package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IIcon;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Archive for one host, mHost. The get methods answer from SharedData by host. The read methods
 * fetch from the server through a pooled session and wrap the native objects.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {
  private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
  private static final long mTemplateServiceFunctionVersion = 590;

  private final Object mGuard = new Object();
  private final String mHost;
  /**
   * Holds one audit log per thread; getInternalAuditLog ties it to this archive.
   */
  private ThreadLocal<ArchiveAuditLog> mSessionTLSSlot;

  /**
   * These are defaults; the setters accept only values of 1 or more.
   */
  private int mEntityCollectionPageSize = 64;
  private int mEntityCollectionPageCount = 8;

  /**
   * Returns this thread's log for this archive, creating one when the slot is empty or belongs to
   * another archive.
   */
  @NotNull
  ArchiveAuditLog getInternalAuditLog() {
    ArchiveAuditLog auditLog = mSessionTLSSlot.get();
    // A thread can still hold a log from a different Archive instance. That log is closed and
    // replaced, so this archive's entries never go into another archive's log.
    if(null != auditLog && !auditLog.isArchive(this)){
      auditLog.close();
      auditLog = null;
    }

    if(null == auditLog){
      auditLog = new ArchiveAuditLog(this);
      mSessionTLSSlot.set(auditLog);
    }

    return auditLog;
  }

  @NotNull
  public AuditLog getAuditLog() {
    return getInternalAuditLog();
  }

  /**
   * Reads and writes go through mGuard so a value set on one thread is seen on others.
   */
  public int getEntityCollectionPageSize() {
    synchronized (mGuard){
      return mEntityCollectionPageSize;
    }
  }

  public void setEntityCollectionPageSize(int value) {
    // Zero and negative values are rejected before the lock is taken, and the field keeps its old
    // value.
    if(0 >= value){
      throw new IllegalArgumentException("value is less than or equal to 0.");
    }

    synchronized (mGuard){
      mEntityCollectionPageSize = value;
    }
  }

  public int getEntityCollectionPageCount() {
    synchronized (mGuard){
      return mEntityCollectionPageCount;
    }
  }

  public void setEntityCollectionPageCount(int value) {
    if(0 >= value){
      throw new IllegalArgumentException("value is less than or equal to 0.");
    }

    synchronized (mGuard){
      mEntityCollectionPageCount = value;
    }
  }

  /**
   * Fetches one template from the server. Returns null when the server has no entry for the id.
   */
  @Nullable
  ITemplate readTemplate(@NotNull String templateId) throws LoginException, StorageConnectorException, IOException {
    ITemplate result = null;
    mLog.entering(this.getClass().getName(), "readTemplate", templateId);

    try {
      // The null check sits inside try so the NullPointerException is logged by the
      // RuntimeException handler like any other failure.
      if(null == templateId){
        throw new NullPointerException("templateId is a null reference.");
      }

      if(isClosed()){
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      // If the version check throws, no session has been borrowed from the pool yet.
      checkVersion(mTemplateServiceFunctionVersion);
      IReadOnlyMap<String, com.renlador.imisarc.client.Template> templates;

      // The session returns to the pool in finally on every path, including IAClientException,
      // before the result is looked at.
      IACSession session = getSessionPool().getSession();
      try{
        templates = session.getTemplates(templateId);
      }catch(IAClientException e){
        throw new StorageConnectorException("ERR_IASESSION_GETTEMPLATES", e, mHost);
      }finally {
        getSessionPool().releaseSession(session);
      }

      com.renlador.imisarc.client.Template nativeTemplate = templates.get(templateId);
      result = (null == nativeTemplate) ? null : new Template(mHost, nativeTemplate);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplate", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readTemplate", result);
    }

    return result;
  }

  @NotNull
  Map<String, ITemplate> readTemplates() throws LoginException, StorageConnectorException, IOException {
    Map<String, ITemplate> result = null;
    mLog.entering(this.getClass().getName(), "readTemplates");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      IReadOnlyMap<String, com.renlador.imisarc.client.Template> templates;

      IACSession session = getSessionPool().getSession();
      try{
        templates = session.getTemplates(null);
      } catch(IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETTEMPLATES", e, mHost);
      } finally {
        getSessionPool().releaseSession(session);
      }

      // The result is a new TreeMap, so callers iterate in key order and can change it without
      // touching the map from the session.
      result = new TreeMap<String, ITemplate>();
      for(Map.Entry<String, com.renlador.imisarc.client.Template> template : templates.entrySet()){
        result.put(template.getKey(), new Template(mHost, template.getValue()));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readTemplates", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readTemplates",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  IReadOnlyMap<String, ITemplate> getAllTemplates(){
    // A closed archive yields an empty map here rather than an exception, so directory reads that
    // call this build entities with a null template. The lock is reentrant, so callers already
    // inside mGuard can call this.
    synchronized (mGuard){
      if(isClosed()){
        return new ReadOnlyTreeMap<String, ITemplate>();
      }

      return SharedData.getInstance().getTemplates(mHost);
    }
  }

  @NotNull
  public IReadOnlyMap<String, ITemplate> getTemplates() throws StorageConnectorException {
    IReadOnlyMap<String, ITemplate> result = null;
    mLog.entering(this.getClass().getName(), "getTemplates");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      // getAllTemplates checks isClosed again. If the archive closes between the two checks, the
      // result is an empty map, not an error.
      checkVersion(mTemplateServiceFunctionVersion);
      result = getAllTemplates();
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getTemplates", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getTemplates", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getTemplates",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  Map<String, IRetentionPolicy> readRetentionPolicies() throws LoginException, StorageConnectorException, IOException {
    Map<String, IRetentionPolicy> result = null;
    mLog.entering(this.getClass().getName(), "readRetentionPolicies");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);

      com.renlador.imisarc.client.EntityCollection nativeCollection = null;
      IACSession session = getSessionPool().getSession();
      try {
        // C=sys^C=Retention^C=Policies
        nativeCollection = session.getSubEntities(
            com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
            "C=sys^C=Retention^C=Policies",
            BaseCollection.toBackEndFilter(EnumSet.allOf(com.renlador.storageconnector.entitymodel.EntityTypeFilter.class)),
            null, null, null);
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
            new Object[]{"C=sys^C=Retention^C=Policies", mHost});
      }finally {
        getSessionPool().releaseSession(session);
      }

      EntityCollection collection = new EntityCollection(this, nativeCollection);
      result = new TreeMap<String, IRetentionPolicy>();
      // Each stub is cast to EntityStub, so the collection must yield only that class. A repeated
      // id keeps the last entity put.
      for(IEntityStub entity : collection){
        result.put(entity.getId(), new RetentionPolicy((EntityStub)entity));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readRetentionPolicies", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readRetentionPolicies",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  public IReadOnlyMap<String, IRetentionPolicy> getRetentionPolicies() throws StorageConnectorException {
    IReadOnlyMap<String, IRetentionPolicy> result = null;
    mLog.entering(this.getClass().getName(), "getRetentionPolicies");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      // Served from the shared per-host data. readRetentionPolicies is the call that goes to the
      // server.
      result = SharedData.getInstance().getRetentionPolicies(mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetentionPolicies", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getRetentionPolicies", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getRetentionPolicies",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  Map<String, IDispositionHold> readDispositionHolds() throws LoginException, StorageConnectorException, IOException {
    Map<String, IDispositionHold> result = null;
    mLog.entering(this.getClass().getName(), "readDispositionHolds");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);

      com.renlador.imisarc.client.EntityCollection nativeCollection = null;
      IACSession session = getSessionPool().getSession();
      try {
        // C=sys^C=Retention^C=Holds
        nativeCollection = session.getSubEntities(
            com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
            "C=sys^C=Retention^C=Holds",
            BaseCollection.toBackEndFilter(EnumSet.allOf(com.renlador.storageconnector.entitymodel.EntityTypeFilter.class)),
            null, null, null);
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETENTITYCHILDREN", e,
            new Object[]{"C=sys^C=Retention^C=Holds", mHost});
      }finally {
        getSessionPool().releaseSession(session);
      }

      EntityCollection collection = new EntityCollection(this, nativeCollection);
      result = new TreeMap<String, IDispositionHold>();
      for(IEntityStub entity : collection){
        result.put(entity.getId(), new DispositionHold((EntityStub)entity));
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(LoginException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDispositionHolds", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDispositionHolds",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  IDirectoryEntity readDirectoryEntity(@NotNull String subject) throws LoginException, StorageConnectorException, IOException {
    IDirectoryEntity result = null;
    mLog.entering(this.getClass().getName(), "readDirectoryEntity", subject);

    try {
      if(null == subject){
        throw new NullPointerException("subject is a null reference.");
      }

      // mGuard stays held for the whole server round trip. Other calls on this archive that take
      // mGuard, including the page-size and page-count getters, wait until it returns.
      synchronized (mGuard){
        if(isClosed()){
          throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
        }

        IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
        IACSession session = getSessionPool().getSession();
        try{
          directoryEntities =
              session.directoryGetMembers(Collections.singletonList(subject), null);
        }catch (IAClientException e) {
          throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
        }finally {
          getSessionPool().releaseSession(session);
        }

        // A subject the server does not return leaves result null.
        com.renlador.imisarc.client.DirectoryEntity nativeDirectoryEntity = directoryEntities.get(subject);
        if(null != nativeDirectoryEntity) {
          Template internalTemplate = null;

          // Only the first known template is used.
          IReadOnlyMap<String, ITemplate> templates = getAllTemplates();
          // This is the first entry in the map's iteration order. With no templates, or a first
          // entry of another ITemplate type, the entity gets a null template.
          Iterator<ITemplate> iter = templates.values().iterator();
          if (iter.hasNext()) {
            ITemplate template = iter.next();
            if (template instanceof Template) {
              internalTemplate = (Template) template;
            }
          }

          result = new DirectoryEntity(nativeDirectoryEntity, mHost, internalTemplate);
        }
      }
    } catch(StorageConnectorException e) {
      // LoginException has no handler here, so it leaves without an error entry, though the exit
      // entry in finally is still written.
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntity", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntity", result);
    }

    return result;
  }

  IIcon readDirectoryEntityIcon(@NotNull String subject) throws LoginException, StorageConnectorException, IOException {
    IIcon result = null;
    mLog.entering(this.getClass().getName(), "readDirectoryEntityIcon", subject);

    try {
      if(null == subject){
        throw new NullPointerException("subject is a null reference.");
      }

      synchronized (mGuard){
        if(isClosed()){
          throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
        }

        IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
        IACSession session = getSessionPool().getSession();
        try{
          directoryEntities =
              session.directoryGetMembers(Collections.singletonList(subject), null);
        }catch (IAClientException e) {
          throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
        }finally {
          getSessionPool().releaseSession(session);
        }

        com.renlador.imisarc.client.DirectoryEntity nativeDirectoryEntity = directoryEntities.get(subject);
        if(null != nativeDirectoryEntity) {
          // Both must hold. An entity flagged as having an icon but carrying none gives null.
          if(nativeDirectoryEntity.hasIcon() && null != nativeDirectoryEntity.getIcon()){
            result = new Icon(nativeDirectoryEntity.getIcon());
          }
        }
      }
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntityIcon", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntityIcon", result);
    }

    return result;
  }

  /**
   * Unlike the single-subject reads, this runs without mGuard and applies no version check.
   */
  Map<String, IDirectoryEntity> readDirectoryEntities(@Nullable String groupName) throws LoginException, StorageConnectorException, IOException {
    Map<String, IDirectoryEntity> result = null;
    mLog.entering(this.getClass().getName(), "readDirectoryEntities");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }
      mLog.logEntry(Level.INFO, this.getClass().getName(), "readDirectoryEntities", "INF_DIRECTORY_READMEMBERSBEGIN", mHost);

      IReadOnlyMap<String, com.renlador.imisarc.client.DirectoryEntity> directoryEntities = null;
      IACSession session = getSessionPool().getSession();
      try{
        // A null and an empty group name both mean all members.
        if(null == groupName || 0 == groupName.length()){
          directoryEntities = session.directoryGetMembers(null, null);
        }else{
          directoryEntities = session.directoryGetGroupMembers(groupName, null);
        }
      }catch (IAClientException e) {
        throw new StorageConnectorException("ERR_IASESSION_GETMEMBERS", e, mHost);
      }finally {
        getSessionPool().releaseSession(session);
      }

      Template internalTemplate = null;

      // Only the first known template is used.
      IReadOnlyMap<String, ITemplate> templates = getAllTemplates();
      Iterator<ITemplate> iter = templates.values().iterator();
      if (iter.hasNext()) {
        ITemplate template = iter.next();
        if (template instanceof Template) {
          internalTemplate = (Template) template;
        }
      }

      result = new TreeMap<String, IDirectoryEntity>();
      for(Map.Entry<String, com.renlador.imisarc.client.DirectoryEntity> item : directoryEntities.entrySet()){
        result.put(item.getKey(), new DirectoryEntity(item.getValue(), mHost, internalTemplate));
      }

      // The end entry is written only on success; a failure logs the error instead.
      mLog.logEntry(Level.INFO, this.getClass().getName(), "readDirectoryEntities", "INF_DIRECTORY_READMEMBERSEND", mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } catch(IOException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "readDirectoryEntities", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "readDirectoryEntities",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

  @NotNull
  public IReadOnlyMap<String, IDispositionHold> getDispositionHolds() throws StorageConnectorException {
    IReadOnlyMap<String, IDispositionHold> result = null;
    mLog.entering(this.getClass().getName(), "getDispositionHolds");

    try {
      if (isClosed()) {
        throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
      }

      checkVersion(mTemplateServiceFunctionVersion);
      // Served from the shared per-host data. readDispositionHolds is the call that goes to the
      // server.
      result = SharedData.getInstance().getDispositionHolds(mHost);
    } catch(StorageConnectorException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getDispositionHolds", e);
      throw e;
    } catch(RuntimeException e) {
      mLog.logError(Level.SEVERE, this.getClass().getName(), "getDispositionHolds", e);
      throw e;
    } finally {
      mLog.exiting(this.getClass().getName(), "getDispositionHolds",
          (null == result) ? "null" : String.format("Size:%s", result.size()));
    }

    return result;
  }

}
