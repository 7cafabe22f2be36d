/*
 * Stands in for a directory entity that could not be resolved: it reports type UNKNOWN, is neither
 * enabled nor deleted, and has no first or last name, email, description, security class or icon.
 * It keeps no state, so every instance behaves the same. The subject is the only text value
 * returned as a non-null string, and it is empty.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.DirectoryEntityType;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IIcon;

import java.io.IOException;

import javax.security.auth.login.LoginException;

class InvalidDirectoryEntity implements
	IDirectoryEntity
{
	@Override
	public DirectoryEntityType getType()
	{
		return DirectoryEntityType.UNKNOWN;
	}

	@Override
	public String getSubject()
	{
		return "";
	}

	@Override
	public String getFirstName()
	{
		return null;
	}

	@Override
	public String getLastName()
	{
		return null;
	}

	@Override
	public String getEmail()
	{
		return null;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public String getSecurityClass()
	throws StorageConnectorException
	{
		return null;
	}

	/**
	 * Returns null without doing any work, so none of the declared exceptions are thrown here.
	 */
	@Override
	@Nullable
	public IIcon getIcon()
	throws LoginException, StorageConnectorException, IOException
	{
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public boolean isDeleted()
	{
		return false;
	}
}
