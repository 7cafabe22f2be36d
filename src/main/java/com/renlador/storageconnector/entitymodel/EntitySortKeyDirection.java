package com.renlador.storageconnector.entitymodel;

/**
 * Represents the entities sort direction.
 */
public enum EntitySortKeyDirection {   
    /**
     * Specifies that the entities order is in ascending direction.
     */
    ASCENDING,
    /**
     * Specifies that the entities order is in descending direction.
     */
    DESCENDING
}
