package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;

/**
 * Represents the Access Control List (ACL) for an entity. An entity has entity
 * ACL entries as well as property ACL entries.
 */
public interface IACL {
    /**
     * Gets a collection of all entity ACL entries.
     * 
     * @return A collection of all entity ACL entries.
     */
    @NotNull
    IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IEntityACLEntry> getEntries();

    /**
     * Gets a collection of all property ACL entries.
     * 
     * @return A collection of all property ACL entries.
     */
    @NotNull
    IReadOnlyMap<String, IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>> getPropertyEntries();

    /**
     * Adds a new entity ACL entry with empty rights.
     * 
     * @param type
     *            Specifies the subject type.
     * @param subject
     *            Specifies either the identifier of the directory entity or the
     *            attribute name. For a directory entity, use the entity ID, a
     *            user name plus realm or an e-mail address.
     * 
     * @throws StorageConnectorException
     *             if the entity ACL entry cannot be add.
     */
    @NotNull
    IEntityACLEntry addEntry(ACLEntrySubjectType type, @NotNull String subject) throws StorageConnectorException;

    /**
     * Adds a new property ACL entry with empty rights.
     * 
     * @param name
     *            Specifies a property name.
     * @param type
     *            Specifies the subject type.
     * @param subject
     *            Specifies either the identifier of the directory entity or the
     *            attribute name. For a directory entity, use the entity ID, a
     *            user name plus realm or an e-mail address.
     * 
     * @throws StorageConnectorException
     *             if the property ACL entry cannot be add.
     */
    @NotNull
    IPropertyACLEntry addPropertyEntry(@NotNull String name, ACLEntrySubjectType type, @NotNull String subject)
            throws StorageConnectorException;
}
