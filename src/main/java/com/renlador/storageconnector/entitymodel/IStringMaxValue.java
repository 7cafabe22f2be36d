/*
 * Holds a string value that can be read or set whole, or streamed through openDataInputStream and
 * openDataOutputStream, which takes an append flag. Every method declares LoginException,
 * StorageConnectorException and IOException.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.security.auth.login.LoginException;

public interface IStringMaxValue
{
    public String getValue()
            throws LoginException, StorageConnectorException, IOException;

    public void setValue(@NotNull String value)
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public InputStream openDataInputStream()
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public OutputStream openDataOutputStream(boolean append)
            throws LoginException, StorageConnectorException, IOException;
}
