package com.renlador.storageconnector;

import com.renlador.GlobalizedResourceBundle;

/**
 * Eagerly built single resource bundle for this package, loaded from the Resources base name.
 * StorageConnectorException reads its messages from this instance through getInstance.
 */
class StorageConnectorResourceBundle extends GlobalizedResourceBundle 
{
    private static final String PACKAGE = "com.renlador.storageconnector";
    private static final StorageConnectorResourceBundle mInstance = new StorageConnectorResourceBundle();
    
    private StorageConnectorResourceBundle()
    {
        super("com.renlador.storageconnector.Resources");
    }
    
    static synchronized StorageConnectorResourceBundle getInstance()
    {
        return mInstance;
    }
}
