package com.renlador.storageconnector.entitymodel;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.AuditLog;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Interface for entity
 */
public interface IEntity extends IAutoCloseable {
	/**
	 * Get reference to the respective stub
	 */
	@NotNull
	IEntityStub getStub();

	/**
	 * Persistent internal unique entity ID
	 */
	String getId() throws StorageConnectorException;

	/**
	 * Client context unique string representing the logically hierarchical
	 * location in the entity tree, e.g., 12-345.67/49/05. <a href="#getParent">getParent()</a>
	 * entity holds all parts except the last, i.e., 12-345.67/49. A classification
	 * code whose scope is the whole repository is preceded by forward slash (/).
	 */
	String getClassificationCode() throws StorageConnectorException;

	/**
	 * Set entity's (non-inherited) classification code
	 * @param classificationCode new classification code
	 */
	void setClassificationCode(@NotNull String classificationCode) throws StorageConnectorException;

	/**
	 * Public classification code if the latter is set or cannot
	 * be null. Otherwise, returns Default Public Classification Code.
	 */
	String getPublicClassificationCode() throws StorageConnectorException;

	/**
	 * Arbitrary non-blank title
	 */
	String getTitle() throws StorageConnectorException;
	/**
	 * The title must be non-null, and the getter documents it as non-blank.
	 */
	void setTitle(@NotNull String title) throws StorageConnectorException;

	/**
	 * The entity's possibly multi-lined description
	 */
	String getDescription() throws StorageConnectorException;
	void setDescription(@Nullable String description)
		throws StorageConnectorException;

	/**
	 * Entity's (non-inherited) significance. Possible values are
	 * "Official" (default), "Substance", "Vital", and "Permanent".
	 */
	String getSignificance() throws StorageConnectorException;
	/**
	 * Null is accepted; the getter lists the documented names, with "Official" as the default.
	 */
	void setSignificance(@Nullable String significance)
		throws StorageConnectorException;

	/**
	 * Entity's status. It can be set if ChangeStatus access right is granted
	 */
	String getStatus() throws StorageConnectorException;
	/**
	 * Per the getter, setting the status needs the ChangeStatus access right. The matching setter
	 * on IEntityStub can also throw LoginException and IOException.
	 */
	void setStatus(@Nullable String status)
		throws StorageConnectorException;

	/**
	 * Entity type
	 */
	EntityType getType() throws StorageConnectorException;

	/**
	 * Entity's access mode
	 */
	AccessMode getMode() throws StorageConnectorException;

	/**
	 * Entity creation timestamp, i.e., of initial save
	 */
	@NotNull
	Calendar created() throws StorageConnectorException;

	/**
	 * Entity change timestamp, i.e., of later saves
	 */
	@NotNull
	Calendar modified() throws StorageConnectorException;

	/**
	 * Free-text user name and DirectoryEntity if respective
	 * directory is configured
	 */
	@Nullable
	IDirectoryEntity getModifiedBy() throws StorageConnectorException;

	/**
	 * Timestamp of latest access, where access stands for either
	 * read, create/modify or change rights operation. If this
	 * timestamp is older than effective retention period, entity is
	 * going to be expired.
	 */
	@NotNull
	Calendar accessed() throws StorageConnectorException;

	/**
	 * Time entity open operation was case of the entity, in basically either
	 * create/modify or change rights access mode, returns null unless the
	 * IEntity has been open before.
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
	boolean isPermanent() throws StorageConnectorException;

	/**
	 * Whether the Information Package is currently valid or not. In case
	 * of an Information Package containing only evidence records, AIP is
	 * considered to be valid iff the last evidence record's time-stamp is
	 * valid.
	 */
	boolean hasAIP() throws StorageConnectorException;

	/**
	 * Whether the IEntity's reserved ID represents a Draft or a previous
	 * IEntity version.
	 */
	boolean hasDraft() throws StorageConnectorException;

	/**
	 * The Draft's ID or null if it has been taken over.
	 */
	@Nullable
	String getDraftId() throws StorageConnectorException;

	/**
	 * Draft's creator if respective directory is
	 * configured and if draft is not taken over, otherwise null
	 */
	@Nullable
	IDirectoryEntity getDraftCreator() throws StorageConnectorException;

	/**
	 * Whether previous entity version exists
	 */
	boolean hasVersions() throws StorageConnectorException;

	/**
	 * The entity version's sequence, or null:
	 * (1) if a Draft has been taken over,
	 * (2) or if only evidence is archived and neither version history is active nor previous versions exist
	 */
	@Nullable
	Integer getVersionSequence() throws StorageConnectorException;

	/**
	 * The entity version's label or null
	 */
	String getVersionLabel() throws StorageConnectorException;

	/**
	 * The entity version's comment or null
	 */
	String getVersionComment() throws StorageConnectorException;

	/**
	 * Whether the entity is closed. After an entity has been open,
	 * it must be closed before it is destroyed.
	 */
	boolean isClosed();

	/**
	 * Number of direct sub-entities or sub-templates
	 */
	long subEntityCount() throws StorageConnectorException;

	/**
	 * Get entity's ACL
	 */
	@NotNull
	IACL getACL() throws StorageConnectorException;

	/**
	 * Get user's effective access rights from entity's ACLs.<br/>
	 * Order is the same as that used for determining the effective
	 * security class.
	 */
	@NotNull
	IReadOnlyEntityRights getEffectiveRights() throws StorageConnectorException;

