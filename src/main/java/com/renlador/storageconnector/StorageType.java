package com.renlador.storageconnector;

/**
 * Enumeration of supported Storage Connectors
 */
public enum StorageType
{		
    /** File system. */
    FILE_SYSTEM,
    
    /** Archive server. */
    IMIS_ARC,
    
    /** LNDI MSS server. */
    LNDI_MSS,
    
    /** ODMA server. */
    ODMA,
    
    /** IBM Domino DOC. */
    DOMINO_DOC,

    /** IBM Content Manager. */
    CONTENT_MANAGER,
};
