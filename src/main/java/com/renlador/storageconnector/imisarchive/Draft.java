package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IACL;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IContent;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IEmailEntity;
import com.renlador.storageconnector.entitymodel.IPhysicalEntity;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * Implements the {@link IDraft} interface by delegating to a wrapped {@link Document}.
 */
class Draft implements IDraft {
	/**
	 * Synchronization guard.
	 */
	private final Object mGuard = new Object();
	
	/**
	 * Gets the document the draft is based on. A value of {@code null} indicates that this draft is
	 * already closed.
	 */
	private Document mDocument = null;
	
	/**
	 * Gets a value indicating whether this draft is closed.
	 */
	private boolean isClosed() {
		// A null mDocument is the only closed marker. It is set once in the constructor and
		// cleared only by close(), so a closed draft never reopens.
		return (null == mDocument);
	}
	
	/**
	 * Creates a new instance of the {@link Draft} class
	 * @param archive The {@link Archive} that has created this {@link IDraft} instance.
	 * @param session The {@link IACSession} to use for all communication with the repository.
	 * @param data The {@link com.renlador.imisarc.client.Entity} object to wrap.
	 * @exception StorageConnectorException if any error occurs while trying to initialize the new
	 * {@link IDraft} instance.
	 */
	Draft(Archive archive, IACSession session, com.renlador.imisarc.client.Entity data)
		throws StorageConnectorException {
		// If initialize throws, the exception leaves the constructor, so no caller ever receives a
		// Draft around a document that failed to initialize.
		mDocument = new Document();
		mDocument.initialize(archive, session, data);
	}
		
