package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the encoding of entity IDs.
 */
public enum EntityIdEncoding {   
    /**
     * The ID is encoded as BASE16, which is the default encoding for entities.
     */
    BASE16,
    /**
     * The ID is encoded as BASE64. BASE64 can be used if BASE16 based IDs are too long.
     */
    BASE64,
    /**
     * The ID is encoded as BASE85. BASE85 can be used if BASE16 and BASE64 based IDs are too long.
     */
    BASE85
}
