package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.ILargeReadOnlyList;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;

/**
 * Interface for entity collection
 * 
 * Array of IEntityStub or ISearchedEntityStub
 */
public interface IEntityCollection<E> extends ILargeReadOnlyList<E> {
	/**
	 * Available templates
	 */
	@NotNull
	IReadOnlyList<String> getTemplates();

	/**
	 * The category for templates in the collection. It is also called "Group".
	 */
	String getCategory();
	/**
	 * Setting the category ("Group") may throw StorageConnectorException, while reading it does
	 * not. The getter is unannotated, so null is not ruled out.
	 */
	void setCategory(String category) throws StorageConnectorException;
	
	/**
	 * The categories along with their entities' count
	 */
	@NotNull
	IReadOnlyMap<String, Long> getCategories();

	/**
	 * Accessible entries count
	 */
	long getAccessibleCount() throws StorageConnectorException, IOException;

	/**
	 * Whether the collection is truncated
	 */
	boolean isTruncated();
}
