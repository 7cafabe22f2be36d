package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;
import java.text.Format;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * Interface for managing property
 */
public interface IProperty extends IReadOnlyProperty {
	/**
	 * Number of persisted values
	 */
	int committedValueCount();

	/**
	 * Set property value
	 * @param value value
	 */
	void setValue(String value)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property value
	 * @param value value
	 * @param format the format
	 */
	void setValue(String value, @Nullable Format format)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property value
	 * @param xmlValue xml string like "<Date>2013-03-23T00:00:00</Date>"
	 */
	void setXmlValue(String xmlValue)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property value as object
	 * @param type type of value
	 * @param value value
	 */
	<T> void setValue(@NotNull Class<T> type, T value)
		throws StorageConnectorException;

	/**
	 * Set property value
	 * @param values List of values
	 */
	void setValues(@NotNull List<String> values)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property values
	 * @param values values
	 * @param format the format
	 */
	void setValues(@NotNull List<String> values,
		@Nullable Format format)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property values
	 * @param xmlValues List of xml strings like "<Date>2013-03-23T00:00:00</Date>"
	 */
	void setXmlValues(@NotNull List<String> xmlValues)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set property value as object
	 * @param type type of values
	 * @param values List of values
	 */
	<T> void setValues(@NotNull Class<T> type, @NotNull List<T> values)
		throws StorageConnectorException;

	/**
	 * Clear property's internal values
	 */
	void clear() throws StorageConnectorException;

	/**
	 * Clear property's internal values
	 * @param keepValues whether to keep persisted values
	 */
	void clear(boolean keepValues) throws StorageConnectorException;
}
