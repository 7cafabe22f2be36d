/*
 * Exceptions for this package that carry a resource name instead of literal text. Each constructor
 * passes the shared package resource bundle, the resource name and any cause or arguments to the
 * base class, so message lookup and formatting happen there.
 */
package com.renlador.storageconnector;

import com.renlador.GlobalizedException;

import java.util.ResourceBundle;

/** This class represents an exception specific to the StorageConnector package. */
public class StorageConnectorException extends GlobalizedException
{  
    private static final long serialVersionUID = -852156858530947642L;
    private static ResourceBundle mResources = StorageConnectorResourceBundle.getInstance();
    
    public StorageConnectorException(String resourceName) 
    {
        super(mResources, resourceName);
    }
    
    /**
     * Java prefers this fixed-arity form over the varargs one for a call with exactly one extra
     * argument.
     */
    public StorageConnectorException(String resourceName, Object arg0) 
    {
        super(mResources, resourceName, arg0);
    }
    
    public StorageConnectorException(String resourceName, Object... args) 
    {
        super(mResources, resourceName, args);
    }
        
    /**
     * A Throwable second argument picks this constructor over the single-Object one, because it is
     * more specific, so the Throwable becomes the cause rather than a message argument.
     */
    public StorageConnectorException(String resourceName, Throwable cause) 
    {
        super(mResources, resourceName, cause);
    }
    
    public StorageConnectorException(String resourceName, Throwable cause, Object arg0) 
    {
        super(mResources, resourceName, cause, arg0);
    }
    
    public StorageConnectorException(String resourceName, Throwable cause, Object... args) 
    {
        super(mResources, resourceName, cause, args);
    }
}
