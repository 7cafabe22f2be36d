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
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.util.IReadOnlyList;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Each public operation checks that the archive is open, checks the backend version, takes one
 * pooled session, and logs and rethrows any failure unchanged.
 */
public class Archive implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {
	
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	private final String mHost;
	
	/**
	 * All entity opening goes through here. It validates the id, checks the backend version and
	 * delegates to Entity.open. A non-null templateId is passed on to Entity.open, as
	 * changeEntityTemplate does.
	 */
	@NotNull
	Entity openEntityInternal(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode, String templateId, @Nullable IEntity syncEntity) throws LoginException, StorageConnectorException, IOException {
		Entity result = null;
		mLog.entering(this, "openEntity", new Object[] {idKind, id, sequence, templateId, mode});
		try {
			// The order of the checks decides which error wins. A null id gives
			// NullPointerException, then a closed archive gives ERR_ARCHIVE_CLOSED, and only then
			// does an empty id give ERR_ARCHIVE_NOENTITYID.
			if (null == id) throw new NullPointerException("id is a null reference.");
			if (this.isClosed()) throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length()) throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			checkVersion(590L);
			// A null sequence is logged as the text "null" so the message arguments stay strings.
			mLog.info(this, "openEntity", "INF_ARCHIVE_ENTITYOPENBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			result = Entity.open(this, idKind, id, sequence, mode, templateId, syncEntity);
			mLog.info(this, "openEntity", "INF_ARCHIVE_ENTITYOPENEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.error(this, "openEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this, "openEntity", result);
		}
		return result;
	}
	
	@Override
	@NotNull
	public IEntity openEntity(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode, @Nullable IEntity syncEntity) throws LoginException, StorageConnectorException, IOException {
		Entity result = null;
		mLog.entering(this.getClass().getName(), "openEntity", new Object[] {idKind, id, mode});
		try {
			// The null templateId keeps the entity's current template.
			result = openEntityInternal(idKind, id, sequence, mode, null, syncEntity);
		}
		finally {
			mLog.exiting(this.getClass().getName(), "openEntity", result);
		}
		return result;
	}

