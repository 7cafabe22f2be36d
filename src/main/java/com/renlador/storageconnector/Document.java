package com.renlador.storageconnector;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumSet;

import javax.security.auth.login.LoginException;

/**
 * Abstract class for document resource classes.
 */
public abstract class Document implements IAutoCloseable
{
	/**
	 * Enumeration of document's state.
	 */
	private enum Flags
	{
		/**
		 * Document is closed or not
		 */
		ISCLOSED, 
		
		/**
		 * Document is new or not
		 */
		ISNEW, 
		
		/**
		 * Document is changed or not
		 */
		ISMODIFIED, 
		
		/**
		 * Auto save mode
		 */
		AUTOSAVE
	}
	
	private String[] mExtensions;
	private String[] mMimes;
	private Storage mStorage;
	private DocumentAccess mMode;
	/**
	 * One EnumSet holds all four state flags; each public is/set pair reads or toggles a single
	 * member.
	 */
	private EnumSet<Flags> mFlags;

	/**
	 * Initializes a new instance of the {@link Document} class.
	 *
	 * @param parent
	 *          Container of this storage document.
	 * @param mode
	 *          Access mode of the Document.
	 * 
	 * @exception StorageConnectorException
	 *              Throws an exception if the storage connector can not register
	 *              the document
	 */
	protected Document(@NotNull Storage parent, DocumentAccess mode) throws StorageConnectorException
	{
		if (null == parent)
			throw new NullPointerException("parent is a null reference.");
		// Registers with the connector before any field is set. If that throws
		// StorageConnectorException, construction fails and nothing after it runs.
		StorageConnector.getInstance().addObjectRef(this);
		mExtensions = new String[0];
		mMimes = new String[0];
		mStorage = parent;
		mMode = mode;
		// A new document starts closed, with ISNEW, ISMODIFIED and AUTOSAVE all off until a
		// subclass or caller sets them.
		mFlags = EnumSet.of(Flags.ISCLOSED);
	}
	
	/**
	 * The flag helpers take no lock of their own. Every caller is a synchronized method, since
	 * EnumSet is not thread-safe.
	 */
	private boolean isFlagEnabled(Flags flag)
	{
		return mFlags.contains(flag);
	}
	
	private void enableFlag(Flags flag, boolean value)
	{
		if (value)
			mFlags.add(flag);
		else
			mFlags.remove(flag);
	}

	/**
	 * Gets the default file extension.
	 *
	 * @return File extension
	 */
	public synchronized String getDefaultExtension()
	{
		// The first extension is the default. An empty array, the state after construction or
		// after setExtensions(null), gives null.
		if (0 < mExtensions.length)
			return mExtensions[0];
		return null;
	}
	
	/**
	 * Gets the file extensions.
	 * <p>
	 * Does not validate that the extensions are unique, so it may be possible that
	 * the collection contains duplicates.
	 *
	 * @return File extensions
	 */
	public synchronized @NotNull String[] getExtensions()
	{
		// Returns the internal array, not a copy, so changing an element changes this document's
		// extensions.
		return mExtensions;
	}

	/**
	 * Sets the file extensions.
	 * <p>
	 * If there is a content type assigned to Document, then changing extensions
	 * collection may break consistency between extensions and their content types.
	 * 
	 * @param extensions
	 *          File extensions
	 */
	protected synchronized void setExtensions(@Nullable String[] extensions)
	{
		// Null is stored as an empty array so the getters never return null. A non-null array is
		// kept by reference, not cloned.
		mExtensions = null == extensions ? new String[0] : extensions;
	}
	
	/**
	 * Gets the default content type.
	 *
	 * @return Content type
	 */
	public synchronized String getDefaultMime()
	{
		// Same rule as for extensions: the first content type is the default, and null comes back
		// when there are none.
		if (0 < mMimes.length)
			return mMimes[0];
		return null;
	}

	/**
	 * Gets the collection of content types of the Document.
	 * <p>
	 * Does not validate that the content types are unique, so it may be possible
	 * that the collection contains duplicates.
	 * 
	 * @return Content types
	 */
	public synchronized @NotNull String[] getMimes()
	{
		// Also the internal array rather than a copy.
		return mMimes;
	}

	/**
	 * Sets the content types collection of the Document.
	 * <p>
	 * If there are file extensions assigned to Document, then changing content 
	 * types collection may break consistency between extensions and their content 
	 * types.
	 * 
	 * @param mimes
	 *          Content types
	 */
	protected synchronized void setMimes(@Nullable String[] mimes)
	{
		// Null becomes an empty array. setExtensions and setMimes are independent, so the two
		// arrays can fall out of step.
		mMimes = null == mimes ? new String[0] : mimes;
	}
	
	/**
	 * Gets the accessibility mode of the document.
	 * <p>
	 * Returns enumeration field that defines accessibility modes of the Document.
	 *
	 * @return Accessibility mode
	 */
	public synchronized DocumentAccess getAccessMode()
	{
		// mMode is fixed at construction; there is no setter.
		return mMode;
	}
	
