package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Calendar;

/**
 * Interface for accessing an entity's rights
 */
public interface IEntityRights extends IReadOnlyEntityRights {
	/**
	 * If true, read operations are allowed
	 */
	void setReadAccess(boolean readAccess) throws StorageConnectorException;

	/**
	 * If true, write operations are allowed, but delete and move
	 * operations need respective rights be granted too
	 */
	void setWriteAccess(boolean writeAccess) throws StorageConnectorException;

	/**
	 * If true, move operations are allowed
	 */
	void setMoveAccess(boolean moveAccess) throws StorageConnectorException;

	/**
	 * If true, delete operations are allowed
	 */
	void setDeleteAccess(boolean deleteAccess) throws StorageConnectorException;

	/**
	 * IEntity and its ACLs can be changed
	 */
	void setChangeRights(boolean changeRights) throws StorageConnectorException;

	/**
	 * Sub-entities can be created
	 */
	void setCreateSubEntities(boolean createSubEntities) throws StorageConnectorException;

	/**
	 * The entity's security class can be changed
	 */
	void setChangeSecurityClass(boolean changeSecurityClass) throws StorageConnectorException;

	/**
	 * The entity's status can be changed
	 */
	void setChangeStatus(boolean changeStatus) throws StorageConnectorException;

	/**
	 * The entity's retention settings can be changed
	 */
	void setChangeRetention(boolean changeRetention) throws StorageConnectorException;

	/**
	 * Can the user create a reference to the entity
	 */
	void setCreateReferences(boolean createReferences) throws StorageConnectorException;

	/**
	 * The first day that these access rights have to be considered in securitycheck.
	 * If null, no ValidFrom is applied
	 */
	void setValidFrom(@Nullable Calendar validFrom) throws StorageConnectorException;

	/**
	 * The last allowed day that these access rights have to be considered in securitycheck.
	 * If null, no ValidTo is applied
	 */
	void setValidTo(@Nullable Calendar validTo) throws StorageConnectorException;

	/**
	 * Whether to propagate the ACL entry to sub-entities or not
	 */
	void setPropagated(boolean propagated) throws StorageConnectorException;

	/**
	 * Cancel entity rights from ACL
	 */
	void delete() throws StorageConnectorException;
}
