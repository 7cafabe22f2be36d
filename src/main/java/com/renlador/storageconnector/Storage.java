package com.renlador.storageconnector;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

/** 
 * This class manages the documents in the document store.
 */
public abstract class Storage implements IAutoCloseable
{
    /**
     * Set once in the constructor and never reassigned in this class, so getStoreType reads it
     * without locking.
     */
    private StorageType mStoreType;
    
    /**
     * Guarded by this object's monitor through isClosed and setIsClosed. It is false until a
     * subclass marks the storage closed.
     */
    private boolean mClosed;
    /**
     * Both listener lists are read and changed only under this object's monitor. They keep
     * registration order and accept duplicates, so a listener added twice is notified twice.
     */
    private List<IConnectingListener> mConnectingListeners;
    private List<IAuthenticatingListener> mAuthenticatingListeners;
    
    /**
     * Global Constructor.
     */
    protected Storage(StorageType storeType) throws StorageConnectorException
    {
        // Registration runs before any field is set. A StorageConnectorException thrown here
        // aborts construction before the listener lists exist.
        StorageConnector.getInstance().addObjectRef(this);
        
        mStoreType = storeType;
        mClosed = false;
        // The lists are created here and never replaced, so the add, remove and notify methods
        // never see a null list.
        this.mConnectingListeners = new ArrayList<IConnectingListener>();
        this.mAuthenticatingListeners = new ArrayList<IAuthenticatingListener>();
    }
        
    public synchronized void addConnectingListener(IConnectingListener value)
    {
        this.mConnectingListeners.add(value);    
    }
	
	public synchronized void removeConnectingListener(IConnectingListener value)
	{
        // List.remove drops only the first entry equal to the argument. Removing a listener that
        // was never added does nothing.
        this.mConnectingListeners.remove(value);    
    }
    
    /**
     * Listeners run in registration order while this monitor is held, and the lock is reentrant. A
     * callback that adds or removes a connecting listener on this storage therefore changes the
     * list during the loop and gets a ConcurrentModificationException. An exception from a
     * listener ends the loop and reaches the caller, so the listeners after it are not notified.
     */
    synchronized void onConnecting(ConnectingEvent e)
    {
        for (IConnectingListener listener : this.mConnectingListeners)
        {
            listener.connecting(e);
        }                
    }
    
    /**
     * The same list rules apply as for connecting listeners: order is kept, duplicates are
     * allowed, and removal drops one entry.
     */
    public synchronized void addAuthenticatingListener(IAuthenticatingListener value)
    {
        this.mAuthenticatingListeners.add(value);    
    }
    
    public synchronized void removeAuthenticatingListener(IAuthenticatingListener value)
    {
        this.mAuthenticatingListeners.remove(value);    
    }
    
    /**
     * The same rules apply as in onConnecting. It runs under this monitor in registration order,
     * callbacks must not change this list, and a throwing listener ends the loop for the rest.
     */
    synchronized void onAuthenticating(AuthenticatingEvent e)
    {
        for (IAuthenticatingListener listener : this.mAuthenticatingListeners)
        {
            listener.authenticating(e);
        }                
    }
        
    /**
     * Synchronized so that a value written by setIsClosed on one thread is visible to callers on
     * another thread.
     */
    public synchronized boolean isClosed()
    {
        return mClosed;
    }
    
    /**
     * For subclasses. The base class only ever writes false, in the constructor.
     */
    protected synchronized void setIsClosed(boolean value)
    {
        this.mClosed = value;
    }
    
    /**
     * Not synchronized, because the field is written only during construction.
     */
    public StorageType getStoreType()
	{
		return mStoreType;
	}
	
	// Store Management
	
	@NotNull 
	public abstract String getStoreInfo() throws StorageConnectorException;
	
	/**
	 * These are store-wide figures. The getProfile methods further down report the same quantities
	 * for a single profile.
	 */
	public abstract long getCapacity() throws StorageConnectorException, IOException;
	
	public abstract long getSpaceAvailable() throws StorageConnectorException, IOException;
	
	public abstract long getSpaceUsed() throws StorageConnectorException, IOException;
	
