package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IDraftStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Implements the {@link IDraftStub} interface.
 */
class DraftStub extends AbstractEntityStub implements IDraftStub {
	/**
	 * Logger instance.
	 */
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	
	/**
	 * Creates a new instance of the {@link DraftStub} class.
	 * @param archive The {@link Archive} that has created this {@link IDraftStub} instance.
	 * @param data The {@link com.renlador.imisarc.client.EntityStub} instance to wrap.
	 */
	DraftStub(Archive archive, com.renlador.imisarc.client.EntityStub data) {
		super(archive, data);
	}

	/**
	 * Gets the globally unique identifier of this repository entity.
	 * @return The identifier, which may be stored for further usage.
	 */
	@Override
	public String getId() {
		// The id comes from the wrapped stub data, and unlike most accessors here this one
		// declares no checked exception.
		return super.getStubId();
	}
	
	/**
	 * Gets the title of this repository entity.
	 * @return The title itself as {@link String} value. Never returns {@code null}.
	 * @exception StorageConnectorException if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public String getTitle() throws StorageConnectorException {
		return super.getStubTitle();
	}
	
	/**
	 * Gets the description of this repository entity.
	 * @return The description itself as {@link String}.
	 * @exception StorageConnectorException if any error occurs while trying to access the entity.
	 */
	@Override
	public String getDescription() throws StorageConnectorException {
		return super.getStubDescription();
	}
	
	/**
	 * Gets the id of the document from which the draft was created, if available.
	 * @return The source id, or a value of {@code null} if the document was not created from
	 * another document.
	 * @throws StorageConnectorException if any error occurs while trying to access the entity.
	 */
	@Override
	public String getSourceId( ) throws StorageConnectorException {
		return super.getStubSourceId();
	}
	
	/**
	 * Gets the creation date and time of this repository entity.
	 * @return The {@link Calendar} value.
	 */
	@Override
	@NotNull
	public Calendar created( ) {
		// The date accessors read the stub data and declare no checked exception.
		return super.stubCreated();
	}
	
	/**
	 * Gets the last modification date and time of this repository entity.
	 * @return The {@link Calendar} value.
	 */
	@Override
	@NotNull
	public Calendar modified( ) {
		return super.stubModified();
	}
	
	/**
	 * Gets the user who has last modified this repository entity.
	 * @return The user as {@link IDirectoryEntity}, or {@code null}.
	 */
	@Override
	@Nullable
	public IDirectoryEntity getModifiedBy( ) {
		return super.getStubModifiedBy();
	}
	
	/**
	 * Gets the date and time of the last access to this repository entity.
	 * @return The {@link Calendar} value.
	 */
	@Override
	@NotNull
	public Calendar accessed( ) {
		return super.stubAccessed();
	}
	
	/**
	 * Gets the effective access rights that the current user is granted on this repository entity.
	 * @return The {@link IReadOnlyEntityRights} object.
	 */
	@Override
	@NotNull
	public IReadOnlyEntityRights getEffectiveRights( ) {
		return super.getStubEffectiveRights();
	}
	
	/**
	 * Gets the user that has created this repository entity.
	 * @return The creator as {@link IDirectoryEntity}.
	 * @throws StorageConnectorException if any error occurs while trying to access the entity.
	 */
	@Override
	@NotNull
	public IDirectoryEntity getCreator( ) throws StorageConnectorException {
		return super.getStubCreator();
	}
	
	/**
	 * Gets the {@link IDirectoryEntity} object representing the current owner of this repository
	 * entity.
	 * @return The current owner as {@link IDirectoryEntity}, or a value of {@code null} if
	 * the property is unassigned.
	 * @throws StorageConnectorException if any error occurs while trying to access the entity.
	 */
	@Override
	@Nullable
	public IDirectoryEntity getOwner( ) throws StorageConnectorException {
		return super.getStubOwner();
	}
	
