package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;

import javax.security.auth.login.LoginException;

/**
 * Represents entity deletion stub for an entity which was just deleted.
 */
public interface IDeletionStub {
    /**
     * Gets the entity ID.
     * @return the entity ID.
     */
    String getId();
    
    /**
     * indicates whether the last item in classification code
     * is a container or not.
     * 
     */
    boolean isContainer();
    
    /**
     * Gets the classification code path fragment of the entity.
     * 
     * @return
     *      The classification code path fragment of the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getClassificationCode() throws StorageConnectorException;
    
    /**
     * Gets the public classification code path of this entity.
     * 
     * @return
     *      The public classification code path of this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getPublicClassificationCode() throws StorageConnectorException;
    
    
    /**
     * Gets the title of the entity.
     *
     * @return The title of the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    @NotNull
    String getTitle() throws StorageConnectorException;

    /**
     * Gets the description of the entity.
     *
     * @return The description of the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getDescription() throws StorageConnectorException;
    
    /**
     * Gets the date/time of the entity deletion.
     *
     * @return The date/time of the entity deletion.
     */
    @NotNull
    public Calendar deleted() throws StorageConnectorException;

    /**
     * Gets the user who deleted the entity.
     *
     * @return The user who deleted the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    @NotNull
    IDirectoryEntity getAgent() throws StorageConnectorException;

    /**
     * Gets the reason (and optional reference) for why the entity was
     * deleted.
     *
     * @return The reason (and optional reference) for why the entity was
     * deleted.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getReason() throws StorageConnectorException;

    /**
     * Gets the reference which is attached to the deletion reason.
     *
     * @return The reference which is attached to the deletion reason.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     */
    String getReference() throws StorageConnectorException;
    
    /**
     * Gets the amount of sub-entities of a deleted entity.
     *
     * @return The amount of sub-entities of a deleted entity.
     */
    long subEntityCount();
    
    /**
     * Gets a collection of deletion stubs which reflects the sub-entities which
     * have been deleted (or disposed) in a container.
     * 
     * @param entityFilter
     *      The entity filter to use.
     * @param sortKeys
     *      Sort keys of type EntitySortKey.
     * @param properties
     *      The properties which should be included in the result.
     * 
     * @return
     *      The collection of deletion stubs.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error accessing the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws LoginException
     *          Current user is not logged in. The operation is not allowed on not existing entities.
     */
    @NotNull
    IEntityCollection<IDeletionStub> getSubEntities(@Nullable EntityFilter entityFilter, @Nullable Collection<EntitySortKey> sortKeys, @Nullable Collection<String> properties)
            throws LoginException, StorageConnectorException, IOException;
}
