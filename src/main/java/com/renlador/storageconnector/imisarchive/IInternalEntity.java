/*
 * Internal view of an entity that yields all of its properties as a read-only map keyed by string,
 * and may fail with a connector exception.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.util.IReadOnlyMap;

interface IInternalEntity
{
	@NotNull
	public IReadOnlyMap<String, IProperty> getAllProperties()
	throws StorageConnectorException;
}
