package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Represents a class.
 */
public interface IClass extends IEntity {

    /**
     * Checks if child classification code is generated automatically.
     * 
     * @return Gets the state whether the child classification code is generated
     *         automatically.
     * @throws StorageConnectorException
     *             if the property cannot be get.
     */
    boolean isChildClassificationCodeGenerated() throws StorageConnectorException;

    /**
     * Sets if child classification code is generated automatically.
     * 
     * @param value
     *            The state whether the child classification code should
     *            generated automatically.
     * @throws StorageConnectorException
     *             if the property cannot be set.
     */
    void setChildClassificationCodeGenerated(boolean value) throws StorageConnectorException;

    /**
     * Creates a new class object for this object.
     * 
     * @param name
     *            The name of the new sub-class.
     * @return The newly created sub-class.
     * @throws LoginException
     *             Current user is not logged in.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             if the sub-class cannot be created.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    @NotNull
    IClass createClass(@NotNull String name) throws LoginException, StorageConnectorException, IOException;

    /**
     * Creates a new folder object for this object.
     * 
     * @param name
     *            The name of the new sub-folder.
     * @return The newly created sub-folder.
     * @throws LoginException
     *             Current user is not logged in.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             if the sub-folder cannot be created.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    @NotNull
    IFolder createFolder(@NotNull String name) throws LoginException, StorageConnectorException, IOException;

    /**
     * Creates a new document object for this object.
     * 
     * @param name
     *            The name of the new sub-document.
     * @return The newly created sub-document.
     * @throws LoginException
     *             Current user is not logged in.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             if the sub-document cannot be created.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    @NotNull
    IDocument createDocument(@NotNull String name) throws LoginException, StorageConnectorException, IOException;
}
