/*
 * Entity subclass for documents. Each accessor takes the Entity guard, throws ERR_ENTITY_CLOSED
 * once the entity is closed, and then delegates to Entity. The main content is the one named
 * "sys:Content". createContentPart asks the entity's session to create a back-end file value for
 * the content type converted by ContentTypeMapper.fromLegacyContentType, and wraps the result in a
 * ContentPart. Both close and finalize end in Entity.close.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.ContentTypeMapper;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IContent;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;

import javax.security.auth.login.LoginException;

class Document extends Entity implements IDocument {
  private static final StorageConnectorLogger mLog =
    StorageConnectorLogger.getInstance();

  Document() throws StorageConnectorException {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.imisarchive.Entity#initialize(Archive,
   * com.renlador.storageconnector.IACSession, com.renlador.imisarc.client.Entity)
   */
  @Override
  void initialize(Archive archive, IACSession session,
      com.renlador.imisarc.client.Entity data) {
    // Adds no document-specific setup; all initialization is done by Entity.
    super.initialize(archive, session, data);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {
    // Closes a still-open document during finalization, swallowing any error so that
    // super.finalize still runs.
    synchronized (super.getGuard()) {
      if (!this.isClosed()) {
        try {
          this.close();
        }
        catch (Throwable e) {
        }
      }

      super.finalize();
    }
  }

  @Override
  @NotNull
  protected IReadOnlyMap<String, IContent> getAllContents() throws StorageConnectorException {
    synchronized (super.getGuard()) {
      if (this.isClosed()) {
        throw new StorageConnectorException("ERR_ENTITY_CLOSED");
      }

      return super.getAllContents();
    }
  }

  //region IDocument Members

  @NotNull
  public IContent getContent() throws StorageConnectorException {
    synchronized (super.getGuard()) {
      if (this.isClosed()) {
        throw new StorageConnectorException("ERR_ENTITY_CLOSED");
      }

      // The document's primary content is always looked up under the fixed name "sys:Content".
      return super.getContent("sys:Content");
    }
  }

  @Override
  @NotNull
  public IReadOnlyMap<String, IContent> getCustomContents()
    throws StorageConnectorException {

    synchronized (super.getGuard()) {
      if (this.isClosed()) {
        throw new StorageConnectorException("ERR_ENTITY_CLOSED");
      }

      return super.getCustomContents();
    }
  }

  @NotNull
  public IContentPart createContentPart(
    @NotNull String contentType) throws LoginException, StorageConnectorException, IOException {
    IContentPart result = null;
    mLog.entering(this, "createContentPart", contentType);

    try {
      synchronized (super.getGuard()) {
        if (this.isClosed()) {
          throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }

        // The two info entries bracket the back-end call, each tagged with the archive host.
        mLog.info(this, "createContentPart", "INF_DOCUMENT_CREATEFILEVALUEBEGIN",
          this.mArchive.getHost());

        com.renlador.imisarc.client.Property.FileValue fileValue = null;

        try {
          fileValue =
            super.getSession().createFileValue(ContentTypeMapper.fromLegacyContentType(contentType));
        }
        catch (IAClientException e) {
          // Client failures are rethrown as ERR_IASESSION_CREATEFILEVALUE and then logged by the
          // handler below.
          throw new StorageConnectorException("ERR_IASESSION_CREATEFILEVALUE", e);
        }

        result = new ContentPart(fileValue, false);

        mLog.info(this, "createContentPart", "INF_DOCUMENT_CREATEFILEVALUEEND",
          this.mArchive.getHost());
      }
    }
    catch (StorageConnectorException e) {
      // Failures are logged and rethrown unchanged; the exit entry then records a null result.
      mLog.error(this, "createContentPart", e);
      throw e;
    }
    catch (RuntimeException e) {
      mLog.error(this, "createContentPart", e);
      throw e;
    }
    finally {
      mLog.exiting(this, "createContentPart", result);
    }

    return result;
  }

  //endregion

  @Override
  public
  void close() throws StorageConnectorException, IOException {
    // Only adds entry and exit logging around Entity.close; the exit entry is written even when
    // closing throws.
    mLog.entering(this, "close");

    try {
      super.close();
    }
    finally {
      mLog.exiting(this, "close");
    }
  }
}
