package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

/**
 * Represents a part of a content.
 */
public interface IContentPart {
    /**
     * Gets the content part ID as a HEX byte string.
     * @return The content part ID as a HEX byte string.
     */
    String getId();
    
    /**
     * Gets the description of the content part.
     *
     * @return The description.
     */
    String getDescription();
    
    /**
     * Sets the description of the content part.
     * @param value The description.
     * @throws NullPointerException
     *      value is a null reference.
     */
    void setDescription(@NotNull String value);
    
    /**
     * Gets the content part extension.
     *
     * @return The content part extension.
     */
    String getExtension();
    
    /**
     * Gets the MIME type of the content part.
     * 
     * @return The MIME type of the content part.
     */
    @NotNull
    String getContentType();
    
    /**
     * Gets the size of the content part in bytes. 
     * 
     * @return The size of the content part in bytes. 
     */
    long getSize();
    
    /**
     * Gets the time of the creation of the content part.
     *
     * @return The time of the creation of the content part. <code>null</code> in case the creation time
     * is not known.
     */
    @Nullable
    Calendar created();

    /**
     * Gets last modification time of the content part.
     *
     * @return The last modification time of the content part. <code>null</code> in case the modification
     * time is not known.
     */
    @Nullable
    Calendar modified();

    /**
     * Gets last access time of the content part.
     *
     * @return The last access time of the content part.<code>null</code> in case the access time
     * is not known.
     */
    @Nullable
    Calendar accessed();

    /**
     * Does the content part index.
     *
     * @return <code>true</code> if the content part has full-text was indexed on.
     */
    boolean isIndexed();

    /**
     * Is the content part signed.
     *
     * @return <code>true</code> if the content part was signed.
     */
    boolean isSigned();

    /**
     * Gets the parent content part of this content part.
     *
     * @return The parent content part of this content part. <code>null</code> in case this content part has out a parent.
     */
    @Nullable
    IContentPart getParent();

    /**
     * Gets the sub-parts of this content part.
     * 
     * @return 
     *      The sub-parts of this content part.
     */
    @NotNull
    IReadOnlyList<IContentPart> getSubParts();

    /**
     * Opens an readable stream on the data of this content part.
     * 
     * @return
     *      An readable stream on the data of this content part.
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
    
    /**
     * Clones the content part to the specified target entity.
     * 
     * @param targetEntity
     *      The target entity, where this content part get cloned to. 
     * @param key
     *      Specifies the type of the {@code key} parameter. Supported 
     *      key types are:
     *      <ul>
     *      <li>TYPE_ID: a valid target entity ID.
     *      <li>TYPE_EXTERNAL_ID: a valid external ID.
     *      <li>TYPE_EXTERNAL_PATH: a valid external path.
     *      <li>TYPE_CLASSIFICATION_CODE: a valid classification code.
     *      </ul> 
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    void clone(@NotNull IEntity targetEntity, @NotNull String key) throws StorageConnectorException, IOException;

    /**
     * Delete the content part from the parent entity.
     * 
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    void detach() throws StorageConnectorException, IOException;
    
    /**
     * Moves the content part to the specified target entity.
     * 
     * @param targetEntity
     *      The target entity, where this content part get moved to. 
     * @param key
     *      Specifies the type of the {@code key} parameter. Supported 
     *      key types are:
     *      <ul>
     *      <li>TYPE_ID: a valid target entity ID.
     *      <li>TYPE_EXTERNAL_ID: a valid external ID.
     *      <li>TYPE_EXTERNAL_PATH: a valid external path.
     *      <li>TYPE_CLASSIFICATION_CODE: a valid classification code.
     *      </ul>
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    void move(@NotNull IEntity targetEntity, @NotNull String key) throws StorageConnectorException, IOException;
    
    /**
     * Moves the content part to the specified target entity.
     * 
     * @param keyType
     *      The type of the {@code key} parameter. Supported 
     *      key types are:
     *      <ul>
     *      <li>TYPE_ID: a valid target entity ID.
     *      <li>TYPE_EXTERNAL_ID: a valid external ID.
     *      <li>TYPE_EXTERNAL_PATH: a valid external path.
     *      <li>TYPE_CLASSIFICATION_CODE: a valid classification code.
     *      </ul>
     * @param key
     *      The unique identifier of the target entity. 
     * @param targetEntityDependency 
     *      The target entity dependency for the {@code key} parameter.
     *      <p>
     *      The following dependencies are currently supported:
     *      <ul>
     *      <li>entityAutoCreate:EntityId, which means, if the entity, which is identified 
     *      with the specified {@code key} doesn't exist, it is automatically created,
     *      with the preceeding entity with the id {@code targetEntityId}
     *      as parent and the name specified in {@code key} until the parent is reached
     *      for intermediate entries in {@code key}. For a successful
     *      creation,  all needed mandatory properties must be filled
     *      implicitly via content provider or explicitly via template.  
     *      <li>entityAutoCreate:EntityIdEncoding:EntityId, which means, if the entity,
     *      which is identified with the specified {@code key} doesn't
     *      exist, it is automatically created, with the preceeding entity with the specified
     *      encoded id as parent and the name of the specified {@code key}
     *      parameter until the parent is reached for intermediate entries in
     *      {@code key} on successfully creation.
     *      <li>entityAutoCreate, which means, if the entity, which is identified with the
     *      specified {@code key} doesn't exist, it is automatically created,
     *      with the preceeding entity with the entity identified by the
     *      {@code key-1} as parent and the name of the specified {@code key}
     *      parameter until the parent is reached for intermediate entries in
     *      {@code key} on successfully creation.
     *      </ul>
     *      <p>
     *      If an entity was successfully created the entities are not automatically checked
     *      in, they are in status 'preliminary' and the consuming app must manually
     *      check in the created entities.
     * 
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    void move(EntityIdKind keyType, @NotNull String key, @NotNull String targetEntityDependency) throws StorageConnectorException, IOException;
    
    /**
     * Queues the content part(s) for format conversion. If the corresponding part already exists and 
     * is online, this content part is converted immediately.
     * 
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    void queueForConvert() throws StorageConnectorException, IOException;
    
    /**
     * Queues the content part(s) for full text indexing. If the corresponding part already
     * exists and is online, these content parts are indexed immediately. 
     * 
     * @throws IOException
     *          There was an I/O error accessing the data.
     * @throws StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    void queueForIndex() throws StorageConnectorException, IOException;
}
