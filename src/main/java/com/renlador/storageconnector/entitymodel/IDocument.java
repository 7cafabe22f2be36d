package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Represents an document.
 */
public interface IDocument extends IEntity {    
    /**
     * Gets the default content. The content contains all the different parts
     * which belong to the document, e.g. pictures, images, etc.
     * 
     * @return
     *      The default content.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IContent getContent() throws StorageConnectorException;
    
    /**
     * Gets the custom content of the document.
     * 
     * @return 
     *      The custom content of the document.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyMap<String, IContent> getCustomContents() throws StorageConnectorException;
    
    /**
     * Creates a new content part for this document.
     * 
     * @param name
     *      The name of new part.
     * @return
     *      The newly created content part.
     * @throws LoginException
     *      Current user is not logged in.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *      There was an I/O error accessing the data.
     */
    @NotNull
    IContentPart createContentPart(@NotNull String name) throws LoginException, StorageConnectorException, IOException;
}
