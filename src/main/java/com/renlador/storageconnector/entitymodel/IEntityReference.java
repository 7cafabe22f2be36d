package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * A reference object to entities
 */
public interface IEntityReference {
	/**
	 * The reference's internal ID
	 */
	String getId() throws StorageConnectorException;

	/**
	 * The reference's non-empty title
	 */
	@NotNull
	String getTitle() throws StorageConnectorException;
	/**
	 * The title must be non-null, and the getter documents it as non-empty.
	 */
	void setTitle(@NotNull String title)
		throws StorageConnectorException;

	/**
	 * The reference's description or null
	 */
	String getDescription()
		throws StorageConnectorException;
	/**
	 * Null is accepted, which matches the getter's "or null".
	 */
	void setDescription(@Nullable String description)
		throws StorageConnectorException;

	/**
	 * The creation timestamp of the initial save operation
	 */
	@NotNull
	Calendar created()
		throws StorageConnectorException;

	/**
	 * Free-text user name and IDirectoryEntity if respective
	 * directory is configured
	 */
	@NotNull
	IDirectoryEntity getCreator()
		throws StorageConnectorException;

	/**
	 * The change timestamp of later save operations
	 */
	@NotNull
	Calendar modified()
		throws StorageConnectorException;

	/**
	 * Free-text user name and DirectoryEntity if respective
	 * directory is configured
	 */
	@Nullable
	IDirectoryEntity getModifiedBy()
		throws StorageConnectorException;

	/**
	 * Effective reference access rights from ACL
	 */
	@NotNull
	IReadOnlyEntityRights getEffectiveRights()
		throws StorageConnectorException;

	/**
	 * A reference ACL similar to an entity's one
	 */
	@NotNull
	IACL getACL()
		throws StorageConnectorException;

	/**
	 * Referenced entities identified by their internal IDs
	 */
	@NotNull
	IReadOnlyList<String> getReferenceIds()
		throws StorageConnectorException;
	void setReferenceIds(@Nullable List<String> referenceIds)
		throws StorageConnectorException;

	/**
	 * Save your changes to the reference. To keep reference open, use the overload.
	 */
	void save()
		throws StorageConnectorException, LoginException, IOException;

	/**
	 * Save your changes to the reference
	 * @param keepOpen if set to true, the reference is kept open
	 */
	void save(boolean keepOpen)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Close reference
	 */
	void close()
		throws StorageConnectorException, IOException;
}
