package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the kind of deletion.
 */
public enum DeletionKind {
    /**
     * The entity got deleted only (default).
     */
    DELETED,
    /**
     * The entity got disposed as well.
     */
    DISPOSED    
}
