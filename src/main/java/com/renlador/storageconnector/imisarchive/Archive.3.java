package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuthenticationType;
import com.renlador.imisarc.client.EntityAccess;
import com.renlador.imisarc.client.EntityType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IASessionContext;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.util.IReadOnlyList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * The public operations follow one pattern: check the archive is not closed, check the service
 * version, borrow a pooled session, release it in finally, and log and rethrow any failure.
 */
public class Archive
	implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory
{
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	private final Object mGuard = new Object();
	private final String mHost;
	/**
	 * -1 means no service version has been recorded yet; authenticate is the only place shown that
	 * assigns it.
	 */
	private long mServiceVersion = -1;
	
	/**
	 * Enter authentication mode to validate your credentials.
	 * 
	 * @throws LoginException an error occurred when logging on to the archive.
	 * @throws StorageConnectorException an error occurred.
	 * @throws IOException an I/O error occurred.
	 */
	@Override
	public void authenticate()
		throws LoginException, StorageConnectorException, IOException
	{
		// Try to authenticate.
		mLog.entering(
			this.getClass().getName(),
			"authenticate");
		
		// Every failure is logged at SEVERE and rethrown unchanged. The checked types are caught
		// separately so the throws clause stays narrow, and Errors pass through without being
		// logged.
		try
		{
			// The closed check comes before any session is borrowed, so a closed archive never
			// takes a session from the pool.
			if (isClosed())
			{
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			}
			
			// Obtain an IMIS.archive session
			IACSession session = getSessionPool().getSession();
			
			// The session goes back to the pool on every path, including a null context and a
			// rejected version.
			try
			{
				IASessionContext context = session.getContext();
				
				if (null == context)
				{
					throw new LoginException("Authentication failed");
				}
				
				Object obj = null;
				try
				{
					obj = session.getProperties().get("ServiceVersion");
				}
				catch (IAClientException ex)
				{
					// A failure to read the session properties reports the same ERR_ARCHIVE_INVSVC
					// code as a too-old service, with -1 as the version; the client exception
					// itself is not attached.
					throw new StorageConnectorException("ERR_ARCHIVE_INVSVC", Integer.valueOf(-1));
				}
				// A missing or non-Long ServiceVersion skips the minimum-version check entirely
				// and leaves mServiceVersion at its previous value.
				if (null != obj && obj instanceof Long)
				{	
					long version = ((Long)obj).longValue();

					//If service version < 5.9.0 then throw StorageConnectorException.
					if (590L > version)
					{
						throw new StorageConnectorException("ERR_ARCHIVE_INVSVC", Long.valueOf(version));
					}

					// The version is written under mGuard, the same lock the field is guarded by,
					// so other threads see the stored value.
					synchronized(mGuard)
					{
						mServiceVersion = version;
					}
				}
				
				// This check runs after the version has been stored, so a session without an
				// authentication type still updates mServiceVersion before the LoginException is
				// thrown.
				if (null == context.getAuthenticationType() || AuthenticationType.NONE == context.getAuthenticationType())
				{
					throw new LoginException("Insufficient session capabilities");
				}
			}
			finally
			{
				// Release an already connected IMIS.archive session.
				getSessionPool().releaseSession(session);
			}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"authenticate",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"authenticate");
		}
	}

	/**
	 * Looks up several references in one server round trip. A null collection throws
	 * NullPointerException, a closed archive throws ERR_ARCHIVE_CLOSED, and service version 690 is
	 * required.
	 */
	List<IReadOnlyEntityReference> getEntityReferences(Collection<String> referenceIds)
		throws LoginException, StorageConnectorException, IOException
	{
		List<IReadOnlyEntityReference> result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"getEntityReferences",
			referenceIds);
		
		try
		{
			if (null == referenceIds) { throw new NullPointerException("referenceIds is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			// A null collection fails before the closed check, and both checks run before a
			// session is borrowed.
			checkVersion(690L);

			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
	        	// Enumerate through the entities.
        		try
        		{
        			entityStubs = session.entityGetInfo(com.renlador.imisarc.client.EntityIdKind.INTERNAL, referenceIds);
        		}
        		catch (IAClientException ex)
        		{
        			throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", ex, mHost);
        		}
        	}
	        finally
	        {
	        	// Return (disconnect) the session.
	        	getSessionPool().releaseSession(session);
	        }
        	
        	// References are built only after the session has been released, from the stubs alone;
        	// the list keeps the order that entityGetInfo returned.
        	result = new ArrayList<IReadOnlyEntityReference>();
        	for (com.renlador.imisarc.client.EntityStub entityStub : entityStubs)
        	{
        		result.add(new ReadOnlyEntityReference(this, entityStub));
        	}
        	
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReferences",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"getEntityReferences",
				null == result ? "null" : String.format("Size:%s", Integer.valueOf(result.size())));
		}
		
		return result;
	}
	
	/**
	 * Gets a reference for the entity with the specified id.
	 * 
	 * @param referenceId the unique identifier of the entity.
	 * @return the read-only reference object for the entity specified by the referenceId parameter.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IReadOnlyEntityReference getEntityReference(String referenceId)
		throws LoginException, StorageConnectorException, IOException
	{
		IReadOnlyEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"getEntityReference",
			referenceId);
		
		try
		{
			if (null == referenceId) { throw new NullPointerException("referenceIds is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			checkVersion(690L);

			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
	        	// Enumerate through the entities.
        		try
        		{
        			// A single id is wrapped in a one-element list so the same batch entityGetInfo
        			// call serves both the single and multiple lookups.
        			entityStubs = session.entityGetInfo(com.renlador.imisarc.client.EntityIdKind.INTERNAL, Collections.singletonList(referenceId));
        		}
        		catch (IAClientException ex)
        		{
        			throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", ex, mHost);
        		}
        	}
	        finally
	        {
	        	// Return (disconnect) the session.
	        	getSessionPool().releaseSession(session);
	        }
        	
        	// Retrieve entity stub by referenceId.
        	com.renlador.imisarc.client.EntityStub entityStub = findEntityStub(entityStubs, EntityIdKind.INTERNAL, referenceId);
        	// The response is searched by internal id instead of taking the first stub. If no stub
        	// matches, the call fails with the requested id.
        	if (null == entityStub)
        	{
        		throw new StorageConnectorException("ERR_ARCHIVE_GETENTITYINFO", referenceId);
        	}
        	
        	result = new ReadOnlyEntityReference(this, entityStub);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"getEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"getEntityReference",
				result);
		}
		
		return result;
	}
	
	/**
	 * Create a new entity reference.
	 * 
	 * @return the entity reference object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IEntityReference createEntityReference()
		throws LoginException, StorageConnectorException, IOException
	{
		IEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntityReference");
		
		try
		{
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }

			checkVersion(690L);

			// Obtain an IMIS.archive session.
        	IACSession session = getSessionPool().getSession();
        	
        	try
        	{
        		com.renlador.imisarc.client.Entity iacEntity = null;
        		
        		try
        		{
        			// The audit log has to be attached before entityCreate so the creation is
        			// recorded against this session.
        			setAuditLogToSession(session);
        			
        			try
        			{
        				// Reference documents are created under the system references class.
        				iacEntity = session.entityCreate(
							EntityType.DOCUMENT,
							"sys:Reference",
							com.renlador.imisarc.client.EntityIdKind.CLASSIFICATION_CODE,
							"C=sys^C=References");
        			}
        			catch (IAClientException ex)
        			{
        				// The host is included in the error so that failures from different
        				// archives can be told apart.
        				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", ex, mHost);
        			}
        		}
        		finally
        		{
        			// The audit log is cleared whether the create succeeds or fails, so its
        			// entries are never carried into the next session operation.
        			getAuditLog().clear();
        		}
        		
        		// The reference is built while the session is still held, and the session goes
        		// back to the pool immediately afterwards.
        		result = new EntityReference(this, session, iacEntity);
        	}
        	finally
        	{
        		// Return (disconnect) the session.
        		getSessionPool().releaseSession(session);
        	}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntityReference",
				result);
		}
		
		return result;
	}
	
	/*
	 * PACKAGE PRIVATE INTERFACE
	 */
	IEntityReference editEntityReference(String referenceId)
		throws LoginException, StorageConnectorException, IOException
	{
		// This opens the entity read-write by its internal id and needs service version 690, the
		// same minimum as the other reference operations.
		IEntityReference result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"editEntityReference",
			referenceId);
		
		try
		{
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			
			checkVersion(690L);
			
			// Obtain an IMIS.archive session.
	    	IACSession session = getSessionPool().getSession();
	    	
	    	try
	    	{
	    		com.renlador.imisarc.client.Entity iacEntity = null;
	    		
	    		try
	    		{
	    			// This follows the same order as createEntityReference: attach the audit log,
	    			// open the entity, then clear the log in finally.
	    			setAuditLogToSession(session);
	    			
	    			try
	    			{
	    				// Open the entity for writing based on the supplied entity identifier.
	    				iacEntity = session.entityOpen(com.renlador.imisarc.client.EntityIdKind.INTERNAL, referenceId, null, EntityAccess.OPEN_READ_WRITE, null);
	    			}
	    			catch (IAClientException ex)
	    			{
	    				throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", ex, new Object[] {referenceId, "null", mHost});
	    			}
	    		}
	    		finally
	    		{
	    			getAuditLog().clear();
	    		}
	    		
	    		result = new EntityReference(this, session, iacEntity);
	    	}
	    	finally
	    	{
	    		// Return (disconnect) the session.
	    		getSessionPool().releaseSession(session);
	    	}
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"editEntityReference",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"editEntityReference",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parent the parent of the new entity or null.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	Entity createEntityInternal(
		@NotNull String templateId,
		@Nullable Entity parent)
			throws LoginException, StorageConnectorException, IOException
	{
		// Both overloads and the public createEntity log under the name "createEntity", so their
		// entries interleave in the log.
		Entity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parent});
		
		try
		{
			// The null check comes before the closed check, so a null templateId always gives
			// NullPointerException. An empty id is reported only once the archive is known to be
			// open.
			if (null == templateId) { throw new NullPointerException("templateId is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			if (0 == templateId.length()) { throw new StorageConnectorException("ERR_ARCHIVE_NOTEMPLATEID"); }

			// Creating entities needs only service version 590, whereas the reference operations
			// need 690.
			checkVersion(590L);

			// Validate templateId exists.
			ITemplate template = getAllTemplates().get(templateId);
			// An unknown template id fails here, before Entity.create is called and before the
			// INFO begin entry is written.
			if (null == template)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEBEGIN",
				mHost);
			
			// The entity type comes from the template, not from the caller, so the result's
			// subtype depends on the template alone.
			result = Entity.create(
				template.getEntityType(),
				this,
				templateId,
				parent);
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEEND",
				mHost);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	Entity createEntityInternal(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		Entity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			if (null == templateId) { throw new NullPointerException("templateId is a null reference."); }
			if (isClosed()) { throw new StorageConnectorException("ERR_ARCHIVE_CLOSED"); }
			if (0 == templateId.length()) { throw new StorageConnectorException("ERR_ARCHIVE_NOTEMPLATEID"); }

			checkVersion(590L);

			// Validate templateId exists.
			ITemplate template = getAllTemplates().get(templateId);
			if (null == template)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEBEGIN",
				mHost);
			
			result = Entity.create(
				template.getEntityType(),
				this,
				templateId,
				parentIdKind,
				parentId);
			
			mLog.logEntry(
				Level.INFO,
				this.getClass().getName(),
				"createEntity",
				"INF_ARCHIVE_ENTITYCREATEEND",
				mHost);
		}
		catch (StorageConnectorException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (LoginException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);

			throw ex;
		}
		catch (IOException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		catch (RuntimeException ex)
		{
			mLog.logError(
				Level.SEVERE,
				this.getClass().getName(),
				"createEntity",
				ex);
			
			throw ex;
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new entity based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the entity object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if an error occurred or the archive is closed.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IEntity createEntity(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IEntity result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createEntity",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// No catch blocks here: failures are already logged by createEntityInternal and only
			// pass through, so each error is logged once.
			result = createEntityInternal(
				templateId,
				parentIdKind,
				parentId
				);
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createEntity",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new class based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * class entity.
	 * @return the class object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IClass createClass(@NotNull String templateId)
		throws LoginException, StorageConnectorException, IOException
	{
		IClass result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createClass",
			templateId);
		
		try
		{
			// Validate that a class template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// The template type is checked before anything is created, so a non-class template
			// fails without creating an entity. createEntityInternal looks the template up again
			// and adds the null, empty, closed and version checks.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.CLASS)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			// With a two-argument call and a null parent, this resolves to the Entity-parent
			// overload, so the class is created without a parent.
			Entity entity = createEntityInternal(templateId, null);
			// Entity.create picks the subtype from the template's entity type, and this check
			// still guards the cast in case the result does not implement IClass.
			if (entity instanceof IClass)
			{
				result = (IClass)entity;
			}
			else
			{
				// The wrong-typed entity is closed before the error is thrown so it is not left
				// open; if close itself throws, that exception replaces ERR_ENTITY_INVTYPE.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createClass",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new class based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * class entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the class object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IClass createClass(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IClass result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createClass",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a class template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.CLASS)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IClass)
			{
				result = (IClass)entity;
			}
			else
			{
				// The entity is closed before throwing, as in the single-argument createClass.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createClass",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new folder based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * folder entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the folder object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IFolder createFolder(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IFolder result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createFolder",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a folder template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// Same rule as createClass, but the template must be a FOLDER template.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.FOLDER)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IFolder)
			{
				result = (IFolder)entity;
			}
			else
			{
				// Closing before the throw keeps a wrongly typed folder entity from staying open.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createFolder",
				result);
		}
		
		return result;
	}
	
	/**
	 * Creates a new document based on an entity template.
	 * 
	 * @param templateId the unique identifier of the entity template. This template must exist and it must be for a
	 * document entity.
	 * @param parentIdKind enum value indicating the format of parentId.
	 * @param parentId a Class's internal Id, valid destination id, or classification code.
	 * @return the document object.
	 * @throws LoginException if the archive is not connected/logged on.
	 * @throws StorageConnectorException if the template is invalid or an error occurred.
	 * @throws IOException if an I/O error occurred.
	 */
	@NotNull
	@Override
	public IDocument createDocument(
		@NotNull String templateId,
		EntityIdKind parentIdKind,
		String parentId)
			throws LoginException, StorageConnectorException, IOException
	{
		IDocument result = null;
		
		mLog.entering(
			this.getClass().getName(),
			"createDocument",
			new Object[] {templateId, parentIdKind, parentId});
		
		try
		{
			// Validate that a document template exists with the given id.
			ITemplate template = getAllTemplates().get(templateId);
			// Same rule as createClass, but the template must be a DOCUMENT template.
			if (null == template || template.getEntityType() != com.renlador.storageconnector.entitymodel.EntityType.DOCUMENT)
			{
				throw new StorageConnectorException("ERR_IASESSION_ENTITYCREATE", "Invalid template");
			}

			Entity entity = createEntityInternal(
				templateId,
				parentIdKind,
				parentId);
			if (entity instanceof IDocument)
			{
				result = (IDocument)entity;
			}
			else
			{
				// Closing before the throw keeps a wrongly typed document entity from staying
				// open.
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
			}
		}
		finally
		{
			mLog.exiting(
				this.getClass().getName(),
				"createDocument",
				result);
		}
		
		return result;
	}
}
