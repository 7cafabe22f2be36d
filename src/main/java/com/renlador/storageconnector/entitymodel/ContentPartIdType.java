package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the type of a content part ID.
 */
public enum ContentPartIdType {
    /**
     * 192-bit based ID.
     */
    ID192,
    /**
     * 256-bit based ID.
     */
    ID256
}
