package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the entity type.
 */
public enum EntityType {   
    /**
     * Unknown entity type.
     */
    UNKNOWN,    
    /**
     * The entity is a class (container).
     */
    CLASS,   
    /**
     * The entity is a folder (source container).
     */
    FOLDER,
    /**
     * The entity is a document.
     */
    DOCUMENT,
    /**
     * A combination of any of the previous types.
     */
    ANY
}
