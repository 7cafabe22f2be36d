package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Stubs are non-persistent representative copies of entities, usually
 * serving as children in a collection
 */
public interface IEntityStub {
	/**
	 * The entity's internal ID
	 */
	String getId();

	/**
	 * Classification code
	 */
	String getClassificationCode();
	/**
	 * Public classification code if the latter is set or cannot
	 * be null. Otherwise, returns Default Public Classification Code.
	 */
	String getPublicClassificationCode();
	/**
	 * Whether classification codes of sub-entities are generated
	 */
	boolean isChildClassificationCodeGenerated();

	/**
	 * Non-empty title
	 */
	@NotNull
	String getTitle() throws StorageConnectorException;

	/**
	 * The entity's description or null
	 */
	String getDescription() throws StorageConnectorException;

	/**
	 * Entity's (non-inherited) significance. Possible values are
	 * "Official" (default), "Substance", "Vital", and "Permanent".
	 */
	String getSignificance() throws StorageConnectorException;

	/**
	 * Entity's status. It can be set if ChangeStatus access right is granted
	 */
	String getStatus() throws StorageConnectorException;

	/**
	 * Entity type
	 */
	EntityType getType();

	/**
	 * The creation timestamp of the initial save operation
	 */
	@NotNull
	Calendar created();

	/**
	 * The change timestamp of later save operations
	 */
	@NotNull
	Calendar modified();

	/**
	 * Free-text user name and IDirectoryEntity if respective
	 * directory is configured
	 */
	@Nullable
	IDirectoryEntity getModifiedBy();

	/**
	 * Timestamp of latest access, where access stands for either
	 * read, create/modify or change rights operation. If this
	 * timestamp is older than effective retention period, entity is
	 * going to be expired.
	 */
	@NotNull
	Calendar accessed();

	/**
	 * Time entity open operation was case of the entity, in basically either
	 * create/modify or change rights access mode, returns null unless the
	 * Entity has been open before.
	 * If time elapsed since that event is greater than the effective Checkout
	 * Max Time, entity is said to be eligible for checkout interruption.
	 */
	@Nullable
	Calendar opened() throws StorageConnectorException;

	/**
	 * Time entity close operation (only applies, if the entity has previously
	 * been open successfully) was case of the entity, regardless of access modes
	 */
	@Nullable
	Calendar closed() throws StorageConnectorException;

	/**
	 * Whether the Entity is permanent or not. Non-permanent entities are subject
	 * to destruction upon expiration (refer to (Reverse)Retention).
	 */
	boolean isPermanent();

	/**
	 * Whether the information package is currently valid or not. In case
	 * of an information package containing only evidence records, AIP is
	 * considered to be valid iff the last evidence record's time-stamp is
	 * valid.
	 */
	boolean hasAIP();

	/**
	 * Whether the IEntityStub's reserved ID represents a draft or a previous
	 * Entity version.
	 */
	boolean hasDraft();

	/**
	 * The draft's ID or null if it has been taken over.
	 */
	@Nullable
	String getDraftId();

	/**
	 * The draft stub or null if it has been taken over.
	 */
	@Nullable
	IDraftStub getDraftInfo() throws LoginException, StorageConnectorException, IOException;

	/**
	 * The draft creator or null if the draft has been taken over.
	 */
	@Nullable
	IDirectoryEntity getDraftCreator() throws StorageConnectorException;

	/**
	 * The entity version's sequence, or null:
	 * (1) if a Draft has been taken over,
	 * (2) or if only evidence is archived and neither version history is active nor previous versions exist
	 */
	@Nullable
	Integer getVersionSequence();

	/**
	 * The current version's label or null
	 */
	String getVersionLabel() throws StorageConnectorException;
	/**
	 * The entity version's comment or null
	 */
	String getVersionComment() throws StorageConnectorException;

	/**
	 * Whether previous entity version exists
	 */
	boolean hasVersions();

	/**
	 * Previous entity versions
	 */
	@Nullable
	IReadOnlyList<IEntityStub> getVersions();

	/**
	 * Number of direct sub-entities or sub-templates
	 */
	long subEntityCount();

	/**
	 * Effective entity rights
	 */
	@NotNull
	IReadOnlyEntityRights getEffectiveRights();

	/**
	 * Name of the assigned security class or an uninherited empty
	 * string that triggers default security class assignment
	 */
	String getSecurityClass() throws StorageConnectorException;

	/**
	 * Get archive
	 */
	@NotNull
	IArchive getArchive();

	/**
	 * Parent entity's stub or null if this entity is on first level
	 */
	@Nullable
	IEntityStub getParent() throws LoginException, StorageConnectorException, IOException;

	/**
	 * Creator if respective directory is configured
	 */
	@NotNull
	IDirectoryEntity getCreator() throws StorageConnectorException;