	/**
	 * Finalizes the current object instance, closing the current {@link IDraft} instance if it was
	 * not closed so far.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Takes the same guard as close(), so the closed check and the close call see one
		// consistent value of mDocument.
		synchronized(mGuard) {
			if (!isClosed()) {
				// Any failure while closing is swallowed, because finalization has no caller to
				// report it to. An exception escaping here would also skip the call to
				// super.finalize().
				try {
					close();
				}
				catch (Throwable e) { }
			}
			// Runs whether or not the close attempt succeeded.
			super.finalize();
		}
	}
	
	/**
	 * Gets the globally unique identifier of this repository entity.
	 * @return The identifier, which may be stored for further usage.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	public String getId( ) throws StorageConnectorException {
		// Every delegating member has this shape. The closed check and the call into mDocument
		// share one synchronized block on mGuard, so a close() on another thread cannot clear
		// mDocument between the check and the call. Splitting them would let a
		// NullPointerException escape instead of the closed-draft error.
		synchronized (mGuard) {
			if (isClosed()) {
				// The message is the key ERR_DRAFT_CLOSED. Every member except close() reports a
				// closed draft with this same exception and key.
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getId();
		}
	}
	
	/**
	 * Gets the title of this repository entity.
	 * @return The title itself as String. Never returns {@code null}.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	public String getTitle( )
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getTitle();
		}
	}
	
	/**
	 * Sets the title of this repository entity.
	 * @param value The title value to set.
	 * @exception StorageConnectorException if any error occurs while modifying the entity.
	 */
	@Override
	public void setTitle(@NotNull String value) throws StorageConnectorException {
		// Null is rejected before the guard is taken, so a null title raises NullPointerException
		// even on a closed draft. The other setters instead pass null through as a removal
		// request.
		if (null == value) {
			throw new NullPointerException("value is a null reference.");
		}
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			mDocument.setTitle(value);
		}
	}
	
	/**
	 * Gets the description of this repository entity.
	 * @return The description itself as String.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	public String getDescription( )
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getDescription();
		}
	}
	
	/**
	 * Sets the description of this repository entity.
	 * @param value The description value to set. The parameter may be set to {@code null} to remove
	 * any descriptions.
	 * @exception StorageConnectorException if any error occurs while modifying the entity.
	 */
	@Override
	public void setDescription(@Nullable String value) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// A null value is handed on unchanged and, per the contract, removes the description.
			mDocument.setDescription(value);
		}
	}
	
	/**
	 * Gets the id of the document from which the draft was created.
	 * @return The source id as String value, or {@code null} if the draft was not created from
	 * another document.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	public String getSourceId( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getSourceId();
		}
	}
	
	/**
	 * Gets the creation date and time of this repository entity.
	 * @return The {@link Calendar} value.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public Calendar created( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.created();
		}
	}
	
	/**
	 * Gets the last modification date and time of this repository entity.
	 * @return The {@link Calendar} value.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public Calendar modified( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.modified();
		}
	}
	
	/**
	 * Gets the {@link IDirectoryEntity} object, representing the user who has last modified this
	 * repository entity.
	 * @return The {@link IDirectoryEntity} object, or {@code null} if none is available.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@Nullable
	public IDirectoryEntity getModifiedBy( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getModifiedBy();
		}
	}
	
	/**
	 * Gets the date and time of the last access to this repository entity.
	 * @return The {@link Calendar} value.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public Calendar accessed( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.accessed();
		}
	}
	
	/**
	 * Gets the {@link IACL} representing the explicitly granted access rights on this repository
	 * entity.
	 * @return The {@link IACL} object.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IACL getACL( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getACL();
		}
	}
	
	/**
	 * Gets the effective access rights that the current user is granted on this repository entity.
	 * @return The {@link IReadOnlyEntityRights} object.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyEntityRights getEffectiveRights( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getEffectiveRights();
		}
	}
	
	/**
	 * Gets the {@link IDirectoryEntity} object, representing the user who has created this
	 * repository entity.
	 * @return The {@link IDirectoryEntity} object of the creator.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IDirectoryEntity getCreator( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getCreator();
		}
	}
	
	/**
	 * Gets the {@link IDirectoryEntity} object, representing the user who is registered as current
	 * owner of this repository entity.
	 * @return The {@link IDirectoryEntity} object of the current owner, or {@code null}.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@Nullable
	public IDirectoryEntity getOwner( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getOwner();
		}
	}
	
	/**
	 * Sets the {@link IDirectoryEntity} representing the user who is registered as the new owner of
	 * this repository entity.
	 * @param value The new owner. The parameter may be set to {@code null} to remove any
	 * current ownership.
	 * @exception StorageConnectorException if any error occurs while modifying the entity.
	 */
	@Override
	public void setOwner(@Nullable IDirectoryEntity value) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// A null value is handed on unchanged and removes the current owner.
			mDocument.setOwner(value);
		}
	}
	
	/**
	 * Gets additional information on the email address this repository entity is associated with.
	 * @return The {@link IEmailEntity} object containing the information, or {@code null} if this
	 * repository entity does not represent an email user.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@Nullable
	public IEmailEntity getEmailEntity( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getEmailEntity();
		}
	}
	
	/**
	 * Gets additional information on the physical location this repository entity is associated
	 * with.
	 * @return The {@link IPhysicalEntity} object containing the information, or {@code null} if
	 * this entity does not represent a physical object.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@Nullable
	public IPhysicalEntity getPhysicalEntity( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getPhysicalEntity();
		}
	}
	
	/**
	 * Gets the {@link ITemplate} associated with this repository entity.
	 * @return The {@link ITemplate} object.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public ITemplate getTemplate( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getTemplate();
		}
	}

	/**
	 * Gets all keywords currently associated with this repository entity.
	 * @return An {@link IReadOnlyList} of String values representing the keywords associated with
	 * this repository entity. Never returns {@code null}. If no keywords are associated with this
	 * repository entity, the {@link IReadOnlyList} will contain no values.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyList<String> getKeywords( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getKeywords();
		}
	}
	
	/**
	 * Sets the keywords associated with this repository entity.
	 * The parameter value replaces any current keyword associations.
	 * @param value A {@link List} of String containing the keywords, or {@code null} to remove any
	 * current keyword associations.
	 * @exception StorageConnectorException if any error occurs while modifying the entity.
	 */
	@Override
	public void setKeywords(@Nullable List<String> value) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// The list replaces all current keywords rather than adding to them, and null clears
			// them.
			mDocument.setKeywords(value);
		}
	}
	
	/**
	 * Gets all categories currently associated with this repository entity.
	 * @return An {@link IReadOnlyList} of String values representing the categories associated with
	 * this repository entity. Never returns {@code null}. If no categories are associated with this
	 * repository entity, the {@link IReadOnlyList} will contain no values.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyList<String> getCategories( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getCategories();
		}
	}
	
	/**
	 * Sets the categories associated with this repository entity.
	 * The parameter value replaces any current category associations.
	 * @param value A {@link List} of String containing the categories, or {@code null} to remove any
	 * current category associations.
	 * @exception StorageConnectorException if any error occurs while modifying the entity.
	 */
	@Override
	public void setCategories(@Nullable List<String> value) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// As with keywords, the list replaces the current categories and null clears them.
			mDocument.setCategories(value);
		}
	}
	
	/**
	 * Gets a read-only {@link IReadOnlyMap} of {@link IReadOnlyProperty} instances, providing an
	 * indexed access to the system properties of this repository entity.
	 * @return The {@link IReadOnlyMap} containing the {@link IReadOnlyProperty} instances.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties( )
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getSystemProperties();
		}
	}
	
	/**
	 * Gets a read-only {@link IReadOnlyMap} of {@link IProperty} instances, providing an indexed
	 * access to the properties of this repository entity.
	 * @return The {@link IReadOnlyMap} containing the {@link IProperty} instances.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<String, IProperty> getProperties( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getProperties();
		}
	}
	
	/**
	 * Creates a new {@link IStringMaxValue} object.
	 * @return The new {@link IStringMaxValue} object.
	 * @throws LoginException  if the internal reconnect fails.
	 * @throws IOException if the internal reconnect fails.
	 * @exception StorageConnectorException if any error occurs while trying to create the string
	 * value.
	 * @see IStringMaxValue
	 */
	@Override
	@NotNull
	public IStringMaxValue createStringMaxValue( )
		throws LoginException, StorageConnectorException, IOException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// Besides the closed check, LoginException and IOException can surface here from the
			// document's internal reconnect.
			return mDocument.createStringMaxValue();
		}
	}
	
	/**
	 * Creates a new empty {@link IBinaryValue} object.
	 * @param contentType The MIME content type identifying the format of the corresponding
	 * {@link IContent} data.
	 * @return The new empty {@link IBinaryValue} object.
	 * @throws LoginException  if the internal reconnect fails.
	 * @throws IOException if the internal reconnect fails.
	 * @exception StorageConnectorException if any error occurs while trying to create the binary
	 * value.
	 * @see IBinaryValue
	 */
	@Override
	@NotNull
	public IBinaryValue createBinaryValue(String contentType)
		throws LoginException, StorageConnectorException, IOException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.createBinaryValue(contentType);
		}
	}
	
	/**
	 * Gets the read-only {@link IReadOnlyProperty} object associated with the specified repository
	 * system property.
	 * @param systemProperty The system property to retrieve.
	 * @exception StorageConnectorException if the current repository entity does not provide the
	 * specified property.
	 */
	@Override
	@NotNull
	public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// The document decides whether the property exists and throws
			// StorageConnectorException when the entity does not provide it.
			return mDocument.getSystemProperty(systemProperty);
		}
	}
	
	/**
	 * Determines whether the value and pick list values of the specified system property are
	 * inherited.
	 * @param systemProperty The system property to check.
	 * @return A value of {@code true} indicates that the specified system property is inherited.
	 * @exception StorageConnectorException if any error occurs while trying to retrieve the property
	 * inheritance details.
	 */
	@Override
	public boolean areValuesInherited(SystemProperty systemProperty)
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.areValuesInherited(systemProperty);
		}
	}
	
	/**
	 * Gets the {@link IPickListValue}s associated with the specified system property.
	 * @param systemProperty The system property to retrieve.
	 * @exception StorageConnectorException if the current repository entity does not provide the
	 * specified property.
	 */
	@Override
	@NotNull
	public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getPickListValues(systemProperty);
		}
	}
	
	/**
	 * Stores all current changes back to the repository.
	 * @exception StorageConnectorException if any repository error occurs.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 */
	@Override
	public void save() throws StorageConnectorException, IOException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// Saving leaves mDocument set, so the draft stays usable for further changes and
			// saves.
			mDocument.save();
		}
	}
	
	/**
	 * Stores all current changes back to the repository.
	 * @param close A value of {@code true} indicates that the draft should be closed after the save
	 * operation.
	 * @exception StorageConnectorException if any repository error occurs.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 */
	@Override
	public void save(boolean close) throws StorageConnectorException, IOException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// The close flag is passed on to the document only. mDocument is cleared solely by
			// close(), so isClosed() still returns false after this call.
			mDocument.save(close);
		}
	}
	
	/**
	 * Closes the current draft.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 * @exception StorageConnectorException if any repository error occurs.
	 */
	@Override
	public void close()  throws StorageConnectorException, IOException {
		synchronized (mGuard) {
			// Closes the wrapped document first and clears mDocument only after that returns. If
			// the document's close throws, mDocument stays set, so the draft still counts as open
			// and the finalizer will try to close it again.
			if (isClosed()) {
				return;
			}
			mDocument.close();
			mDocument = null;
		}
	}
		
	/**
	 * Gets the main {@link IContent} item associated with this repository entity.
	 * @return The {@link IContent} object.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IContent getContent( ) throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getContent();
		}
	}
	
	/**
	 * Gets additional (custom) {@link IContent}s associated with this draft, by their internal
	 * names.
	 * @return A {@link IReadOnlyMap} containing the {@link IContent}s with their internal names as
	 * keys.
	 * @throws StorageConnectorException — if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<String, IContent> getCustomContents( )
		throws StorageConnectorException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			return mDocument.getCustomContents();
		}
	}
		
	/**
	 * Creates a new {@link IContentPart} of the specified content type.
	 * @param contentType The MIME content type of the content part to be created.
	 * @return The {@link IContentPart} object.
	 * @throws LoginException if the internal reconnect fails.
	 * @throws IOException if the internal reconnect fails.
	 * @throws StorageConnectorException if any error occurs while trying to create the new part.
	 * @see #getContent()
	 * @see #getCustomContents()
	 * @see IContentPart
	 */
	@Override
	@NotNull
	public IContentPart createContentPart(@NotNull String contentType)
		throws LoginException, StorageConnectorException, IOException {
		synchronized (mGuard) {
			if (isClosed()) {
				throw new StorageConnectorException("ERR_DRAFT_CLOSED");
			}
			// contentType is passed on as given, and the MIME type selects the format of the new
			// part.
			return mDocument.createContentPart(contentType);
		}
	}
}
