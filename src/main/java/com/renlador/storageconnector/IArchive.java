package com.renlador.storageconnector;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.LogType;
import com.renlador.storageconnector.entitymodel.ReportType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Represents an IMIS Archive.
 */
public interface IArchive extends IAutoCloseable {
	/**
	 * Adds a connect listener.
	 * 
	 * @param listener The listener to add.
	 */
	public void addConnectingListener(IConnectingListener listener);
	
	/**
	 * Removes a connect listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeConnectingListener(IConnectingListener listener);
	
	/**
	 * Adds an authenticate listener.
	 * 
	 * @param listener The listener to add.
	 */
	public void addAuthenticatingListener(IAuthenticatingListener listener);
	
	/**
	 * Removes an authenticate listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeAuthenticatingListener(IAuthenticatingListener listener);
	
	/**
	 * Gets a boolean value indicating whether the archive is closed.
	 * 
	 * @return A boolean value indicating whether the archive is closed.
	 */
	public boolean isClosed();

	/**
	 * Gets the host of this archive.
	 * 
	 * @return The host of this archive.
	 */
	@NotNull
	String getHost();

	/**
	 * Gets the user name of the current principal.
	 * 
	 * @return The user name of the current principal or null if no principal
	 * 		   has been authenticated.
	 */
	String getUser();

	/**
     * Gets an enumerated collection of archive system properties represented 
     * by the Map data structure.
     * 
     * @return an enumerated collection of archive system properties represented
     *         by the Map data structure. This method never returns null.
	 *
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
     */
	@NotNull
	IReadOnlyMap<String, Object> getProperties ()
			throws LoginException, StorageConnectorException, IOException;
	
	/**
     * Gets the `IDirectory` object for accessing directory services.
     * 
     * @return Returns the `IDirectory` object for accessing directory services.
     *         This method never returns null.
	 *
	 * @throws StorageConnectorException Thrown if the underlying directory 
	 * 				is not available.
	 */
	@NotNull
	public IDirectory getDirectory() throws StorageConnectorException;
	
	/**
     * Gets the audit log object.
     * 
     * @return The audit log object. This method never returns null.
	 */
	@NotNull
	public AuditLog getAuditLog();
	
	/**
     * Gets the default maximum number of items per entity collection page.
     * 
     * @return The default maximum number of items per entity collection page.
     */
	public int getEntityCollectionPageSize();
	
    /**
     * Specifies the default maximum number of items per entity collection page.
     * 
     * @param value The default maximum number of items per entity collection
     *              page.
     */
	public void setEntityCollectionPageSize (int value);
	
    /**
     * Gets the default maximum number of pages being stored from an entity 
     * collection.
     * 
     * @return The default maximum number of pages being stored from an entity
     *         collection.
     */
	public int getEntityCollectionPageCount();
	
	/**
     * Specifies the default maximum number of pages being stored from an entity 
     * collection.
     * 
     * @param value The default maximum number of pages being stored from an 
     * 				entity collection.
     */
	public void setEntityCollectionPageCount (int value);

	/**
	 * Gets a read-only map containing IMIS archive templates accessible by the 
	 * current session indexed by the template name.
	 * 
	 * @return A read-only map containing IMIS archive templates accessible by the
	 *         current session indexed by the template name. This method never 
	 *         returns null.
	 *
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 */
	@NotNull
	IReadOnlyMap<String, ITemplate> getTemplates ()
			throws StorageConnectorException;

	/**
	 * Gets a read-only map containing IMIS archive retention policies 
	 * accessible by the current session indexed by the retention policy name.
	 * 
	 * @return A read-only map containing IMIS archive retention policies
	 *         accessible by the current session indexed by the retention 
	 *         policy name. This method never returns null.
	 *
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 */
	@NotNull
	IReadOnlyMap<String, IRetentionPolicy> getRetentionPolicies ()
			throws StorageConnectorException;

	/**
	 * Gets a read-only map containing IMIS archive disposition holds 
	 * accessible by the current session indexed by the disposition hold name.
	 * 
	 * @return A read-only map containing IMIS archive disposition holds
	 *         accessible by the current session indexed by the disposition hold 
	 *         name. This method never returns null.
	 *
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 */
	@NotNull
	IReadOnlyMap<String, IDispositionHold> getDispositionHolds ()
			throws StorageConnectorException;