	/**
	 * Owner
	 */
	@Nullable
	IDirectoryEntity getOwner() throws StorageConnectorException;

	/**
	 * Template identification info
	 */
	@NotNull
	ITemplate getTemplate();

	/**
	 * A stub offers no setter for keywords, external IDs or categories; its only setters are
	 * setStatus() and setSecurityClass(). To change the lists, open() the entity.
	 */
	@NotNull
	IReadOnlyList<String> getKeywords() throws StorageConnectorException;
	@NotNull
	IReadOnlyList<String> getExternalIds() throws StorageConnectorException;
	/**
	 * A list of the entity's own categories, not the category-to-count map of IEntityCollection.
	 */
	@NotNull
	IReadOnlyList<String> getCategories() throws StorageConnectorException;
	/**
	 * Unlike the list getters above, this and getProperties() declare no
	 * StorageConnectorException.
	 */
	@NotNull
	IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties();
	/**
	 * Values are IReadOnlyProperty here, whereas IEntity.getProperties() returns writable
	 * IProperty. To set values, open() the entity and save() it.
	 */
	@NotNull
	IReadOnlyMap<String, IReadOnlyProperty> getProperties();
	/**
	 * Non-null and read-only. Named custom contents come from getCustomContents() instead.
	 */
	@NotNull
	IReadOnlyContent getContent() throws StorageConnectorException;

	/**
	 * Custom contents by name
	 */
	@NotNull
	IReadOnlyMap<String, IReadOnlyContent> getCustomContents();

	/**
	 * Only templates which can be instantiated without static initialization parameter values
	 */
	@NotNull
	IReadOnlyList<ITemplate> getSubEntityTemplates();

	/**
	 * Whether the entity has references or not
	 */
	boolean hasReferences();

	/**
	 * Get entity references
	 */
	@NotNull
	IReadOnlyList<IReadOnlyEntityReference> getReferences() throws LoginException, StorageConnectorException, IOException;

	/**
	 * Get retention for either entity or storage minimum
	 * @param accessMode storage or retention
	 */
	@NotNull
	IRetention getRetention(AccessMode accessMode) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set entity's status
	 * @param status current status
	 */
	void setStatus(@Nullable String status) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Set security class
	 * @param securityClass current security class
	 */
	void setSecurityClass(@Nullable String securityClass) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Get sub-entity stubs. If entity does not have sub-entities
	 * whatsoever, leave sortkeys and fields null.
	 * @param filter sub-entities filter, might be null
	 * @param sortKeys keys used for sorting, might be null
	 * @param fields names of entity's stored properties to be fetched, might be null
	 */
	@NotNull
	IEntityCollection<IEntityStub> getSubEntities(
		@Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys,
		@Nullable Collection<String> fields) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Reads a single entry of getSystemProperties(); unlike that map, this call may throw
	 * StorageConnectorException.
	 */
	@NotNull
	IReadOnlyProperty getSystemProperty(SystemProperty systemProperty) throws StorageConnectorException;
	/**
	 * Reports the inherited flag of one system property, as on IEntity.
	 */
	boolean areValuesInherited(SystemProperty systemProperty) throws StorageConnectorException;
	/**
	 * Lists every value the pick list of a system property allows; each IPickListValue tells
	 * whether it is the default.
	 */
	@NotNull
	IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty) throws StorageConnectorException;

	/**
	 * Search among sub-entities
	 * @param filter potent search filter, might be null
	 * @param sortKeys sort keys, might be null
	 * @param searchOptions set of search options
	 * @param searchText full text search clause, use wildcards if necessary
	 * @param fields names of entity's stored properties to be fetched, might be null
	 * @param maxResults maximum number of results
	 */
	@NotNull
	IEntityCollection<ISearchedEntityStub> search(
		@Nullable EntityFilter filter,
		@Nullable Collection<EntitySortKey> sortKeys,
		@NotNull Set<SearchOptions> searchOptions,
		String searchText,
		@Nullable Collection<String> fields,
		Long maxResults) throws LoginException, StorageConnectorException, IOException;

	/**
	 * General table dump, close file yourself
	 * @param reportType record type
	 */
	@Nullable
	InputStream getReport(ReportType reportType);

	/**
	 * Open entity for performing some operations on it
	 * @param accessMode access mode
	 */
	@NotNull
	IEntity open(AccessMode accessMode) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Move entity to a different location
	 * @param target the Stub representing the target location or null for the root level
	 */
	void move(@Nullable IEntityStub target) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Delete entity
	 */
	void delete() throws LoginException, StorageConnectorException, IOException;

	/**
	 * Delete entity
	 * @param reason the text to be appended to the audit log
	 */
	void delete(@Nullable String reason) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Check out entity's stub, create a draft of this entity
	 * @return the draft's internal ID
	 */
	@NotNull
	String checkOut() throws LoginException, StorageConnectorException, IOException;
}
