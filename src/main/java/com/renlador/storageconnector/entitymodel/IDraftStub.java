package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

/**
 * Represents a draft which allows to create new entities or check out existing
 * ones from a document management system. The draft object must be closed to
 * release its resources. For entities which are part of an entity store, the
 * dispose draft object should be kept until the requested/created entity
 * versions of the parent entity have been checked in.
 * <p>
 * Draft entity IDs do not correspond to the foreign entity ID (the ID of the
 * entity which is drafted).
 */
public interface IDraftStub {
    /**
     * Gets the id of the draft.
     *
     * @return The id of the draft.
     */
    String getId();

    /**
     * Gets the title of the entity draft.
     *
     * @return The title of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    @NotNull
    String getTitle() throws StorageConnectorException;
        
    /**
     * Gets the description of the entity draft.
     *
     * @return The description of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    String getDescription() throws StorageConnectorException;
    
    /**
     * Gets the ID of the entity from which this entity draft was derived.
     *
     * @return The ID of the entity. This may be <code>null</code> if the draft
     *         was checked out via a stored query object.
     * <p/>
     *         The property is defined only for type EntityItem (Item or
     *         Document), otherwise it returns <code>null</code>.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    String getSourceId() throws StorageConnectorException;
    
    /**
     * Gets creation date of the entity draft.
     * <p>
     * For newly created drafts, this is the date the draft was created, for
     * checked out entity versions it is the date the entity was created, not
     * when it was checked out.
     *
     * @return creation date of the entity draft.
     */
    @NotNull
    Calendar created();

    /**
     * Gets modification date of the entity draft.
     * <p>
     * When an entity is checked out, this date changes only for writable
     * versions, not for read-only versions. For example, a version 1.0 document
     * may have 1.8 years old modification date, while the newer version 2.0 is
     * modified only a few minutes ago.
     * <p>
     * For newly created drafts, this date changes each time the draft is
     * modified until it is saved.
     *
     * @return modification date of the entity draft.
     */
    @NotNull
    Calendar modified();

    /**
     * Gets user who made the last modifications to this entity draft.
     * 
     * @return The user who made the last modifications to this entity draft 
     * or <code>null</code> if not checked out.
     */
    @Nullable
    IDirectoryEntity getModifiedBy();

    /**
     * Gets last access date of the entity draft.
     * <p>
     * Updated when getting entity version.
     *
     * @return last access date of the entity draft.
     */
    @NotNull
    Calendar accessed();
    
    /**
     * Gets the effective rights structure for the entity draft.
     *
     * @return The effective rights structure for the entity draft.
     */
    @NotNull
    IReadOnlyEntityRights getEffectiveRights();
    
    /**
     * Gets the creator of this draft.
     *
     * @return The creator of this draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    @NotNull
    IDirectoryEntity getCreator() throws StorageConnectorException;
    
    /**
     * Gets the owner of this entity.
     *
     * @return The owner of this entity. <code>null</code> if the entity has no
     *         owner.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    @Nullable
    IDirectoryEntity getOwner() throws StorageConnectorException;

    /**
     * Gets the entity template, which describes the meta-data of an entity.
     *
     * @return The entity template, which describes the meta-data of an entity.
     */
    @NotNull
    ITemplate getTemplate();

    /**
     * Gets the keywords which describe the entity. Keywords are an alternate
     * way of describing entities in addition to the values of the properties
     * assigned to an entity draft by its template.
     *
     * @return An enumeration of keywords which describe the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    @NotNull
    IReadOnlyList<String> getKeywords() throws StorageConnectorException;

    /**
     * Gets the categories assigned to the entity.
     *
     * @return The categories assigned to the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *             There was an error accessing the library.
     */
    @NotNull
    IReadOnlyList<String> getCategories() throws StorageConnectorException;
    
    /**
     * Gets the system property collection associated with the entity draft.
     *
     * @return The system property collection associated with the entity draft.
     */
    @NotNull
    IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties();
    
    /**
     * Gets the collection of properties which describe the entity draft.
     * 
     * @return The collection of properties which describe the entity draft.
     */
    @NotNull
    IReadOnlyMap<String, IReadOnlyProperty> getProperties();
    
    /**
     * Gets the default content. The content contains all the different parts
     * which belong to the draft stub, e.g. pictures, images, etc.
     * 
     * @return
     *      The default content.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyContent getContent() throws StorageConnectorException;
    
    /**
     * Gets the custom content of the draft stub.
     * 
     * @return 
     *      The custom content of the draft stub.
     */
    @NotNull
    IReadOnlyMap<String, IReadOnlyContent> getCustomContents();
    
    /**
     * Gets the specified system property for this entity.
     *
     * @param value Specifies the system property type to retrieve.
     * @return The specified system property for this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws NullPointerException
     *          value is a null reference.
     */
    @NotNull
    IReadOnlyProperty getSystemProperty(SystemProperty value) throws StorageConnectorException;

    /**
     * Indicates whether the values of a property are inherited from the
     * default property values of the template.
     *
     * @param value Specifies a property name constant from the template.
     * @return <code>true</code> if the values of the property are inherited;
     * otherwise, <code>false</code>.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    boolean areValuesInherited(SystemProperty value) throws StorageConnectorException;

    /**
     * Gets the pick list values of the specified property.
     *
     * @param value The name of the property.
     * @return A list of pick list values of the given property.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws NullPointerException
     *          value is a null reference.
     */
    @NotNull
    IReadOnlyList<IPickListValue> getPickListValues(SystemProperty value) throws StorageConnectorException;

    /**
     * Opens an entity draft instance and remove the close stub from the access time list. Opens a draft and
     * allows to access entity properties and to modify them.
     *
     * The draft object must be closed to release its resources. For entities which are part of an entity
     * store, the dispose draft object should be kept until the requested/created
     * entity versions of the parent entity have been checked in. This ensures
     * that all entity versions belonging to an entity store are checked into the
     * store at the same time. See the IFolder interface for additional
     * details.
     * 
     * @throws StorageConnectorException
     *      There was an error accessing the library.
     * @throws IOException
     *      There was an I/O error accessing the data.
     * @throws LoginException
     *      Current user is not logged in.
     */
    @NotNull
    IDraft open(AccessMode value) throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Checks in a specified entity draft.
     * 
     * @param version
     *      The major version of the checked in draft.
     * @param comment
     *      The comment on why the draft was checked in 
     * @return
     *      The entity id of the checked in draft.
     * @throws StorageConnectorException
     *      There was an error accessing the library.
     * @throws IOException
     *      There was an I/O error accessing the data.
     * @throws LoginException
     *      Current user is not logged in.
     */
    @NotNull
    String checkIn(Short version, String comment) throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Discards this entity draft.
     * 
     * @throws StorageConnectorException
     *      There was an error accessing the library.
     * @throws IOException
     *      There was an I/O error accessing the data.
     * @throws LoginException
     *      Current user is not logged in. The operation is not allowed on not existing entities.
     */
    void discard() throws LoginException, StorageConnectorException, IOException;
}
