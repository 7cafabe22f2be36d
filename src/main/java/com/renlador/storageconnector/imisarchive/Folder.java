/*
 * Represents an archive folder entity and lets callers create child folders and documents from
 * template ids through the owning archive. Both create methods follow the same path: reject a
 * closed folder, read the archive reference under the shared guard, check that the template exists
 * and has the matching entity type, ask the archive to build the entity with this folder passed
 * along, then check the built entity's interface before returning it. Entry and exit of each
 * public method are logged, with exit logged from a finally block.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.ITemplate;

import java.io.IOException;

import javax.security.auth.login.LoginException;

class Folder extends Entity implements
	IFolder
{
	private static final StorageConnectorLogger mLog =
		StorageConnectorLogger.getInstance();

	Folder()
	throws StorageConnectorException
	{
	}

	@Override
	void initialize(
		@NotNull final Archive archive,
		@NotNull final IACSession session,
		@NotNull final com.renlador.imisarc.client.Entity data)
	{
		super.initialize(archive, session, data);
	}

	@Override
	protected void finalize()
	throws Throwable
	{
		// If the folder is still open when it is collected, it is closed while holding the guard;
		// any failure from close is swallowed so that super.finalize is still reached.
		synchronized (super.getGuard())
		{
			if (!isClosed())
			{
				try
				{
					close();
				}
				catch (Throwable cause)
				{
					// ignore;
				}
			}
			super.finalize();
		}
	}

	@NotNull
	public IFolder createFolder(
		@NotNull final String templateId)
	throws LoginException, StorageConnectorException, IOException
	{
		// result stays null until the type check passes, so on any exception the finally block
		// logs the exit with null.
		IFolder result = null; mLog.entering(this, "createFolder", templateId);
		try
		{
			if (super.isClosed())
				throw new StorageConnectorException("ERR_ENTITY_CLOSED");

			final Archive archive;

			// mArchive is only read under the guard; the template lookup and entity creation that
			// follow run without holding the lock.
			synchronized (super.getGuard()) {
				archive = mArchive;
			}

			final ITemplate template = archive.getAllTemplates().get(templateId);

			// A template id that is not found and a template of another type, such as a document
			// template passed here, both end in the same exception.
			if ((null == template)
				|| (template.getEntityType() != EntityType.FOLDER))
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");

			final Entity entity = archive.createEntityInternal(templateId, this);

			// An entity of the wrong interface is closed before the exception is thrown, so the
			// created entity is not left open.
			if (!(entity instanceof IFolder))
			{
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
			}
			else
				result = (IFolder)entity;
		}
		finally {mLog.exiting(this, "createFolder", result);}
		return result;
	}

	/**
	 * Same steps as createFolder, but the template must be of type DOCUMENT and the created entity
	 * must implement IDocument.
	 */
	@NotNull
	public IDocument createDocument(
		@NotNull final String templateId)
	throws LoginException, StorageConnectorException, IOException
	{
		IDocument result = null; mLog.entering(this, "createDocument", templateId);
		try
		{
			if (super.isClosed())
				throw new StorageConnectorException("ERR_ENTITY_CLOSED");

			final Archive archive;

			synchronized (super.getGuard()) {
				archive = mArchive;
			}

			final ITemplate template = archive.getAllTemplates().get(templateId);

			if ((null == template)
				|| (template.getEntityType() != EntityType.DOCUMENT))
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");

			final Entity entity = archive.createEntityInternal(templateId, this);

			if (!(entity instanceof IDocument))
			{
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
			}
			else
				result = (IDocument)entity;
		}
		finally {mLog.exiting(this, "createDocument", result);}
		return result;
	}

	@Override
	public void close()
	throws StorageConnectorException, IOException
	{
		// Adds only entry and exit logging around the inherited close.
		mLog.entering(this, "close");
		try
		{
			super.close();
		}
		finally {mLog.exiting(this, "close");}
	}
}