	/**
	 * Gets the {@link ITemplate} object representing the template associated with this repository
	 * draft stub.
	 * @return The {@link ITemplate} object.
	 */
	@Override
	@NotNull
	public ITemplate getTemplate( ) {
		return super.getStubTemplate();
	}
	
	/**
	 * Gets all keywords currently associated with this repository draft stub.
	 * @return An {@link IReadOnlyList} of {@link String} values representing the keywords associated
	 * with this repository entity.
	 * @throws StorageConnectorException if any error occurs while trying to access the keywords.
	 */
	@Override
	@NotNull
	public IReadOnlyList<String> getKeywords( ) throws StorageConnectorException {
		return super.getStubKeywords();
	}
	
	/**
	 * Gets all categories currently associated with this repository entity.
	 * @return An {@link IReadOnlyList} of {@link String} values representing the categories
	 * associated with this repository entity.
	 * @throws StorageConnectorException if any error occurs while trying to access the categories.
	 */
	@Override
	@NotNull
	public IReadOnlyList<String> getCategories( ) throws StorageConnectorException {
		return super.getStubCategories();
	}
	
	/**
	 * Gets a read-only {@link IReadOnlyMap} of {@link IReadOnlyProperty} instances, providing an
	 * indexed access to the system properties of this entity.
	 * @return The {@link IReadOnlyMap} containing the {@link IReadOnlyProperty} instances.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties( ) {
		// The base map is wrapped in a new ReadOnlyTreeMap on each call and cast without type
		// arguments. Key and value types are not checked at runtime, so the base map must hold
		// SystemProperty keys and IReadOnlyProperty values, or callers fail later with
		// ClassCastException.
		return (IReadOnlyMap) new ReadOnlyTreeMap(
			super.getStubSystemProperties());
	}
	
	/**
	 * Gets a read-only {@link IReadOnlyMap} of {@link IReadOnlyProperty} instances, providing an
	 * indexed access to the properties of this repository draft stub.
	 * @return The {@link IReadOnlyMap} containing the {@link IReadOnlyProperty} instances. Full
	 * property objects can be accessed via the {@link IDraftStub#open(AccessMode)} method.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<String, IReadOnlyProperty> getProperties( ) {
		// This uses the same unchecked raw cast, so keys must be String property names. The result
		// is read-only; full property objects need open(AccessMode).
		return (IReadOnlyMap) new ReadOnlyTreeMap(
			super.getStubProperties());
	}
	
	/**
	 * Gets the main {@link IReadOnlyContent} item associated with this repository draft stub.
	 * @return The {@link IReadOnlyContent} object.
	 * @throws StorageConnectorException if any error occurs during processing
	 */
	@Override
	@NotNull
	public IReadOnlyContent getContent( ) throws StorageConnectorException {
		// The main content is looked up under the fixed internal name sys:Content.
		return super.getStubContent("sys:Content");
	}
	
	/**
	 * Gets additional (custom) {@link IReadOnlyContent}s associated with this repository draft
	 * stub, by their internal names.
	 * @return A {@link IReadOnlyMap} of {@link IReadOnlyContent}s with their internal names as
	 * keys.
	 */
	@Override
	@NotNull
	public IReadOnlyMap<String, IReadOnlyContent> getCustomContents( ) {
		// A new read-only wrapper is built on every call, keyed by the internal content names.
		return (IReadOnlyMap) new ReadOnlyTreeMap(
			super.getStubCustomContents());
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
		// Starts as null, so the exiting trace in the finally block logs null when the lookup
		// throws.
		IReadOnlyProperty result = null;
		mLog.entering(getClass().getName(), "getSystemProperty", systemProperty);
		try {
			result = super.getStubSystemProperty(systemProperty);
		}
		catch (StorageConnectorException e) {
			// Each failure is logged at SEVERE and rethrown unchanged. Errors are not caught, so
			// they pass through without being logged.
			mLog.logError(Level.SEVERE,getClass().getName(), "getSystemProperty", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "getSystemProperty", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "getSystemProperty", result);			
		}
		return result;
	}
	
