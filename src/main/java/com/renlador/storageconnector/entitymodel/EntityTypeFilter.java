package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the entity type filter.
 */
public enum EntityTypeFilter {
    /**
     * Allow classes.
     */
    CLASSES,
    /**
     * Allow folders.
     */
    FOLDERS,
    /**
     * Allow documents.
     */
    DOCUMENTS
}
