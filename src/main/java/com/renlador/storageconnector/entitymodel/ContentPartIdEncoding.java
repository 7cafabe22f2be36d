package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the encoding of a content part ID.
 */
public enum ContentPartIdEncoding {    
    /**
     * The id is encoded as BASE16.
     */
    BASE16,
    /**
     * The id is encoded as BASE64.
     */
    BASE64,
    /**
     * The id is encoded as BASE85.
     */
    BASE85    
}