	/**
	 * Name of the assigned security class or an uninherited empty
	 * string that triggers default security class assignment
	 */
	String getSecurityClass() throws StorageConnectorException;
	/**
	 * An uninherited empty string, as described on the getter, triggers default security class
	 * assignment. Null is also accepted.
	 */
	void setSecurityClass(@Nullable String securityClass)
		throws StorageConnectorException;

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
	 * Owner if respective directory is configured
	 */
	@Nullable
	IDirectoryEntity getOwner() throws StorageConnectorException;
	/**
	 * Both this setter and its getter are nullable, so an entity may have no owner.
	 */
	void setOwner(@Nullable IDirectoryEntity owner) throws StorageConnectorException;

	/**
	 * Save log messages, including those of the latest save
	 */
	@NotNull
	IReadOnlyList<String> getSaveLog() throws LoginException, StorageConnectorException, IOException;

	/**
	 * Get the security class changes of the entity
	 */
	@NotNull
	IReadOnlyList<ISecurityClassChangeDetails> getSecurityClassChangeDetails() throws StorageConnectorException;

	/**
	 * Get the entity moves
	 */
	@NotNull
	IReadOnlyList<IMoveDetails> getMoveDetails() throws StorageConnectorException;

	/**
	 * Return IEmailEntity to manage email-related properties
	 * of this entity's Archival Information Package. If email-related
	 * properties are not supported by Archive, then null
	 * is returned.
	 */
	@Nullable
	IEmailEntity getEmailEntity() throws StorageConnectorException;
	
	/**
	 * Return IPhysicalEntity to manage physical entity-related
	 * properties of this entity.
	 */
	@Nullable
	IPhysicalEntity getPhysicalEntity() throws StorageConnectorException;

	/**
	 * Transfer details of the entity
	 */
	@Nullable
	ITransferDetails getTransferDetails() throws StorageConnectorException;

	/**
	 * Template of entity
	 */
	@NotNull
	ITemplate getTemplate() throws StorageConnectorException;

	/**
	 * Audit log
	 */
	@NotNull
	AuditLog getAuditLog() throws StorageConnectorException;

	/**
	 * E.g, to be archived elsewhere, if the retention has expired
	 */
	@Nullable
	InputStream getArchivalInformationalPackage() throws StorageConnectorException, IOException;

	/**
	 * From youngest to oldest
	 */
	@NotNull
	IReadOnlyList<InputStream> getEvidenceRecords() throws StorageConnectorException, IOException;

	@NotNull
	IReadOnlyList<String> getKeywords() throws StorageConnectorException;
	void setKeywords(@Nullable List<String> keywords) throws StorageConnectorException;

	@NotNull
	IReadOnlyList<String> getExternalIds() throws StorageConnectorException;
	/**
	 * Accepts null under the same contract as setKeywords().
	 */
	void setExternalIds(@Nullable List<String> externalIds) throws StorageConnectorException;

	/**
	 * These are the entity's own categories as a list of strings.
	 * IEntityCollection.getCategories() instead maps categories to entity counts.
	 */
	@NotNull
	IReadOnlyList<String> getCategories() throws StorageConnectorException;
	/**
	 * Accepts null under the same contract as setKeywords().
	 */
	void setCategories(@Nullable List<String> categories) throws StorageConnectorException;

	/**
	 * Values are IReadOnlyProperty, so system properties have no setter here. getSystemProperty()
	 * and areValuesInherited() read single entries.
	 */
	@NotNull
	IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties() throws StorageConnectorException;

	/**
	 * Custom properties are keyed by name. Unlike on IEntityStub, they come back as writable
	 * IProperty, so their values are changed through the opened entity and kept by save().
	 */
	@NotNull
	IReadOnlyMap<String, IProperty> getProperties() throws StorageConnectorException;

	/**
	 * Only templates which can be instantiated without static initialization parameter values
	 */
	@NotNull
	IReadOnlyList<ITemplate> getSubEntityTemplates() throws StorageConnectorException;

	/**
	 * Whether the entity has references or not
	 */
	boolean hasReferences() throws StorageConnectorException;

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
	 * A string Max Value
	 */
	@NotNull
	IStringMaxValue createStringMaxValue() throws LoginException, StorageConnectorException, IOException;

	/**
	 * A binary Value
	 */
	@NotNull
	IBinaryValue createBinaryValue(String propertyName) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Get sub-entities. If entity does not have sub-entities
	 * whatsoever, leave sortkeys and fields null.
	 * @param filter sub-entity filter, might be null
	 * @param sortKeys keys used for sorting, might be null
	 * @param fields names of entity's STORED properties to be fetched,
	 *               might be null
	 */
	@NotNull
	IEntityCollection<IEntityStub> getSubEntities(@Nullable EntityFilter filter,
		@Nullable Collection<EntitySortKey> sortKeys,
		@Nullable Collection<String> fields) throws LoginException, StorageConnectorException, IOException;

	/**
	 * Get system property's value
	 * @param systemProperty system property key
	 */
	@NotNull
	IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
		throws StorageConnectorException;

	/**
	 * Get system property's inherited flag
	 * @param systemProperty system property key
	 */
	boolean areValuesInherited(SystemProperty systemProperty)
		throws StorageConnectorException;

	/**
	 * All possible Pick List values
	 * @param systemProperty system property to get pick list values
	 */
	@NotNull
	IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
		throws StorageConnectorException;

	/**
	 * Search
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
	InputStream getReport(ReportType reportType) throws StorageConnectorException;

	/**
	 * Save your changes to the entity (and its properties).<br/>
	 * To keep entity open, use the overload.
	 */
	void save() throws StorageConnectorException, IOException;

	/**
	 * Save your changes to the entity (and its properties)
	 * @param keepOpen if set to true, the entity is kept open
	 */
	void save(boolean keepOpen) throws StorageConnectorException, IOException;

	/**
	 * Close entity
	 */
	void close() throws StorageConnectorException, IOException;
}