	/**
	 * Explicitly authenticates with the IMIS archive.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void authenticate ()
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Resolves the entity reference from the specified string.
	 * 
	 * @param referenceString A string containing the reference of the entity.
	 * 
	 * @return The entity reference.  This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReadOnlyEntityReference getEntityReference (
			String referenceString) 
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new entity reference.
	 * 
	 * @return A newly created entity reference.  This method never returns 
	 * 		   null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityReference createEntityReference () 
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new entity of the specified template assigned to the 
	 * specified parent folder.
	 * 
	 * @param templateId	The identifier of the template. 
	 * @param idKind		The kind of the parent folder ID.
	 * @param folderId		The ID of the parent folder for the created 
	 * 						entity. 
	 * 
	 * @return A newly created entity. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntity createEntity (
			@NotNull String templateId, 
			EntityIdKind idKind, 
			String folderId)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new class.
	 * 
	 * @param className The name of the class.
	 * 
	 * @return A newly created class. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IClass createClass (
			@NotNull String className)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new class in the specified parent folder.
	 * 
	 * @param className The name of the class.
	 * @param idKind		The kind of the parent folder ID.
	 * @param folderId		The ID of the parent folder for the created 
	 * 						class. 
	 * 
	 * @return A newly created class. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IClass createClass (
			@NotNull String className, 
			EntityIdKind idKind, 
			String folderId)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new folder in the specified parent folder.
	 * 
	 * @param templateName The name of the folder template.
	 * @param idKind		The kind of the parent folder ID.
	 * @param folderId		The ID of the parent folder for the created 
	 * 						folder. 
	 * 
	 * @return A newly created folder. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IFolder createFolder (
			@NotNull String templateName, 
			EntityIdKind idKind, 
			String folderId)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Creates a new document in the specified parent folder.
	 * 
	 * @param templateName The name of the document template.
	 * @param idKind		The kind of the parent folder ID.
	 * @param folderId		The ID of the parent folder for the created 
	 * 						document. 
	 * 
	 * @return A newly created document. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IDocument createDocument (
			@NotNull String templateName, 
			EntityIdKind idKind, 
			String folderId)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Opens the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to open.
	 * @param version		The version of the entity to open, or null. 
	 * @param accessMode	The access mode to use to open the entity. 
	 * @param parent		The parent entity to use to open the entity.
	 * 
	 * @return The specified entity. This method never returns null. 
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntity openEntity(
			EntityIdKind idKind, 
			@NotNull String entityId,
			@Nullable Integer version,
			AccessMode accessMode,
			@Nullable IEntity parent)
					throws LoginException, StorageConnectorException, IOException;

	/**
	 * Opens the specified class.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to open.
	 * @param accessMode	The access mode to use to open the entity. 
	 * 
	 * @return The specified class. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IClass openClass (
			EntityIdKind idKind, 
			@NotNull String entityId,
			AccessMode accessMode)
					throws LoginException, StorageConnectorException, IOException;

	/**
	 * Opens the specified folder.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to open.
	 * @param accessMode	The access mode to use to open the entity. 
	 * 
	 * @return The specified folder. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IFolder openFolder (
			EntityIdKind idKind, 
			@NotNull String entityId,
			AccessMode accessMode)
					throws LoginException, StorageConnectorException, IOException;

	/**
	 * Opens the specified document.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to open.
	 * @param version		The version of the entity to open, or null. 
	 * @param accessMode	The access mode to use to open the entity. 
	 * 
	 * @return The specified document. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IDocument openDocument(
			EntityIdKind idKind, 
			@NotNull String entityId,
			@Nullable Integer version,
			AccessMode accessMode)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Changes the specified entity to the specified template.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to change the template of.
	 * @param newTemplateId	The ID of the template to change the entity to.
	 * @param parentEntity	The parent entity of the entity specified by
	 * 						`entityId`.
	 * 
	 * @return A new entity corresponding to the changed entity. This method
	 * 		   never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntity changeEntityTemplate(
			EntityIdKind idKind, 
			@NotNull String entityId, 
			@NotNull String newTemplateId,
			@Nullable IEntity parentEntity)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Move the entity to a different parent in the repository board.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to move.
	 * @param targetIdKind	The kind of the target ID.
	 * @param targetParentEntityId The ID of the target parent entity to move
	 * 						the entity to.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void moveEntity(
			EntityIdKind idKind, 
			@NotNull String entityId, 
			EntityIdKind targetIdKind,
			String targetParentEntityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Deletes the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to delete.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void deleteEntity (
			EntityIdKind idKind, 
			@NotNull String entityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Checks out the specified entity and returns the ID of the draft entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to check out.
	 * @param version		The version of the entity to check out, or null.
	 * 
	 * @return The ID of the draft entity.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public String checkOutEntity (
			EntityIdKind idKind, 
			@NotNull String entityId,
			@Nullable Integer version)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Checks in the specified draft entity.
	 * 
	 * @param draftEntityId			The ID of the draft entity to check in.
	 * @param bogusVersionParam		The version parameter.
	 * @param comment				A comment describing the check-in operation.
	 * 
	 * @return	An identifier of the checked-in entity.
	 * 			This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	public String checkInDraft (
			@NotNull String draftEntityId,
			Short bogusVersionParam,
			String comment)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Discards the draft entity.
	 * 
	 * @param draftEntityId The ID of the draft entity to discard.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void discardDraft (
			@NotNull String draftEntityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Deletes the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to delete.
	 * @param securityClassId The ID of the security class for the entity to be
	 * 						deleted, or null.
	 * @param retentionPolicyId The ID of the retention policy for the entity to 
	 * 						be deleted, or null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void deleteEntity (
			EntityIdKind idKind, 
			@NotNull String entityId,
			@Nullable String securityClassId,
			@Nullable Integer retentionPolicyId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the information about the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the required entity stub.
	 * 
	 * @return The information about the specified entity. This method will 
	 * 			never return null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityStub getEntityInfo (
			EntityIdKind idKind, 
			@NotNull String entityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the information about the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the required entity stub.
	 * @param queryScope	Required properties of the information about the
	 * 						specified entity.
	 * 
	 * @return The information about the specified entity. This method will 
	 * 			never return null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityStub getEntityInfo (
			EntityIdKind idKind, 
			@NotNull String entityId,
			@NotNull Set<EntityQueryScope> queryScope)
				throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Gets the information about multiple entities.
	 * 
	 * @param idKind		The kind of the entity IDs.
	 * @param entityIds		The list of IDs of desired entities.
	 * 
	 * @return A map of IDs and entity stubs. 
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	Map<String, IEntityStub> getEntityInfo (
			EntityIdKind idKind, 
			@NotNull Collection<String> entityIds)
				throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Gets the information about multiple entities.
	 * 
	 * @param idKind		The kind of the entity IDs.
	 * @param entityIds		The list of IDs of desired entities.
	 * @param queryScope	Required properties of the information about the
	 * 						specified entities.
	 * 
	 * @return A map of IDs and entity stubs. 
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	Map<String, IEntityStub> getEntityInfo (
			EntityIdKind idKind, 
			@NotNull Collection<String> entityIds,
			@NotNull Set<EntityQueryScope> queryScope)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Sets the status of the entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity which status is to be set.
	 * @param statusId		The ID of the status that will be set for the
	 * 						entity.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void setEntityStatus (
			EntityIdKind idKind,
			@NotNull String entityId,
			String statusId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Sets the security class for the specified entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity to set the security class for.
	 * @param securityClassId The ID of the security class to set.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public void setEntitySecurityClass (
			EntityIdKind idKind,
			@NotNull String entityId,
			String securityClassId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of the root classes.
	 * 
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						entities, or null.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the entity stubs, or null.
	 * 
	 * @return The collection of the root classes. This method never returns
	 * 		   null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<IEntityStub> getRootClasses (
			@Nullable Collection<EntitySortKey> sortKeys,
			@Nullable Collection<String> propertyNames)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of the sub-entities of the specified
	 * parent entity.
	 * 
	 * @param idKind		The kind of the parent entity ID.
	 * @param entityId		The ID of the parent entity, or null.
	 * @param filter		The entity filter, or null.
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						entities, or null.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the entity stubs, or null.
	 * 
	 * @return The collection of the sub-entities that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<IEntityStub> getSubEntities (
			EntityIdKind idKind, 
			@Nullable String entityId,
			@Nullable EntityFilter filter, 
			@Nullable Collection<EntitySortKey> sortKeys,
			@Nullable Collection<String> propertyNames)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the information about the specified deleted entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the deleted entity to get the information
	 * 						about.
	 * 
	 * @return	A deleted entity stub.  This method never returns
	 * 			null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IDeletionStub getDeletedEntity (
			EntityIdKind idKind,
			@NotNull String entityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of deleted entities.
	 * 
	 * @param deletionKind	The kind of deleted entities to retrieve.
	 * @param sortKeys		The sorting criteria to order deleted entities,
	 *						or null.
	 * @return The collection of deleted entities that match the parameters.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	public IEntityCollection<IDeletionStub> getDeletedEntities(
	        DeletionKind deletionKind,
	        @Nullable Collection<EntitySortKey> sortKeys)
	        throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of drafts.
	 * 
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						drafts, or null.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the draft stubs, or null.
	 * 
	 * @return The collection of the drafts that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<IDraftStub> getDrafts (
			@Nullable Collection<EntitySortKey> sortKeys,
			@Nullable Collection<String> propertyNames)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of log entities of the specified type.
	 * 
	 * @param logType		The type of the log entities to return.
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						entities, or null.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the entity stubs, or null.
	 * 
	 * @return The collection of the log entities that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<IEntityStub> getLogEntities (
			LogType logType, 
			@Nullable Collection<EntitySortKey> sortKeys,
			@Nullable Collection<String> propertyNames)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Searches for entities in the current repository board.
	 * 
	 * @param filter		The entity filter, or null.
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						entities, or null.
	 * @param searchOptions A set of options that modify the behavior 
	 * 						of the search.
	 * @param textQuery		The query text used for full text search.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the entity stubs, or null.
	 * @param maxResults	Maximum number of entities to be found.
	 * 
	 * @return The collection of the entities that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<ISearchedEntityStub> search (
			@Nullable EntityFilter filter,
			@Nullable Collection<EntitySortKey> sortKeys,
			@NotNull Set<SearchOptions> searchOptions,
			String textQuery,
			@Nullable Collection<String> propertyNames,
			Long maxResults)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Searches for entities below the specified parent entity.
	 * 
	 * @param parentEntityIdKind The kind of the parent entity ID.
	 * @param parentEntityId	The ID of the parent entity to search in, or
	 * 						null.
	 * @param filter		The entity filter, or null.
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						entities, or null.
	 * @param searchOptions A set of options that modify the behavior 
	 * 						of the search.
	 * @param textQuery		The query text used for full text search.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the entity stubs, or null.
	 * @param maxResults	Maximum number of entities to be found.
	 * 
	 * @return The collection of the entities that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<ISearchedEntityStub> search (
			EntityIdKind parentEntityIdKind,
			@Nullable String parentEntityId,
			@Nullable EntityFilter filter,
			@Nullable Collection<EntitySortKey> sortKeys,
			@NotNull Set<SearchOptions> searchOptions,
			String textQuery,
			@Nullable Collection<String> propertyNames,
			Long maxResults)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Creates a new review for the specified entity and retention policies.
	 * 
	 * @param itemId 		The entity stub of the reviewed entity, or null.
	 * @param retentionPolicies The retention policies of the review.
	 * 
	 * @return A new review. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReview createReview(
			@Nullable IEntityStub itemId,
			@NotNull Collection<IRetentionPolicy> retentionPolicies)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Creates a new review for the specified entity.
	 * 
	 * @param itemId 		The entity stub of the reviewed entity, or null.
	 * @param reviewingEntityId The ID of the reviewing entity.
	 * 
	 * @return A new review. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReview createReview(
			@Nullable IEntityStub itemId,
			@NotNull String reviewingEntityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the collection of reviews.
	 * 
	 * @param sortKeys		The sort keys by which to sort the returned 
	 * 						reviews, or null.
	 * @param propertyNames The names of the properties to be returned with
	 * 						the review stubs, or null.
	 * 
	 * @return The collection of the reviews that match the parameters.
	 * 		   This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IEntityCollection<IReviewStub> getReviews (
			@Nullable Collection<EntitySortKey> sortKeys,
			@Nullable Collection<String> propertyNames)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the information about the specified review.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the review.
	 * 
	 * @return A review stub of the specified review. This method never
	 * 		   returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReviewStub getReviewInfo (
			EntityIdKind idKind, 
			@NotNull String entityId)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets the effective rights of the specified entity for the specified 
	 * directory entity.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the entity.
	 * @param principal		The directory entity to get the rights for, or
	 * 						null.
	 * 
	 * @return The effective rights of the specified entity for the specified 
	 * 		   directory entity. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReadOnlyEntityRights getEffectiveRights (
			EntityIdKind idKind,
			@NotNull String entityId,
			@Nullable IDirectoryEntity principal)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Opens the specified review.
	 * 
	 * @param idKind		The kind of the entity ID.
	 * @param entityId		The ID of the review to open.
	 * @param accessMode	The access mode to use to open the review.
	 * 
	 * @return The specified review. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IReview openReview (
			EntityIdKind idKind, 
			@NotNull String entityId,
			AccessMode accessMode)
				throws LoginException, StorageConnectorException, IOException;

	/**
	 * Queries the audit log using the specified query criteria.
	 * 
	 * @param auditQuery A query that specifies search criteria.
	 * 
	 * @return An input stream with the contents of the audit log.
	 * 			 This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	InputStream auditLogQuery (@NotNull AuditQuery auditQuery)
			throws LoginException, StorageConnectorException, IOException;

	/**
	 * Gets a system report of the IMIS Archive instance.
	 * 
	 * @param reportType		The report type requested by the client.
	 * 
	 * @return	An input stream containing the report, or null.
	 * 
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@Nullable
	InputStream getReport(ReportType reportType)
			throws StorageConnectorException, IOException;

	/**
	 * Gets the name of the specified system property.
	 * 
	 * @param property	The enumeration item identifying the system property.
	 * 
	 * @return The name of the specified system property.
	 */
	String getSystemPropertyName(SystemProperty property);
	
