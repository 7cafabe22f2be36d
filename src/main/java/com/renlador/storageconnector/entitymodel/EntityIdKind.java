package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the entity ID kind.
 */
public enum EntityIdKind {
    /**
     * The kind is unknown.
     */
    UNKNOWN,
    /**
     * Internal ID.
     */
    INTERNAL,
    /**
     * External ID.
     */
    EXTERNAL,
    /**
     * Classification code ID.
     */
    CLASSIFICATION_CODE
}