	/**
	 * Returns int, unlike the long space figures around it.
	 */
	public abstract int objectCount() throws StorageConnectorException, IOException;

	/**
	 * Declares no checked exceptions, unlike auditLogQuery.
	 */
	@NotNull 
	public abstract AuditLog getAuditLog();
    
	// Basic Document Management
	
	/**
	 * Create a new document for storage and use.
	 *
	 * @param mimeType Mime type of the new document to create.
	 * @return A new open document ready to receive content.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
     * 
     * @see #createObject(String, String, Map)
	 */
	@NotNull 
	public abstract Document createObject(String profile, @NotNull String mimeType)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Create a new document for storage and use.
	 *
	 * @param mimeType Mime type of the new document to create.
     * @param properties Arguments to be passed to the document.
	 * @return A new open document ready to receive content.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
     * 
     * @see #createObject(String, String)
	 */
	@NotNull 
	public abstract Document createObject(String profile, @NotNull String mimeType, @Nullable Map properties)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Open an existing document from the store.
	 *
	 * @param objectId Object id (internal or external) of the document to open.
	 * @param access Requested access to the document.
	 * @return An open document.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract Document openObject(@NotNull String objectId, DocumentAccess access)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Open an existing document from the store.
	 *
	 * @param objectId Object id (internal or external) of the document to open.
	 * @param access Requested access to the document.
     * @param properties Arguments to be passed to the document.
	 * @return An open document.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract Document openObject(@NotNull String objectId, DocumentAccess access, @Nullable Map properties)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Moves a document between profiles.
	 *
	 * @param objectId Object id (internal or external) of the existing document to move.
     * @param destinationProfile The destination profile to be resolved in the profile detector.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
    public abstract void moveObject(@NotNull String objectId, String destinationProfile)
        throws LoginException, StorageConnectorException, IOException;    
    
