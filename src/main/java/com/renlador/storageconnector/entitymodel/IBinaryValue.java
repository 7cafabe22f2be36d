package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.security.auth.login.LoginException;

/**
 * Represents a binary value from an out of the memory data container.
 */
public interface IBinaryValue {
    /**
     * Gets the content type of this binary value. 
     * 
     * @return 
     *      The content type of this binary value.
     */
    @NotNull
    String getContentType();
    
    /**
     * Gets the value of this binary value. 
     * <p> 
     * Rather use {@link #openDataInputStream()} to access the value to avoid holding
     *  the complete value in memory.
     *  
     * @return
     *      The value of this binary value.
     * @throws LoginException
     *          The current user is not logged in.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    @NotNull
    byte[] getValue() throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Sets the value of this binary value. 
     * <p> 
     * Rather use {@link #openDataOutputStream(boolean)} to access the value to avoid holding
     * the complete value in memory.
     * 
     * @param value 
     *      The value of this binary value.
     * @throws LoginException
     *          The current user is not logged in.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    void setValue(@NotNull byte[] value) throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Opens an readable stream on the data of this binary value.
     * 
     * @return
     *      An readable stream on the data of this binary value.
     * @throws LoginException
     *          The current user is not logged in.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    @NotNull
    InputStream openDataInputStream() throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Opens an writable stream on the data of this binary value. The stream must be closed to persist the
     * changes made to this binary value.
     * 
     * @param truncate
     *      If set to {@code true}, the current value is replaced with the value getting written.
     * @return
     *      An writable stream on the data of this binary value.
     * @throws LoginException
     *          The current user is not logged in.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    @NotNull
    OutputStream openDataOutputStream(boolean truncate) throws LoginException, StorageConnectorException, IOException;
}
