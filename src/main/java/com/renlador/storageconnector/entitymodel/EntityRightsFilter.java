package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the rights of ACL entries.
 */
public enum EntityRightsFilter {
    /**
     * Enables read access.
     */
    READ_ACCESS,
    /**
     * Enables write access.
     */
    WRITE_ACCESS,
    /**
     * Enables moving an entity into a folder or deleting an entity.
     */
    MOVE_ACCESS,
    /**
     * Enables deleting an entity.
     */
    DELETE_ACCESS,
    /**
     * Enables changing rights.
     */
    CHANGE_RIGHTS,
    /**
     * Enables creating sub entities in a container.
     */
    CREATE_SUB_ENTITIES,
    /**
     * Enables changing the security class assigned to entities.
     */
    CHANGE_SECURITY_CLASS,
    /**
     * Enables changing the status assigned to entities.
     */
    CHANGE_STATUS,
    /**
     * Enables changing retention settings of entities.
     */
    CHANGE_RETENTION,
    /**
     * Enables creating references to an entity.
     */
    CREATE_REFERENCES
}
