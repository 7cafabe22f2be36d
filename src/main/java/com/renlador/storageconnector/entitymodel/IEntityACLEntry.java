package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Interface for accessing an entity's ACL entry
 */
public interface IEntityACLEntry {
	/**
	 * Get entity's ACL to which the ACL Entry belongs
	 */
	@NotNull
	IACL getOwner();

	/**
	 * Entry's subject type
	 */
	@NotNull
	ACLEntrySubjectType getSubjectType();

	/**
	 * If subject type is UnknownUser, subject is
	 * parsed as user name
	 */
	@NotNull
	String getSubject();

	/**
	 * Get user's inherited deny rights from ancestor entities ACLs
	 */
	@Nullable
	IReadOnlyEntityRights getInheritedDenyRights()
		throws StorageConnectorException;

	/**
	 * Get user's inherited allow rights from ancestor entities ACLs
	 */
	@Nullable
	IReadOnlyEntityRights getInheritedAllowRights()
		throws StorageConnectorException;

	/**
	 * Get user's explicit deny rights from entity's ACL
	 */
	@Nullable
	IEntityRights getExplicitDenyRights()
		throws StorageConnectorException;

	/**
	 * Get user's explicit allow rights from entity's ACL
	 */
	@Nullable
	IEntityRights getExplicitAllowRights()
		throws StorageConnectorException;

	/**
	 * Get user's effective access rights from entity's ACLs.<br/>
	 * Order is the same as that used for determining the effective
	 * security class.
	 */
	@Nullable
	IReadOnlyEntityRights getEffectiveRights()
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Cancel entry from entity's ACL
	 */
	void delete()
		throws StorageConnectorException;
}