	/**
	 * Gets the container of this storage document.
	 * 
	 * @return Storage, containing this storage document
	 */
	public @NotNull Storage getStore()
	{
		// Not synchronized, since mStorage is assigned only in the constructor.
		return mStorage;
	}
	
	/**
	 * Checks if Document is closed or not.
	 * <p>
	 * Returns true if document is closed, otherwise false.
	 *
	 * @return Closed or not
	 */
	public synchronized boolean isClosed()
	{
		return this.isFlagEnabled(Flags.ISCLOSED);
	}

	/**
	 * Sets Document to closed or opened state.
	 * 
	 * @param value
	 *          Closed state
	 */
	protected synchronized void setIsClosed(boolean value)
	{
		this.enableFlag(Flags.ISCLOSED, value);
	}

	/**
	 * Checks if document is newly created or not.
	 * <p>
	 * Returns true if document is newly created, otherwise false.
	 * 
	 * @return New or not
	 */
	public synchronized boolean isNew()
	{
		return this.isFlagEnabled(Flags.ISNEW);
	}

	/**
	 * Sets the newly created flag for the document.
	 * 
	 * @param value
	 *          True to indicate document as newly created, otherwise false
	 */
	protected synchronized void setIsNew(boolean value)
	{
		this.enableFlag(Flags.ISNEW, value);
	}
	
	/**
	 * Checks if document is modified or not.
	 * 
	 * @return Modified or not
	 */
	public synchronized boolean isModified()
	{
		return this.isFlagEnabled(Flags.ISMODIFIED);
	}

	/**
	 * Sets the modified flag for the document.
	 * 
	 * @param value
	 *          True to indicate document as modified, otherwise false
	 */
	protected synchronized void setIsModified(boolean value) 
	{
		this.enableFlag(Flags.ISMODIFIED, value);
	}

	/**
	 * Gets AutoSave attribute value.
	 * 
	 * @return <code>true</code> if autosave attribute is set, otherwise <code>false</code>
	 */
	public synchronized boolean getAutoSave()
	{
		return this.isFlagEnabled(Flags.AUTOSAVE);
	}
	
	/**
	 * Sets AutoSave attribute value.
	 *
	 * @param value
	 *          AutoSave state
	 */
	public synchronized void setAutoSave(boolean value) 
	{
		this.enableFlag(Flags.AUTOSAVE, value);
	}

	/**
	 * Gets identification number.
	 * 
	 * @return Document id
	 * @throws StorageConnectorException To rethrow an exception
	 */
	public abstract String getId() throws StorageConnectorException;

	/**
	 * Gets document size.
	 * 
	 * @return Document size in bytes
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract long getSize() throws StorageConnectorException, IOException;
	
	/**
	 * Gets the creation date of the Document.
	 * 
	 * @return Date of the creation
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull Date getCreated() throws StorageConnectorException, IOException;
	
	/**
	 * Gets the date of last modification of the Document.
	 * 
	 * @return Date of last modification
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull Date getModified() throws StorageConnectorException, IOException;
	
	/**
	 * Gets the date of last access of the Document.
	 * 
	 * @return Date of last access
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull Date getLastAccessed() throws StorageConnectorException, IOException;
	
	/**
	 * Opens a new storage document input stream.
	 * 
	 * @return Document input data stream
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull InputStream getInputDataStream() throws StorageConnectorException, IOException;

	/**
	 * Opens a new storage document output stream.
	 * 
	 * @return Document output data stream
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull OutputStream getOutputDataStream() throws StorageConnectorException, IOException;

	/**
	 * Persists performed operations on inheritor's side.
	 *
	 * @throws LoginException
	 *           if a login procedure does not return <code>LoginModule</code>
	 *           object
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract void save() throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Clones existing storage document.
	 *
	 * @param mode
	 *          Access modes of Document
	 * @return A {@link Document} object, cloned from the current document.
	 * @throws LoginException
	 *           if a login procedure does not return <code>LoginModule</code>
	 *           object
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract @NotNull Document clone(DocumentAccess mode) throws LoginException, StorageConnectorException, IOException;
	
	/**
	 * Moves the object to a different folder.
	 *
	 * @param  path A path specifying the destination of the object.
	 * @throws LoginException
	 *           if a login procedure does not return <code>LoginModule</code>
	 *           object
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract void move(@NotNull final String path) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Deletes the document from the repository.
	 *
	 * @throws LoginException
	 *           if a login procedure does not return <code>LoginModule</code>
	 *           object
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract void delete() throws LoginException, StorageConnectorException, IOException;

	/**
	 * Closes exclusive access to the document.
	 *
	 * @throws LoginException
	 *           if a login procedure does not return <code>LoginModule</code>
	 *           object
	 * @throws StorageConnectorException To rethrow an exception
	 * @throws IOException
	 *           if an I/O error occurs
	 */
	public abstract void close() throws LoginException, StorageConnectorException, IOException;
}