	@Override
	@NotNull
	public IDraft openDraft(@NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IDraft result = null;
		mLog.entering(this.getClass().getName(), "openDraft", new Object[] {id, mode});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// Drafts use checkVersion(690L), a higher minimum than the 590L checked when opening,
			// moving or deleting entities.
			this.checkVersion(690L);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "openDraft", "INF_ARCHIVE_ENTITYOPENBEGIN", new Object[] {id, "null", mHost});
			// Each call takes its own session from the pool and must release it in finally.
			IACSession session = this.getSessionPool().getSession();
			com.renlador.imisarc.client.Entity iacEntity = null;
			try {
				// The audit log is attached right before the backend call and cleared right after
				// it.
				this.setAuditLogToSession(session);
				try {
					iacEntity = session.entityOpen(
							com.renlador.imisarc.client.EntityIdKind.INTERNAL,
							id,
							null,
							Entity.toBackEndEntityAccess(mode),
							null);
				}
				catch(IAClientException e) {
					// The backend failure is wrapped with the id, a "null" sequence and the host,
					// matching the log message format.
					throw new StorageConnectorException("ERR_IASESSION_ENTITYOPEN", e, new Object[] {id, "null", getHost()});
				}
				finally {
					// The audit log is cleared in finally, so it covers only this one backend
					// call, whether that call succeeds or fails.
					this.getAuditLog().clear();
				}
				result = new Draft(this, session, iacEntity);
				// The Draft is built before the type check so that a backend entity that is not a
				// document draft can be closed through it. Otherwise it stays open while the
				// caller only sees ERR_ENTITY_INVTYPE.
				if (iacEntity.getType() != EntityType.DOCUMENT || !iacEntity.isDraft()) {
					result.close();
					throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Draft");
				}
			}
			finally {
				// The session goes back to the pool on every path, including the type-mismatch
				// throw above.
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "openDraft", "INF_ARCHIVE_ENTITYOPENEND", new Object[] {id, "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDraft", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "openDraft", result);
		}
		return result;
	}
	
	@Override
	@NotNull
	public IDraftStub getDraftInfo(@NotNull String id) throws LoginException, StorageConnectorException, IOException {
		// Unlike openDraft, this opens nothing. It only reads stub information and wraps it in a
		// DraftStub.
		IDraftStub result = null;
		mLog.entering(this.getClass().getName(), "getDraft", id);
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			this.checkVersion(690L);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "getDraft", "INF_ARCHIVE_GETDRAFTINFOBEGIN", mHost);
			// The TEMPLATES scope is requested because the filter below reads the stub's template
			// id. DRAFT supplies the isDraft flag.
			Set<EntityQueryScope> scope = new HashSet<>();
			scope.add(EntityQueryScope.DRAFT);
			scope.add(EntityQueryScope.PROPERTIES);
			scope.add(EntityQueryScope.TEMPLATES);
			com.renlador.imisarc.client.EntityStub entityStub;
			IReadOnlyList<com.renlador.imisarc.client.EntityStub> entityStubs = null;
			IACSession session = this.getSessionPool().getSession();
			try {
				try {
					entityStubs = session.entityGetInfo(
							com.renlador.imisarc.client.EntityIdKind.INTERNAL,
							Collections.singletonList(id),
							null,
							EntityStub.toBackEndEntityQueryScope(scope));
				}
				catch(IAClientException e) {
					// The original IAClientException is kept as the cause.
					throw new StorageConnectorException("ERR_IASESSION_ENTITYGETINFO", e, mHost);
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			// The lookup runs on the already fetched list, after the session has gone back to the
			// pool. If no stub matches, the ERR_ARCHIVE_GETDRAFTINFO below is thrown.
			entityStub = Archive.findEntityStub(entityStubs, EntityIdKind.INTERNAL, id);
			if (null != entityStub) {
				String templateId = entityStub.getTemplateId();
				// A stub only counts as found when it is a draft and its template is not
				// sys:EntityContainer, sys:DeletionStub or sys:ret:Review. Any other stub is
				// treated as missing.
				if (!(entityStub.isDraft() && !templateId.equals("sys:EntityContainer") && !templateId.equals("sys:DeletionStub") && !templateId.equals("sys:ret:Review")))
					entityStub = null;
			}
			if (null == entityStub)
				throw new StorageConnectorException("ERR_ARCHIVE_GETDRAFTINFO", id);
			result = new DraftStub(this, entityStub);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "getDraft", "INF_ARCHIVE_GETDRAFTINFOEND", mHost);
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "getDraft", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "getDraft", result);
		}
		return result;
	}

	@NotNull
	public IClass openClass(EntityIdKind idKind, @NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IClass result = null;
		mLog.entering(this, "openClass", new Object[] {idKind, id, mode});
		try {
			Entity entity = openEntityInternal(idKind, id, null, mode, null, null);
			// The entity is closed before the type error is thrown, so a mismatched open does not
			// stay open.
			if (!(entity instanceof IClass)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
			}
			result = (IClass)entity;
		}
		finally {
			mLog.exiting(this, "openClass", result);
		}
		return result;
	}
	
	@NotNull
	public IFolder openFolder(EntityIdKind idKind, @NotNull String id, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IFolder result = null;
		mLog.entering(this, "openFolder", new Object[] {idKind, id, mode});
		try {
			Entity entity = openEntityInternal(idKind, id, null, mode, null, null);
			// The entity is closed before the type error is thrown, so a mismatched open does not
			// stay open.
			if (!(entity instanceof IFolder)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
			}
			result = (IFolder)entity;
		}
		finally {
			mLog.exiting(this, "openFolder", result);
		}
		return result;
	}
	
	@NotNull
	public IDocument openDocument(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence, AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		IDocument result = null;
		mLog.entering(this, "openDocument", new Object[] {idKind, id, mode});
		try {
			Entity entity = openEntityInternal(idKind, id, sequence, mode, null, null);
			// The entity is closed before the type error is thrown, so a mismatched open does not
			// stay open.
			if (!(entity instanceof IDocument)) {
				entity.close();
				throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
			}
			result = (IDocument)entity;
		}
		finally {
			mLog.exiting(this, "openDocument", result);
		}
		return result;
	}

	@Override
	@NotNull
	public IEntity changeEntityTemplate(EntityIdKind idKind, @NotNull String id, @NotNull String templateId, @Nullable IEntity syncEntity) throws LoginException,StorageConnectorException, IOException {
		IEntity result = null;
		mLog.entering(this, "changeEntityTemplate", new Object[] {idKind, id, templateId});
		// This null check runs before the try block, so a null templateId is logged on entry but
		// has no matching exiting entry.
		if (null == templateId) throw new NullPointerException("templateId is a null reference.");
		try {
			// A template change always opens the entity READ_WRITE, with no sequence.
			result = (IEntity)openEntityInternal(idKind, id, null, AccessMode.READ_WRITE, templateId, null);
		}
		finally {
			mLog.exiting(this, "changeEntityTemplate", result);
		}
		return result;
	}

	@Override
	public void moveEntity(EntityIdKind idKind, @NotNull String id, EntityIdKind parentIdKind, String parentId) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "moveEntity", new Object[] {idKind, id, parentIdKind, parentId});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// A null parentId is allowed, but an empty one is rejected.
			if (null != parentId && 0 == parentId.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOPARENTENTITYID");
			this.checkVersion(590L);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "moveEntity", "INF_ARCHIVE_ENTITYMOVEBEGIN", new Object[] {id, mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					// A null parentId is sent with EntityIdKind.NONE, whatever parentIdKind holds.
					session.entityMove(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							null == parentId ? com.renlador.imisarc.client.EntityIdKind.NONE : Entity.toBackEndEntityIdKind(parentIdKind),
							parentId);
				}
				catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYMOVE", e, new Object[] {id, mHost});
				}
				finally {
					this.getAuditLog().clear();
				}
				// The report is saved on the same session before it is released. It is reached
				// only when entityMove did not throw.
				this.saveReport(session, com.renlador.storageconnector.entitymodel.ReportType.ENTITY_MOVE);
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "moveEntity", "INF_ARCHIVE_ENTITYMOVEEND", new Object[] {id, mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "moveEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "moveEntity");
		}
	}

	@Override
	public void deleteEntity(EntityIdKind idKind, @NotNull String id) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "deleteEntity", new Object[] {idKind, id});
		try {
			// This delegates with no description and no sequence. Both are optional in the full
			// overload.
			deleteEntity(idKind, id, null, null);
		}
		finally {
			mLog.exiting(this.getClass().getName(), "deleteEntity");
		}
	}

	@Override
	public void deleteEntity(EntityIdKind idKind, @NotNull String id,
			@Nullable String description, @Nullable Integer sequence)
			throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "deleteEntity", new Object[] {idKind, id, description, sequence});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// A null description is allowed, but an empty one is rejected.
			if (null != description && 0 == description.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYDESC");
			this.checkVersion(590L);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "deleteEntity", "INF_ARCHIVE_ENTITYREMOVEBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					session.entityRemove(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							description,
							sequence);
				}
				catch (IAClientException e) {
					// The sequence is formatted the same way as in the log entries, with null
					// shown as "null".
					throw new StorageConnectorException("ERR_IASESSION_ENTITYREMOVE", e, new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
				}
				finally {
					this.getAuditLog().clear();
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "deleteEntity", "INF_ARCHIVE_ENTITYREMOVEEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "deleteEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "deleteEntity");
		}
	}

	@Override
	@NotNull
	public String checkOutEntity(EntityIdKind idKind, @NotNull String id, @Nullable Integer sequence) throws LoginException, StorageConnectorException, IOException {
		String result = null;
		mLog.entering(this.getClass().getName(), "checkOutEntity", new Object[] {idKind, id, sequence});
		try {
			if (null == id)
				throw new NullPointerException("id is a null reference.");
			if (this.isClosed())
				throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
			if (0 == id.length())
				throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
			// Check-out uses the same 690L minimum as the draft operations.
			this.checkVersion(690L);
			mLog.logEntry(Level.INFO, this.getClass().getName(), "checkOutEntity", "INF_ARCHIVE_ENTITYCHECKOUTBEGIN", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
			IACSession session = this.getSessionPool().getSession();
			try {
				this.setAuditLogToSession(session);
				try {
					// The string returned by the backend check-out call is passed straight back to
					// the caller.
					result = session.entityCheckOut(
							Entity.toBackEndEntityIdKind(idKind),
							id,
							sequence);
				}
				catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYCHECKOUT", e, new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
				}
				finally {
					this.getAuditLog().clear();
				}
			}
			finally {
				this.getSessionPool().releaseSession(session);
			}
			mLog.logEntry(Level.INFO, this.getClass().getName(), "checkOutEntity", "INF_ARCHIVE_ENTITYCHECKOUTEND", new Object[] {id, null != sequence ? Integer.toString(sequence) : "null", mHost});
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "checkOutEntity", e);
			throw e;
		}
		finally {
			mLog.exiting(this.getClass().getName(), "checkOutEntity", result);
		}
		return result;
	}
	
}
