/*
 * Exposes the physical-item fields of an archive entity (identifier, description, status, status
 * change time, home and current location, custodian, return date) as typed getters and setters
 * over fixed system property ids of the wrapped Entity. Every accessor first rejects a closed
 * entity, and every setter also rejects a read-only one. A null argument clears the property, but
 * only when it holds a value; any other argument is written only when the property is empty or
 * holds a different value, so passing the current value makes no setValue call. Status is stored
 * as a pick list value and exchanged as a string.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IPhysicalEntity;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;

import java.util.Calendar;

class PhysicalEntity implements
	IPhysicalEntity
{
	/**
	 * Every property read and write goes through this entity, so its closed and read-only state
	 * governs this object too.
	 */
	private Entity mEntity = null;

	PhysicalEntity(
		@NotNull final Entity entity)
	{
		mEntity = entity;
	}

	@Override
	public String getId()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty id = mEntity.getProperty("sys:prm:Identifier");
		return id.getValue(String.class);
	}

	@Override
	public void setId(
		@Nullable final String value)
	throws StorageConnectorException
	{
		// Closed is checked before read-only, so a closed entity that is also read-only reports
		// ERR_ENTITY_CLOSED.
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty id = mEntity.getProperty("sys:prm:Identifier");
		// Example: with "A-1" stored, passing "A-1" makes no call, while "B-2" calls setValue;
		// passing null with nothing stored does nothing, and with a value stored calls clear.
		if (null == value)
		{
			if (0 < id.valueCount())
				id.clear();
		}
		else if ((0 == id.valueCount())
			|| (!id.getValue(String.class).equals(value)))
		{
			id.setValue(String.class, value);
		}
	}

	@Override
	public String getDescription()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty description = mEntity.getProperty("sys:prm:Description");
		return description.getValue(String.class);
	}

	@Override
	public void setDescription(
		@Nullable final String value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty description = mEntity.getProperty("sys:prm:Description");
		if (null == value)
		{
			if (0 < description.valueCount())
				description.clear();
		}
		else if ((0 == description.valueCount())
			|| (!description.getValue(String.class).equals(value)))
		{
			description.setValue(String.class, value);
		}
	}

	@Override
	public String getStatus()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty status = mEntity.getProperty("sys:prm:Status");
		final IPickListValue value = status.getValue(IPickListValue.class);

		// The pick list key is returned when present, otherwise the string form of the pick list
		// value; for example a value with a null key and value 3 yields "3", and a null pick list
		// value yields null.
		return (null == value) ? null : (null != value.getKey()) ? value.getKey() : value.getValue().toString();
	}

	@Override
	public void setStatus(
		@Nullable final String value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty status = mEntity.getProperty("sys:prm:Status");
		if (null == value)
		{
			if (0 < status.valueCount())
				status.clear();
		}
		else
		{
			// The string is resolved against the status property's pick list through the entity
			// before any comparison.
			final IPickListValue pickListValue =
				mEntity.getPickListValue(status, value);

			// The checks run in this order so that getValue is only used after valueCount shows a
			// value and getKey is only compared once known to be non-null; a stored value without
			// a key is always overwritten.
			if ((0 == status.valueCount())
				|| (null == status.getValue(IPickListValue.class).getKey())
				|| (!status.getValue(IPickListValue.class).getKey().equals(pickListValue.getKey())))
			{
				status.setValue(IPickListValue.class, pickListValue);
			}
		}
	}

	@Override
	@Nullable
	public Calendar statusChange()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		// There is no setter for this property in this class, so the status change time is only
		// read here.
		final IProperty status = mEntity.getProperty("sys:prm:StatusChange");
		// An empty property returns null without calling getValue.
		return (0 == status.valueCount()) ? null : status.getValue(Calendar.class);
	}

	@Override
	public String getHomeLocation()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty homeLocation = mEntity.getProperty("sys:prm:HomeLocation");
		return homeLocation.getValue(String.class);
	}

	@Override
	public void setHomeLocation(
		@Nullable final String value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty homeLocation = mEntity.getProperty("sys:prm:HomeLocation");
		if (null == value)
		{
			if (0 < homeLocation.valueCount())
				homeLocation.clear();
		}
		else if ((0 == homeLocation.valueCount())
			|| (!homeLocation.getValue(String.class).equals(value)))
		{
			homeLocation.setValue(String.class, value);
		}
	}

	@Override
	public String getCurrentLocation()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty currentLocation = mEntity.getProperty("sys:prm:CurrentLocation");
		return currentLocation.getValue(String.class);
	}

	@Override
	public void setCurrentLocation(
		@Nullable final String value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty currentLocation = mEntity.getProperty("sys:prm:CurrentLocation");
		if (null == value)
		{
			if (0 < currentLocation.valueCount())
				currentLocation.clear();
		}
		else if ((0 == currentLocation.valueCount())
			|| (!currentLocation.getValue(String.class).equals(value)))
		{
			currentLocation.setValue(String.class, value);
		}
	}

	@Override
	public String getCustodian()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty custodian = mEntity.getProperty("sys:prm:Custodian");
		return custodian.getValue(String.class);
	}

	@Override
	public void setCustodian(
		@Nullable final String value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty custodian = mEntity.getProperty("sys:prm:Custodian");
		if (null == value)
		{
			if (0 < custodian.valueCount())
				custodian.clear();
		}
		else if ((0 == custodian.valueCount())
			|| (!custodian.getValue(String.class).equals(value)))
		{
			custodian.setValue(String.class, value);
		}
	}

	@Override
	@Nullable
	public Calendar returnDue()
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");

		final IProperty returnDue = mEntity.getProperty("sys:prm:ReturnDue");
		// Same empty check as statusChange: no stored value gives null.
		return (0 == returnDue.valueCount()) ? null : returnDue.getValue(Calendar.class);
	}

	@Override
	public void setReturnDue(
		@Nullable final Calendar value)
	throws StorageConnectorException
	{
		if (mEntity.isClosed())
			throw new StorageConnectorException("ERR_ENTITY_CLOSED");
		else if (mEntity.isReadOnly())
			throw new StorageConnectorException("ERR_ENTITY_READONLY");

		final IProperty returnDue = mEntity.getProperty("sys:prm:ReturnDue");
		// The comparison below uses Calendar.equals, which also compares calendar settings such as
		// the time zone, so the same instant held in a calendar with another zone counts as
		// different and is written again.
		if (null == value)
		{
			if (0 < returnDue.valueCount())
				returnDue.clear();
		}
		else if ((0 == returnDue.valueCount())
			|| (!value.equals(returnDue.getValue(Calendar.class))))
		{
			returnDue.setValue(Calendar.class, value);
		}
	}
}
