/*
 * Adds to IEntityStub a non-null list of content description strings; reading that list may throw
 * StorageConnectorException.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;

public interface ISearchedEntityStub extends IEntityStub
{
    @NotNull
    public IReadOnlyList<String> getContentDescriptions()
            throws StorageConnectorException;
}
