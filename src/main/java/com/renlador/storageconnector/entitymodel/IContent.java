package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Represents the content of an entity.
 */
public interface IContent extends IReadOnlyContent {
    /**
     * Gets the effective part rights which apply to the current user.
     *
     * @return The effective part rights which apply to the current user.
     */
    @Nullable
    IReadOnlyPropertyRights getEffectiveRights();

    /**
     * Sets the list of parts which represent the content of an entity.
     *
     * @param value
     *            The list of parts.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     */
    void setParts(@NotNull List<IContentPart> value) throws StorageConnectorException;

    /**
     * Clones parts of an entity.
     * 
     * @param targetEntity
     *            The target entity, where the cloned parts are added.
     * @param key
     *            Specifies the type of the {@code key} parameter. Supported
     *            key types are:
     *            <ul>
     *            <li> TYPE_ID: a valid target entity ID.
     *            <li> TYPE_EXTERNAL_ID: a valid external ID.
     *            <li> TYPE_EXTERNAL_PATH: a valid external path.
     *            <li> TYPE_CLASSIFICATION_CODE: a valid classification code.
     *            </ul>
     * @param partIds
     *            A list of content part IDs, which should be cloned. If the
     *            list contains IDs which do not belong to the parent entity, or
     *            do not exist an exception is reported.
     * @throws NullPointerException
     *             targetEntity is a null reference or partIds is a (@code null}
     *             reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void cloneParts(@NotNull IEntity targetEntity, @NotNull String key, @NotNull Collection<String> partIds)
            throws StorageConnectorException, IOException;

    /**
     * Deletes parts from an entity.
     * 
     * @param partIds
     *            A list of content part IDs, which should be deleted. If the
     *            list contains IDs which do not belong to the parent entity, or
     *            do not exist an exception is reported.
     * @throws NullPointerException
     *             partIds is a (@code null} reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void detachParts(@NotNull Collection<String> partIds) throws StorageConnectorException, IOException;

    /**
     * Moves parts from an entity.
     * 
     * @param targetEntity
     *            The target entity, where the moved parts are added.
     * @param partIds
     *            A list of content part IDs, which should be moved. If the list
     *            contains IDs which do not belong to the parent entity, or do
     *            not exist an exception is reported.
     * @throws NullPointerException
     *             targetEntity is a null reference or partIds is a (@code null}
     *             reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void moveParts(@NotNull IEntity targetEntity, @NotNull String key, @NotNull Collection<String> partIds)
            throws StorageConnectorException, IOException;

    /**
     * Moves parts from an entity.
     * 
     * @param type
     *            This parameter specifies the type of {@code key}
     * @param key
     *            Specifies the type of the {@code key} parameter. Supported key
     *            types are:
     *            <ul>
     *            <li> TYPE_ID: a valid target entity ID.
     *            <li> TYPE_EXTERNAL_ID: a valid external ID.
     *            <li> TYPE_EXTERNAL_PATH: a valid external path.
     *            <li> TYPE_CLASSIFICATION_CODE: a valid classification code.
     *            </ul>
     * @param targetEntityDependency
     *            The target entity dependency for the {@code key} parameter.
     *            <p>
     *            The following dependencies are currently supported:
     *            <ul>
     *            <li> entityAutoCreate:EntityId, which means, if the entity,
     *            which is identified with the specified {@code key} doesn't
     *            exist, it is automatically created, with the preceeding entity
     *            with the id {@code targetEntityId} as parent and the name
     *            specified in {@code key} until the parent is reached for
     *            intermediate entries in {@code key}. For a successful creation,
     *            all needed mandatory properties must be filled implicitly via
     *            content provider or explicitly via template.
     *            <li> entityAutoCreate:EntityIdEncoding:EntityId, which means,
     *            if the entity, which is identified with the specified
     *            {@code key} doesn't exist, it is automatically created, with
     *            the preceeding entity with the specified encoded id as parent
     *            and the name of the specified {@code key} parameter until the
     *            parent is reached for intermediate entries in {@code key} on
     *            successfully creation.
     *            <li> entityAutoCreate, which means, if the entity, which is
     *            identified with the specified {@code key} doesn't exist, it is
     *            automatically created, with the preceeding entity with the
     *            entity identified by the {@code key-1} as parent and the name
     *            of the specified {@code key} parameter until the parent is
     *            reached for intermediate entries in {@code key} on successfully
     *            creation.
     *            </ul>
     *            If an entity was successfully created the entities are not
     *            automatically checked in, they are in status 'preliminary' and
     *            the consuming app must manually check in the created entities.
     * @param partIds
     *            A list of content part IDs, which should be moved. If the list
     *            contains IDs which do not belong to the parent entity, or do
     *            not exist an exception is reported.
     * @throws NullPointerException
     *             key or targetEntityDependency or partIds is a (@code null}
     *             reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void moveParts(EntityIdKind type, @NotNull String key, @NotNull String targetEntityDependency,
            @NotNull Collection<String> partIds) throws StorageConnectorException, IOException;

    /**
     * Queues the given content parts for format conversion. If the
     * corresponding parts already exist and are online, these content parts are
     * converted immediately.
     * 
     * @param partIds
     *            The ids of content parts.
     * @throws NullPointerException
     *             partIds is a null reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void queuePartsForConvert(@NotNull Collection<String> partIds) throws StorageConnectorException, IOException;

    /**
     * Queues given content parts for full text indexing. If the corresponding
     * parts already exist and are online, these content parts are indexed
     * immediately.
     * 
     * @param partIds
     *            The ids of content parts.
     * @throws NullPointerException
     *             partIds is a null reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     * @throws IOException
     *             There was an I/O error accessing the data.
     */
    void queuePartsForIndex(@NotNull Collection<String> partIds) throws StorageConnectorException, IOException;

    /**
     * Removes all part from the entity.
     * 
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error during the interaction with the library.
     */
    void clear() throws StorageConnectorException;
}
