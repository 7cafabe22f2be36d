package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

/**
 * Represents a disposition hold definition of an entity.
 */
public interface IDispositionHold {
    /**
     * Gets the Id of the disposition hold.
     *
     * @return The Id of the disposition hold.
     */
    String getId();

    /**
     * Gets the name of the disposition hold.
     *
     * @return The name of the disposition hold.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getName() throws StorageConnectorException;

    /**
     * Gets the description of the disposition hold.
     *
     * @return The description of the disposition hold.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getDescription() throws StorageConnectorException;

    /**
     * Gets the creator of this entity.
     *
     * @return The creator of this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    @NotNull
    IDirectoryEntity getCreator() throws StorageConnectorException;

    /**
     * Gets the creation time of the disposition hold definition.
     *
     * @return The creation time of the disposition hold definition.
     */
    @NotNull
    Calendar created();

    /**
     * Gets the last modification time of the disposition hold definition.
     *
     * @return The last modification time of the disposition hold definition.
     */
    @NotNull
    Calendar modified();

    /**
     * Gets the last access time of the disposition hold definition.
     *
     * @return The last access time of the disposition hold definition.
     */
    @NotNull
    Calendar accessed();

    /**
     * Gets the reason (and optional reference) for placing a disposition hold.
     *
     * @return The reason (and optional reference) for placing a disposition hold.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getReason() throws StorageConnectorException;
}
