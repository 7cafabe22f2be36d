/*
 * Internal, read-only view of a template: its property definitions by id, single properties and
 * content by id, and the pick list values that belong to a property. Pick list values can be found
 * by id or by a value of a given type, and both lookups may return null.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

interface IInternalTemplate
{
	@NotNull
	IReadOnlyMap<String, IReadOnlyProperty> getAllProperties();
	@NotNull
	IReadOnlyProperty getProperty(String id)
	throws StorageConnectorException;
	@NotNull
	IReadOnlyContent getContent(String id)
	throws StorageConnectorException;
	@NotNull
	IReadOnlyList<IPickListValue> getPickListValues(
		@NotNull final IReadOnlyProperty property)
	throws StorageConnectorException;
	@NotNull
	IReadOnlyList<IPickListValue> getAllPickListValues(
		@NotNull final IReadOnlyProperty property)
	throws StorageConnectorException;
	@Nullable
	IPickListValue getPickListValue(
		String propertyId,
		String pickListValueId)
	throws StorageConnectorException;
	/**
	 * Looks up by a typed value, where type gives the Java class of pickListValue.
	 */
	@Nullable
	<T> IPickListValue getPickListValue(
		String propertyId,
		@NotNull final java.lang.Class<T> type,
		T pickListValue)
	throws StorageConnectorException;
}
