package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Calendar;

/**
 * Interface for properties of entities having physical location
 */
public interface IPhysicalEntity {
	/**
	 * The entity's physical id
	 */
	String getId() throws StorageConnectorException;
	/**
	 * This physical ID is separate from IEntity.getId(), the persistent internal ID, and it may be
	 * null.
	 */
	void setId(@Nullable String id)
		throws StorageConnectorException;

	/**
	 * The entity's physical description
	 */
	String getDescription()
		throws StorageConnectorException;
	void setDescription(@Nullable String description)
		throws StorageConnectorException;

	/**
	 * The entity's physical status
	 */
	String getStatus()
		throws StorageConnectorException;
	/**
	 * statusChange() has no setter in this interface; only the status itself is set here.
	 */
	void setStatus(@Nullable String status)
		throws StorageConnectorException;

	/**
	 * The status's timestamp
	 */
	@Nullable
	Calendar statusChange()
		throws StorageConnectorException;

	/**
	 * The home location describing the entity's home address
	 */
	String getHomeLocation()
		throws StorageConnectorException;
	/**
	 * Home and current location are separate fields, and both accept null.
	 */
	void setHomeLocation(@Nullable String homeLocation)
		throws StorageConnectorException;

	/**
	 * The current location describing the entity's current address
	 */
	String getCurrentLocation()
		throws StorageConnectorException;
	void setCurrentLocation(@Nullable String currentLocation)
		throws StorageConnectorException;

	/**
	 * The entity's custodian
	 */
	String getCustodian()
		throws StorageConnectorException;
	void setCustodian(@Nullable String custodian)
		throws StorageConnectorException;

	/**
	 * Nullable like statusChange(), but unlike it, this value can be set through setReturnDue().
	 */
	@Nullable
	Calendar returnDue()
		throws StorageConnectorException;
	void setReturnDue(@Nullable Calendar returnDue)
		throws StorageConnectorException;
}
