package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;

/**
 * Represents a disposition hold entry which is assigned to an entity.
 */
public interface IDispositionHoldEntry {
    /**
     * Indicates whether the disposition hold entry is inherited from a
     * container entity.
     *
     * @return <code>true</code> if the disposition hold entry is inherited
     * from a container entity; <code>false</code> otherwise.
     */
    boolean isInherited();

    /**
     * Gets the disposition hold which was applied to the entity.
     *
     * @return The disposition hold which was applied to the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    @NotNull
    IDispositionHold getDefinition() throws StorageConnectorException;

    /**
     * Deletes this disposition hold entry from the entity.
     *
     * This method returns no result. The disposition hold entry is specified
     * by this entry object.
     *
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          if the disposition hold entry cannot be deleted.
     */
    void delete() throws StorageConnectorException;
}