	/**
	 * Gets the public classification code for the specified value.
	 * 
	 * @param classificationCode	The classification code.
	 * 
	 * @return The public classification code.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	String getPublicClassificationCode(String classificationCode)
		throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Gets a sort key for the specified system property and sort direction.
	 * 
	 * @param sortByProperty The system property to sort by.
	 * @param direction		The sort direction.
	 *  
	 * @return The sort key for the given system property and direction.
	 *         It never returns null.
	 */
	@NotNull
	EntitySortKey getSystemPropertySortKey(
			SystemProperty sortByProperty,
			EntitySortKeyDirection direction);

	/**
	 * Gets the internal ID of an archived entity from the specified ID.
	 * 
	 * @param id	The ID of the entity.
	 * 
	 * @return The internal ID of the archived entity.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	String getInternalId (String id)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Gets the information about the specified draft.
	 * 
	 * @param draftId			The ID of the draft to get.
	 * 
	 * @return	A draft stub. This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IDraftStub getDraftInfo (@NotNull String draftId)
			throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Opens the specified draft.
	 * 
	 * @param draftId			The ID of the draft to open.
	 * @param accessMode		The access mode.
	 * 
	 * @return	The draft.  This method never returns null.
	 * 
	 * @throws LoginException Thrown if the underlying IASession fails the
	 * 				authentication.
	 * @throws StorageConnectorException Thrown for unexpected storage
	 * 				connector errors from the Storage Connector SDK.
	 * @throws IOException Thrown for any communication errors with the
	 * 				storage connector service.
	 */
	@NotNull
	IDraft openDraft (@NotNull String draftId, AccessMode accessMode)
			throws LoginException, StorageConnectorException, IOException;

	/**
	 * Closes the archive.
	 */
	public void close();
	} /* IArchive */
