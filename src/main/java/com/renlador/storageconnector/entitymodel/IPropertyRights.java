package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Calendar;

/**
 * Interface for accessing a property's rights
 */
public interface IPropertyRights extends IReadOnlyPropertyRights{
	/**
	 * If true, property values can be added to properties
	 */
	void setCreateAccess(boolean createAccess)
		throws StorageConnectorException;

	/**
	 * If true, read operations are allowed
	 */
	void setReadAccess(boolean readAccess)
		throws StorageConnectorException;

	/**
	 * If true, write operations are allowed
	 */
	void setWriteAccess(boolean writeAccess)
		throws StorageConnectorException;

	/**
	 * If true, property values can be deleted
	 */
	void setDeleteAccess(boolean deleteAccess)
		throws StorageConnectorException;

	/**
	 * Whether to propagate the ACL entry to sub-entities or not
	 */
	void setPropagated(boolean propagated)
		throws StorageConnectorException;

	/**
	 * The first day that these access rights have to be considered in securitycheck.
	 * If null, no ValidFrom is applied.
	 */
	void setValidFrom(@Nullable Calendar validFrom)
		throws StorageConnectorException;

	/**
	 * The last allowed day that these access rights have to be considered in securitycheck.
	 * If null, no ValidTo is applied.
	 */
	void setValidTo(@Nullable Calendar validTo)
		throws StorageConnectorException;

	/**
	 * Cancel property rights from ACL
	 */
	void delete() throws StorageConnectorException;
}
