package com.renlador.storageconnector.entitymodel;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * Represents a draft which allows to create new entities or check out existing ones from a document management
 * system. The draft object must be closed to release its resources. For entities which are part of an
 * entity store, the dispose draft object should be kept until the requested/created entity
 * versions of the parent entity have been checked in.
 * <p>
 * Draft entity IDs do not correspond to the foreign entity ID (the ID of
 * the entity which is drafted).
 */
public interface IDraft extends IAutoCloseable {
    /**
     * Gets the ID of the draft.
     * 
     * @return 
     *      The ID of the draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    String getId() throws StorageConnectorException;
    
    /**
     * Gets the title of the entity draft.
     *
     * @return The title of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    String getTitle() throws StorageConnectorException;

    /**
     * Sets the title of the entity draft.
     *
     * @param value The title of the entity draft.
     * @throws NullPointerException
     *      value is a null reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    void setTitle(@NotNull String value) throws StorageConnectorException;

    /**
     * Gets the description of the entity draft.
     *
     * @return The description of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    String getDescription() throws StorageConnectorException;

    /**
     * Sets the description of the entity draft.
     *
     * @param value The description of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    void setDescription(@Nullable String value) throws StorageConnectorException;

    /**
     * Gets the ID of the entity from which this entity draft was derived.
     *
     * @return The ID of the entity. This may be <code>null</code> if the draft
     * was checked out via a stored query object.
     * <p/>
     * The property is defined only for type EntityItem (Item or Document),
     * otherwise it returns <code>null</code>.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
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
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    Calendar created() throws StorageConnectorException;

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
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    Calendar modified() throws StorageConnectorException;

    /**
     * Gets user who made the last modifications to this entity.
     *
     * @return The user who made the last modifications or <code>null</code>
     * if unknown.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @Nullable
    IDirectoryEntity getModifiedBy() throws StorageConnectorException;
    
    /**
     * Gets last access date of the entity draft.
     * <p>
     * Updated when getting entity version.
     *
     * @return last access date of the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    Calendar accessed() throws StorageConnectorException;

    /**
     * Gets the entity ACL which contains ACL entries for the entity draft.
     *
     * @return The entity ACL which contains ACL entries for the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IACL getACL() throws StorageConnectorException;

    /**
     * Gets the effective rights structure for the entity draft.
     *
     * @return The effective rights structure for the entity draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyEntityRights getEffectiveRights() throws StorageConnectorException;
    
    /**
     * Gets the creator of this draft.
     *
     * @return The creator of this draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IDirectoryEntity getCreator() throws StorageConnectorException;
    
    /**
     * Gets the owner of this entity.
     *
     * @return The owner of this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @Nullable
    IDirectoryEntity getOwner() throws StorageConnectorException;

    /**
     * Sets the owner of this entity.
     *
     * @param value The owner of this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    void setOwner(@Nullable IDirectoryEntity value) throws StorageConnectorException;
    
    /**
     * Gets the email specific data of the entity draft.
     *
     * @return The email specific data of the entity draft. <code>null</code> if the entity is not an email entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @Nullable
    IEmailEntity getEmailEntity() throws StorageConnectorException;

    /**
     * Gets the physical specific data of the entity draft.
     *
     * @return The physical specific data of the entity draft.<code>null</code> if the entity is not a physical entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @Nullable
    IPhysicalEntity getPhysicalEntity() throws StorageConnectorException;

    /**
     * Gets the entity template, which describes the meta-data of an entity.
     *
     * @return The entity template, which describes the meta-data of an entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    ITemplate getTemplate() throws StorageConnectorException;

    /**
     * Gets the keywords which describe the entity. Keywords are an alternate
     * way of describing entities in addition to the values of the properties
     * assigned to an entity draft by its template.
     *
     * @return An enumeration of keywords which describe the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyList<String> getKeywords() throws StorageConnectorException;

    /**
     * Sets the keywords which describe the entity. Keywords are an alternate
     * way of describing entities in addition to the values of the properties
     * assigned to an entity draft by its template.
     *
     * @param value An enumeration of keywords which describe the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    void setKeywords(@Nullable List<String> value) throws StorageConnectorException;

    /**
     * Gets the categories assigned to the entity.
     *
     * @return The categories assigned to the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyList<String> getCategories() throws StorageConnectorException;

    /**
     * Sets the categories to assign to the entity.
     *
     * @param value The categories assigned to the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    void setCategories(@Nullable List<String> value) throws StorageConnectorException;

    /**
     * Gets the system property collection associated with the entity.
     *
     * @return The system property collection associated with the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties() throws StorageConnectorException;
    
    /**
     * Gets the collection of properties which describe the entity.
     *
     * @return The collection of properties which describe the entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyMap<String, IProperty> getProperties() throws StorageConnectorException;  
    
    /**
     * Creates a new string value for use with this draft. The result is never null. Like the other
     * create methods, it reports a missing login as LoginException, library errors as
     * StorageConnectorException and data access errors as IOException rather than returning a
     * partial object.
     */
    @NotNull
    IStringMaxValue createStringMaxValue() throws LoginException, StorageConnectorException, IOException;
    
    /**
     * The returned binary value keeps its data out of memory: its output stream must be closed
     * before written data is persisted, and reading through openDataInputStream avoids holding the
     * whole value the way getValue does. Unlike createContentPart's name, contentType carries no
     * null annotation. The result is never null; failures surface as LoginException when the user
     * is not logged in, StorageConnectorException from the library, or IOException from data
     * access.
     */
    @NotNull
    IBinaryValue createBinaryValue(String contentType) throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Gets the specified system property for this entity.
     *
     * @param value Specifies the system property type to retrieve.
     * @return The specified system property for this entity.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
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
     * @throws NullPointerException
     *          value is a null reference.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     */
    @NotNull
    IReadOnlyList<IPickListValue> getPickListValues(SystemProperty value) throws StorageConnectorException;
    
    /**
     * Save the changes to the entity draft.
     * 
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    void save() throws StorageConnectorException, IOException;
     
    /**
     * Saves the changes to the entity draft and specifies whether to keep the draft open.
     * 
     * @param keepOpen Indicates whether to keep the draft open. <code>true</code> if the draft is kept
     * open.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    void save(boolean keepOpen) throws StorageConnectorException, IOException;
    
    /**
     * Closes a draft and releases all resources which are associated with.
     * 
     * @throws com.renlador.storageconnector.StorageConnectorException
     *          There was an error during the interaction with the library.
     * @throws IOException
     *          There was an I/O error accessing the data.
     */
    void close() throws StorageConnectorException, IOException;
    
    /**
     * Gets the default content. The content contains all the different parts
     * which belong to the draft, e.g. pictures, images, etc.
     * 
     * @return
     *      The default content.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IContent getContent() throws StorageConnectorException;
    
    /**
     * Gets the custom content of the draft.
     * 
     * @return 
     *      The custom content of the draft.
     * @throws com.renlador.storageconnector.StorageConnectorException
     *      There was an error accessing the library.
     */
    @NotNull
    IReadOnlyMap<String, IContent> getCustomContents() throws StorageConnectorException;
    
    /**
     * Creates a new content part for this draft.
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