	/**
	 * Determines whether the value and pick list values of the specified system property are
	 * inherited.
	 * @param systemProperty The system property to check.
	 * @return A value of {@code true} indicates that the specified system property is inherited.
	 * @throws StorageConnectorException if any error occurs while trying to retrieve the property
	 * inheritance details.
	 */
	@Override
	public boolean areValuesInherited(SystemProperty systemProperty)
		throws StorageConnectorException {
		// Unlike getSystemProperty, this method writes no entering or exiting trace and logs only
		// failures.
		try {
			return super.areStubValuesInherited(systemProperty);
		}
		catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "areValuesInherited", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "areValuesInherited", e);
			throw e;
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
		try {
			return super.getStubPickListValues(systemProperty);
		}
		catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "getPickListValues", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "getPickListValues", e);
			throw e;
		}
	}
	
	/**
	 * Opens the corresponding {@link IDraft} object, which then can be used for further property
	 * access or modifications.
	 * @param mode The {@link AccessMode} that indicates whether properties access will be read-only
	 * or read/write.
	 * @return The {@link IDraft} object.
	 * @exception LoginException if the core service layer signals that the current user has no
	 * secure repository access or if the operation fails due to missing access rights for the
	 * current user.
	 * @exception StorageConnectorException if any repository error occurs that is not authentication
	 * or authorization related.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 */
	@Override
	@NotNull
	public IDraft open(AccessMode mode)
		throws LoginException, StorageConnectorException, IOException {
		IDraft result = null;
		mLog.entering(getClass().getName(), "open", mode);
		try {
			// Opens a separate IDraft through the Archive by this stub's id. The returned draft
			// stays open until its close() is called.
			result = getArchive().openDraft(getId(), mode);
		}
		catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "open", e);
			throw e;
		}
		catch (LoginException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "open", e);
			throw e;
		}
		catch (IOException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "open", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "open", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "open", result);			
		}
		return result;
	}
	
	/**
	 * Checks in this repository draft.
	 * @param position The position value passed on to the check-in.
	 * @param comment A comment to commit changes.
	 * @return The repository entity id returned by the check-in.
	 * @exception LoginException if the core service layer signals that the current user has no
	 * secure repository access or if the operation fails due to missing access rights for the
	 * current user.
	 * @exception StorageConnectorException if any repository error occurs that is not authentication
	 * or authorization related.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 */
	@Override
	@NotNull
	public String checkIn(Short position, String comment)
		throws LoginException, StorageConnectorException, IOException {
		String result = null;
		// position and comment go into one Object array, so both appear in a single entering trace
		// record.
		mLog.entering(getClass().getName(), "checkIn", new Object[]{position, comment});
		try {
			result = super.checkInStub(position, comment);
		}
		catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "checkIn", e);
			throw e;
		}
		catch (LoginException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "checkIn", e);
			throw e;
		}
		catch (IOException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "checkIn", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "checkIn", e);
			throw e;
		}
		finally {
			// Runs on failure too, in which case it logs a null result.
			mLog.exiting(getClass().getName(), "checkIn", result);			
		}
		return result;
	}
	
	/**
	 * Discards this repository draft.
	 * @exception LoginException if the core service layer signals that the current user has no
	 * secure repository access or if the operation fails due to missing access rights for the
	 * current user.
	 * @exception StorageConnectorException if any repository error occurs that is not authentication
	 * or authorization related.
	 * @exception IOException if the stream level communication with the IMIS-Archive server fails.
	 */
	@Override
	public void discard( ) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(getClass().getName(), "discard");
		try {
			super.discardStub();
		}
		catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "discard", e);
			throw e;
		}
		catch (LoginException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "discard", e);
			throw e;
		}
		catch (IOException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "discard", e);
			throw e;
		}
		catch (RuntimeException e) {
			mLog.logError(Level.SEVERE,getClass().getName(), "discard", e);
			throw e;
		}
		finally {
			// The method is void, so exiting is logged without a result.
			mLog.exiting(getClass().getName(), "discard");			
		}
	}

}