	/**
	 * Moves a document between profiles.
	 *
	 * @param objectId Object id (internal or external) of the existing document to move.
     * @param destinationProfile The destination profile to be resolved in the profile detector.
     * @param access Requested access to the document.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
    @NotNull 
    public abstract Document moveObject(@NotNull String objectId, String destinationProfile, 
                                        DocumentAccess access)
        throws LoginException, StorageConnectorException, IOException;    
    
	/**
	 * Deletes a document in the store.
	 *
	 * @param objectId Object id (internal or external) of the existing document to delete.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract void deleteObject(@NotNull String objectId)
		throws LoginException, StorageConnectorException, IOException;
	       
	/**
	 * Deletes a document in the store.
	 *
	 * @param objectId Object id (internal or external) of the existing document to delete.
     * @param properties Arguments to be passed to the document.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract void deleteObject(@NotNull String objectId, @Nullable Map properties)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Move a document to the store.
	 *
	 * @param source Document object contaiing the source for storing (note: this document will not be closed by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @return Returns a document wrapper to the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public Document storeObject(@NotNull Document source, String profile)
		throws LoginException, StorageConnectorException, IOException
	{
        // Checked explicitly so the exception names the argument, rather than surfacing as a bare
        // NullPointerException from source.getDefaultMime on the next line.
        if (null == source) throw new NullPointerException("source is a null reference.");
        
        // Uses the source document's own default MIME type and access mode. The four-argument
        // overload's contract leaves the source open, so the caller still owns and closes it.
        return this.storeObject(source, profile, source.getDefaultMime(), source.getAccessMode());
    }
    
	/**
	 * Move a document to the store.
	 *
	 * @param source Document object contaiing the source for storing (note: this document will not be closed by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @param access Document access mode.
	 * @return Returns a document wrapper to the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract Document storeObject(@NotNull Document source, String profile, String mimeType, DocumentAccess access)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Move a document to the store.
	 *
	 * @param source Full file name of the source document (note: this file will be deleted by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @param access Document access mode.
	 * @return Returns a document wrapper to the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract Document storeObject(@NotNull String source, String profile, String mimeType, DocumentAccess access)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Move a document to the store.
	 *
	 * @param source InputStream stream object contaiing the source for storing (note: this stream will be closed by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @param access Document access mode.
	 * @return Returns a document wrapper to the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract Document storeObject(@NotNull InputStream source, String profile, @NotNull String mimeType, DocumentAccess access)
		throws LoginException, StorageConnectorException, IOException;
    
	/**
	 * Moves a local document to the store.
	 *
	 * @param source Document object contaiing the source for storing (note: this document will not be closed by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @return Returns the Object ID of the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract String storeObject(@NotNull Document source, String profile, String mimeType)
		throws LoginException, StorageConnectorException, IOException;
    
	/**
	 * Moves a full file name to the store.
	 *
	 * @param source Full file name of the source document (note: this file will be deleted by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @return Returns the Object ID of the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract String storeObject(@NotNull String source, String profile, String mimeType)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Moves an InputStream stream to the store.
	 *
	 * @param source InputStream stream object contaiing the source for storing (note: this stream will be closed by this method).
     * @param profile Logical profile of the document to be resolved in the profile detector.
	 * @param mimeType Mime type of the content object.
	 * @return Returns the Object ID of the moved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract String storeObject(@NotNull InputStream source, String profile, @NotNull String mimeType)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Retrieves a document to a temporary file.
	 *
	 * @param objectId Object ID (internal or external) of the existing document to retrieve.
	 * @return Returns the full file name of the retrieved content object.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@NotNull 
	public abstract String retrieveObject(@NotNull String objectId)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Retrieves a document to a local file.
	 *
	 * @param objectId Object ID (internal or external) of the existing document to retrieve.
	 * @param fileName Destination full file name to save the retrieved content.
	 * @return Returns the Object ID of the retrieved content object, or null.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@Nullable 
	public abstract String retrieveObject(@NotNull String objectId, @NotNull String fileName)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Retrieves a document to an OutputStream stream.
	 *
	 * @param objectId Object ID (internal or external) of the existing document to retrieve.
	 * @param stream OutputStream stream where to move the retrieved content.
	 * @return Returns the Object ID of the retrieved content object, or null.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	@Nullable 
	public abstract String retrieveObject(@NotNull String objectId, @NotNull OutputStream stream)
		throws LoginException, StorageConnectorException, IOException;

	/**
	 * Sets an external ID for a document.
	 *
	 * @param objectId Object ID (internal or external) of the existing document to update.
	 * @param externalId New external Obejct ID for the document.
	 * @throws LoginException Thrown when a login or authentication error occurs while performing this operation.
	 * @throws StorageConnectorException Thrown when an error from the document store occurs while performing this operation.
	 * @throws IOException Thrown when an I/O error occurs while performing this operation.
	 */
	public abstract void setExternalObjectId(@NotNull String objectId, @NotNull String externalId)
		throws LoginException, StorageConnectorException, IOException;

	/** Gets the internal document id from an external document id. */
	@NotNull 
	public abstract String resolveExternalObjectId(@NotNull String externalId)
		throws LoginException, StorageConnectorException, IOException;

	/** Gets the internal document id from an external document id with arguments. */
	@NotNull 
	public abstract String resolveExternalObjectId(@NotNull String externalId, @Nullable Map properties)
		throws LoginException, StorageConnectorException, IOException;
    
    /**
     * Per-profile counterparts of the store-wide figures. The profile string is handed to the
     * implementation as given.
     */
    public abstract long getProfileCapacity(String profile) throws StorageConnectorException, IOException;
	
	public abstract long getProfileSpaceAvailable(String profile) throws StorageConnectorException, IOException;
	
	public abstract long getProfileSpaceUsed(String profile) throws StorageConnectorException, IOException;
	
	/**
	 * Returns int, like objectCount.
	 */
	public abstract int getProfileObjectCount(String profile) throws StorageConnectorException, IOException;
    
    /**
     * The two overloads differ only in the optional properties map, which may be null.
     */
    @NotNull
	public abstract InputStream auditLogQuery(@NotNull AuditQuery auditQuery)
        throws LoginException, StorageConnectorException, IOException;    
    
    @NotNull
	public abstract InputStream auditLogQuery(@NotNull AuditQuery auditQuery, @Nullable Map properties)
        throws LoginException, StorageConnectorException, IOException;    

	/** Close the storage connection. */
	public abstract void close()
		throws StorageConnectorException, IOException;
}
