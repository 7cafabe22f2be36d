package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Interface for folder
 */
public interface IFolder extends IEntity {
	/**
	 * This is the same flag as IEntityStub.isChildClassificationCodeGenerated(), but it is read
	 * from the opened folder and may throw.
	 */
	boolean isChildClassificationCodeGenerated() throws StorageConnectorException;
	/**
	 * Kept by save(), like the other changes to the folder.
	 */
	void setChildClassificationCodeGenerated(boolean generated)
		throws StorageConnectorException;

	/**
	 * Create a folder below this one
	 * @param title initial title
	 */
	@NotNull
	IFolder createFolder(@NotNull String title) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Create a document below this one
	 * @param title initial title
	 */
	@NotNull
	IDocument createDocument(@NotNull String title) throws LoginException, StorageConnectorException, IOException;
}
