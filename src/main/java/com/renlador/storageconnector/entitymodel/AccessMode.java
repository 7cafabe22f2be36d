package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the access mode to be used when checking out a document.
 */
public enum AccessMode {
    /**
     * The document is checked out as read-only.
     */
    READ,
    /**
     * The complete content of the document is replaced on check in.
     */
    WRITE,
    /**
     * Both contents are left untouched. New content parts are added.
     */
    READ_WRITE  
}
