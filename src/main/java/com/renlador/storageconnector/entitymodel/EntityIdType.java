package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the type of entity IDs.
 */
public enum EntityIdType {   
    /**
     * 192-bit based ID, which is the default type for entities.
     */
    ID192,
    /**
     * 256-bit based ID.
     */
    ID256
}
