package com.renlador.storageconnector.services;

/**
 * Directory entity type.
 *
 */
public enum DirectoryEntityType {
    /**
     * Constant order fixes ordinal(); reordering changes any value derived from it.
     */
    UNKNOWN,
    USER,
    GROUP,
};
