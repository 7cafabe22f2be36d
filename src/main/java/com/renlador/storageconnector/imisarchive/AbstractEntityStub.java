package com.renlador.storageconnector.imisarchive;

import com.renlador.GlobalizedException;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityIdKind;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.PropertyType;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityReference;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.ReportType;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;

/**
 * Provides read-only access to a stub-like representation of an entity object
 * in the repository. It exposes an entity's creation, modification and access
 * information, its classification information as well as all its properties and
 * contents.
 */
abstract class AbstractEntityStub {

	/**
	 * Used for synchronization when accessing the stub's fields.
	 * 
	 * @see getGuard()
	 */
	private final Object mGuard = new Object();
	
	/**
	 * The parent archive.
	 * 
	 * @see getArchive()
	 */
	private Archive mArchive = null;
	
	/**
	 * The actual data.
	 * 
	 * @see isFinalized()
	 * @see getStubData()
	 */
	private com.renlador.imisarc.client.EntityStub mData = null;
	
	/**
	 * The value of the stub's "sys:Title" property.
	 * 
	 * @see getStubTitle()
	 */
	private String mTitle = null;

	/**
	 * The value of the stub's "sys:Description" property.
	 * 
	 * @see getStubDescription()
	 */
	private String mDescription = null;

	/**
	 * The value of the stub's "sys:Significance" property.
	 * 
	 * @see getStubSignificance()
	 */
	private String mSignificance = null;

	/**
	 * The value of the stub's "sys:Status" property.
	 * 
	 * @see getStubStatus()
	 */
	private String mStatus = null;

	/**
	 * The value of the stub's "sys:Opened" property.
	 * 
	 * @see stubOpened()
	 */
	private Calendar mOpened = null;

	/**
	 * The value of the stub's "sys:Closed" property.
	 * 
	 * @see stubClosed()
	 */
	private Calendar mClosed = null;

	/**
	 * The value of the stub's "sys:Created" system property, if present.
	 * Otherwise the value of its <code>com.renlador.imisarc.client.EntityStub</code> instance is used.
	 * 
	 * @see stubCreated()
	 */
	private Calendar mCreated = null;

	/**
	 * The value of the stub's "sys:Modified" system property, if present.
	 * Otherwise the value of its <code>com.renlador.imisarc.client.EntityStub</code> instance is used.
	 * 
	 * @see stubModified()
	 */
	private Calendar mModified = null;

	/**
	 * The value of the stub's "sys:Accessed" system property, if present.
	 * Otherwise the value of its <code>com.renlador.imisarc.client.EntityStub</code> instance is used.
	 * 
	 * @see stubAccessed()
	 */
	private Calendar mAccessed = null;
	
	/**
	 * The stub's parent, if any.
	 * 
	 * @see getStubParent()
	 */
	private IEntityStub mParent = null;

	/**
	 * The value of the stub's "sys:SecurityClass" property.
	 * 
	 * @see getStubSecurityClass()
	 */
	private String mSecurityClass = null;

	/**
	 * The value of the stub's "sys:Creator" system property.
	 * 
	 * @see getStubCreator()
	 */
	private IDirectoryEntity mCreator = null;

	/**
	 * The value of the stub's "sys:Owner" property.
	 * 
	 * @see getStubOwner()
	 */
	private IDirectoryEntity mOwner = null;

	/**
	 * The entity's latest modifier.
	 * 
	 * @see getStubModifiedBy()
	 */
	private IDirectoryEntity mModifiedBy = null;

	/**
	 * The stub's template.
	 * 
	 * @see getStubTemplate()
	 */
	private ITemplate mTemplate = null;
	
	/**
	 * The stub's accepted sub entity templates.
	 * 
	 * @see getStubSubEntityTemplates()
	 */
	private List<ITemplate> mSubEntityTemplates = null;
	
	/**
	 * The stub's references.
	 * 
	 * @see getStubReferences()
	 */
	private IReadOnlyList<IReadOnlyEntityReference> mReferences = null;

	/**
	 * The stub's keywords, if any.
	 * 
	 * @see getStubKeywords()
	 */
	private IReadOnlyList<String> mKeywords = null;

	/**
	 * The stub's external ids.
	 * 
	 * @see getStubExternalIds()
	 */
	private IReadOnlyList<String> mExternalIds = null;

	/**
	 * The stub's category ids.
	 * 
	 * @see getStubCategories()
	 */
	private IReadOnlyList<String> mCategories = null;

	/**
	 * The stub's versions.
	 * 
	 * @see getStubVersions()
	 */
	private IReadOnlyList<IEntityStub> mVersions = null;

	/**
	 * The stub's properties including the system ones.
	 * 
	 * @see getStubAllProperties()
	 */
	private Map<String, IReadOnlyProperty> mAllProperties = null;

	/**
	 * The stub's system properties.
	 * 
	 * @see getStubSystemProperties()
	 */
	private Map<SystemProperty, IReadOnlyProperty> mSystemProperties = null;

	/**
	 * The stub's non-system properties.
	 * 
	 * @see getStubProperties()
	 */
	private Map<String, IReadOnlyProperty> mProperties = null;

	/**
	 * The stub's contents including the system ones.
	 * 
	 * @see getStubAllContents()
	 */
	private Map<String, IReadOnlyContent> mAllContents = null;
	
	/**
	 * The stub's contents whose names don't start with "sys:".
	 * 
	 * @see getStubCustomContents()
	 */
	private Map<String, IReadOnlyContent> mCustomContents = null;
	
	/**
	 * Creates a new read-only entity stub instance in the specified archive.
	 * 
	 * @param archive The instance's parent archive.
	 * @param data    The <code>EntityStub</code> instance representing the entity stub.
	 */
	AbstractEntityStub(Archive archive, com.renlador.imisarc.client.EntityStub data) {
		mArchive = archive;
		mData = data;
	}
	
	/**
	 * Creates a new read-only entity stub instance as a copy from another one.
	 * 
	 * @param copy The instance to copy.
	 */
	AbstractEntityStub(@NotNull AbstractEntityStub copy) {
		
		mArchive = copy.mArchive;
		mData = copy.mData;
		mTitle = copy.mTitle;
		mDescription = copy.mDescription;
		mSignificance = copy.mSignificance;
		mStatus = copy.mStatus;
		mOpened = copy.mOpened;
		mClosed = copy.mClosed;
		mCreated = copy.mCreated;
		mModified = copy.mModified;
		mAccessed = copy.mAccessed;
		mParent = copy.mParent;
		mSecurityClass = copy.mSecurityClass;
		mCreator = copy.mCreator;
		mOwner = copy.mOwner;
		mModifiedBy = copy.mModifiedBy;
		mTemplate = copy.mTemplate;
		
		// Collections are copied rather than shared, so later changes on one instance do not reach
		// the other. A null cache in the source stays null here, so the lazy getters below load it.
		mSubEntityTemplates = null == copy.mSubEntityTemplates ?
		                      null : new ArrayList<ITemplate>(copy.mSubEntityTemplates);

		mReferences = null == copy.mReferences ?
		              null : new ReadOnlyArrayList<IReadOnlyEntityReference>(copy.mReferences);

		mKeywords = null == copy.mKeywords ? null : new ReadOnlyArrayList<String>(copy.mKeywords);
		mExternalIds = null == copy.mExternalIds ? null : new ReadOnlyArrayList<String>(copy.mExternalIds);
		mCategories = null == copy.mCategories ? null : new ReadOnlyArrayList<String>(copy.mCategories);
		
		mVersions = null == copy.mVersions ?
		            null : new ReadOnlyArrayList<IEntityStub>(copy.mVersions);
		        
		mAllProperties = null == copy.mAllProperties ?
		                 null : new TreeMap<String, IReadOnlyProperty>(copy.mAllProperties);
		                 
		mSystemProperties = null == copy.mSystemProperties ?
		                    null :
		                    new EnumMap<SystemProperty, IReadOnlyProperty>(copy.mSystemProperties);
		                    
		mProperties = null == copy.mProperties ?
		              null : new TreeMap<String, IReadOnlyProperty>(copy.mProperties);
		              
		mAllContents = null == copy.mAllContents ?
		               null : new TreeMap<String, IReadOnlyContent>(copy.mAllContents);
		               
		mCustomContents = null == copy.mCustomContents ?
		                  null : new TreeMap<String, IReadOnlyContent>(copy.mCustomContents);
	}
	
	/**
	 * Sets new data to an existing stub instance thereby recycling it.
	 * 
	 * @param archive The instance's parent archive.
	 * @param data    The <code>EntityStub</code> instance representing the entity stub.
	 */
	void initialize(Archive archive, com.renlador.imisarc.client.EntityStub data) {
		
		// Recycling has to clear every cached value under the guard, including the sub entity
		// templates and references. Otherwise values derived from the previous data would be
		// served for the new data.
		synchronized (mGuard) {
			
			mArchive = archive;
			mData = data;
			mTitle = null;
			mDescription = null;
			mSignificance = null;
			mStatus = null;
			mOpened = null;
			mClosed = null;
			mCreated = null;
			mModified = null;
			mAccessed = null;
			mParent = null;
			mSecurityClass = null;
			mCreator = null;
			mOwner = null;
			mModifiedBy = null;
			mTemplate = null;
			mKeywords = null;
			mExternalIds = null;
			mCategories = null;
			mVersions = null;
			mAllProperties = null;
			mSystemProperties = null;
			mProperties = null;
			mAllContents = null;
			mCustomContents = null;
			mSubEntityTemplates = null;
			mReferences = null;
		}
	}
	
	/**
	 * Finalizes the instance.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		synchronized (mGuard) {
			
			// isFinalized takes mGuard again. Java monitors are reentrant, so this nested lock
			// does not block.
			if (!this.isFinalized()) {
			 
			 // Once mData is null, isFinalized reports true. Every getter that dereferences mData
			 // would then throw a NullPointerException.
			 mArchive = null;
			 mData = null;
		  }
			
			super.finalize();
		}
	}
	
	/**
	 * Gets the public stub that matches this instance.
	 * 
	 * @return An instance with the same data as this one.
	 */
	@NotNull
	EntityStub getEntityStub() {
		return new EntityStub(mArchive, this);
	}
	
	/**
	 * Gets the public review stub that matches this instance.
	 * 
	 * @return An instance with the same data as this one.
	 */
	@NotNull
	ReviewStub getReviewStub() {
		return new ReviewStub(mArchive, this);
	}
	
	/**
	 * Gets the object used for synchronization when accessing the stub data.
	 * 
	 * @return An object.
	 */
	protected Object getGuard() {
		return mGuard;
	}
	
	/**
	 * Gets the parent archive.
	 * 
	 * @return An IArchive instance.
	 */
	@NotNull
	public IArchive getArchive() {
		
		Archive result = null;
		
		synchronized (mGuard) {
			
			result = mArchive;
		}
		
		return result;
	}
	
	/**
	 * Checks the finalization status.
	 * 
	 * @return A boolean value.
	 * 
	 * @see finalize()
	 */
	boolean isFinalized() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			
			// Finalized means only that mData is null. Calling initialize with null data therefore
			// also counts as finalized.
			result = null == mData;
		}
		
		return result;
	}
		
	/**
	 * Gets the data underlying the entity stub.
	 * 
	 * @return A <code>com.renlador.imisarc.client.EntityStub</code> instance.
	 */
	com.renlador.imisarc.client.EntityStub getStubData() {
		
		com.renlador.imisarc.client.EntityStub result = null;
		
		synchronized (mGuard) {
			
			result = mData;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's id.
	 * 
	 * @return An id string.
	 */
	String getStubId() {
		
		String result = null;
		
		synchronized (mGuard) {
			
			result = mData.getId();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's classification code.
	 * 
	 * @return A string representing a classification code.
	 */
	String getStubClassificationCode() {
		
		String result = null;
		
		synchronized (mGuard) {
			
			result = mData.getClassificationCode();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's public classification code.
	 * 
	 * @return A string representing a classification code.
	 */
	String getStubPublicClassificationCode() {

		String result = null;
		
		synchronized (mGuard) {
			
			result = mData.getPublicClassificationCode();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's entity type.
	 * 
	 * @return An <code>EntityType</code> value.
	 */
	EntityType getStubType() {
		
		EntityType result = null;
		
		synchronized (mGuard) {
			
			result = Entity.fromBackEndEntityType(mData.getType());
		}
		
		return result;	
	}
			
	/**
	 * Gets the stub's creation date and time.
	 * 
	 * @return A <code>Calendar</code> instance.
	 */
	@NotNull
	Calendar stubCreated() {
		
		Calendar result = null;
		
		synchronized (mGuard) {

			if (null == mCreated) {

				// The property lookup re-enters mGuard through getStubProperty. A missing property
				// is ignored so that the fallback below can apply.
				try {
					
					mCreated = getStubProperty("sys:Created").getValue(Calendar.class);

				} catch (StorageConnectorException e) {
				}
				
				// This is reached when the property is missing or has no value. The creation time
				// carried by the underlying data is then used and cached.
				if (null == mCreated) {
					mCreated = mData.created();
				}
			}

			result = mCreated;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's modification date and time.
	 * 
	 * @return A <code>Calendar</code> instance.
	 */
	@NotNull
	Calendar stubModified() {

		Calendar result = null;

		synchronized (mGuard) {

			if (null == mModified) {

				try {
					
					mModified = getStubProperty("sys:Modified").getValue(Calendar.class);

				} catch (StorageConnectorException e) {
				}
				
				// This uses the same fallback as stubCreated: the underlying data's modification
				// time applies when "sys:Modified" is missing or empty.
				if (null == mModified) {
					mModified = mData.modified();
				}
			}

			result = mModified;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's last modifier.
	 * 
	 * @return An <code>IDirectoryEntity</code> instance or <code>null</code> if the value is unavailable.
	 */
	@Nullable
	IDirectoryEntity getStubModifiedBy() {

		IDirectoryEntity result = null;

		synchronized (mGuard) {

			// There is no fallback here, so a missing property leaves the result null. Because
			// null is never cached, every call repeats the lookup.
			if (null == mModifiedBy) {

				try {
					
					mModifiedBy = getStubProperty("sys:ModifiedBy").getValue(IDirectoryEntity.class);

				} catch (StorageConnectorException e) {
				}
			}

			result = mModifiedBy;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's access date and time.
	 * 
	 * @return A <code>Calendar</code> instance.
	 */
	@NotNull
	Calendar stubAccessed() {

		Calendar result = null;

		synchronized (mGuard) {

			if (null == mAccessed) {

				try {
					
					mAccessed = getStubProperty("sys:Accessed").getValue(Calendar.class);

				} catch (StorageConnectorException e) {
				}

				// This uses the same fallback as stubCreated: the underlying data's access time
				// applies when "sys:Accessed" is missing or empty.
				if (null == mAccessed) {
					mAccessed = mData.accessed();
				}
			}

			result = mAccessed;
		}
		
		return result;
	}
	
	/**
	 * Checks if the stub is permanent.
	 * 
	 * @return The reviewed flag of the underlying data.
	 * 
	 * @see getStubDraftId()
	 * @see getStubDraftCreator()
	 */
	boolean isStubPermanent() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			
			result = mData.isReviewed();
		}
		
		return result;	
	}
	
	/**
	 * Checks if the stub has an AIP.
	 * 
	 * @return A boolean value.
	 */
	boolean hasStubAIP() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			
			result = mData.hasAIP();
		}
		
		return result;
	}
		
	/**
	 * Checks if the stub corresponds to a draft entity.
	 * 
	 * @return <code>true</code> if the represented entity is a draft
	 *         or <code>false</code> otherwise.
	 * 
	 * @see isStubPermanent()
	 * @see getStubDraftId()
	 * @see getStubDraftCreator()
	 */
	boolean isStubDraft() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			
			result = mData.isDraft();
		}
		
		return result;
	}
	
	/**
	 * Checks if the stub has an associated draft entity.
	 * 
	 * @return <code>true</code> if the represented entity is associated with a draft entity
	 *         or <code>false</code> otherwise.
	 * 
	 * @see getStubDraftId()
	 * @see getStubDraftCreator()
	 */
	boolean hasStubDraft() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			
			result = mData.hasDraft();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's draft entity's id, if any.
	 * 
	 * @return An id string or <code>null</code> if no such draft exists.
	 * 
	 * @see isStubPermanent()
	 * @see isStubDraft()
	 * @see hasStubDraft()
	 * @see getStubDraftCreator()
	 * @see getStubId()
	 */
	String getStubDraftId() {
		
		String result = null;
		
		synchronized (mGuard) {
			
			result = mData.getDraftId();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's draft entity's creator, if any.
	 * 
	 * @return A <code>IDirectoryEntity</code> instance representing the draft's creator or <code>null</code> if there is no draft creator.
	 * 
	 * @throws StorageConnectorException if the directory members cannot be retrieved.
	 * 
	 * @see isStubPermanent()
	 * @see isStubDraft()
	 * @see hasStubDraft()
	 * @see getStubDraftId()
	 */
	@Nullable
	IDirectoryEntity getStubDraftCreator() throws StorageConnectorException {
		
		synchronized (mGuard) {

			// The draft creator's identifier from the underlying data is resolved through the
			// archive directory's members. No lookup happens when the underlying data has no draft
			// creator.
			if (null == mData.getDraftCreator()) {
				return null;
			} else {
				return mArchive.getDirectory().getMembers().get(mData.getDraftCreator());
			}
		}
	}
	
	/**
	 * Checks if the stub has any versions.
	 * 
	 * @return A boolean value.
	 * 
	 * @see getStubVersionSequence()
	 * @see getStubVersionLabel()
	 * @see getStubVersionComment()
	 * @see getStubVersions()
	 */
	boolean hasStubVersions() {

		boolean result = false;
		
		synchronized (mGuard) {
			
			result = mData.hasVersions();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's version sequence.
	 * 
	 * @return The version sequence of the underlying data.
	 * 
	 * @see hasStubVersions()
	 * @see getStubVersionLabel()
	 * @see getStubVersionComment()
	 * @see getStubVersions()
	 */
	Integer getStubVersionSequence() {
		
		Integer result = null;
		
		synchronized (mGuard) {
			
			result = mData.getVersionSequence();
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's version label.
	 * 
	 * @return The value of the "sys:ver:Label" property.
	 * 
	 * @throws StorageConnectorException if there is no version label property defined on the stub.
	 * 
	 * @see hasStubVersions()
	 * @see getStubVersionSequence()
	 * @see getStubVersionComment()
	 * @see getStubVersions()
	 */
	String getStubVersionLabel() throws StorageConnectorException {
		
		return getStubProperty("sys:ver:Label").getValue(String.class);
	}
	
	/**
	 * Gets the stub's version comment.
	 * 
	 * @return The value of the "sys:ver:Comment" property.
	 * 
	 * @throws StorageConnectorException if there is no version comment property defined on the stub.
	 * 
	 * @see hasStubVersions()
	 * @see getStubVersionSequence()
	 * @see getStubVersionLabel()
	 * @see getStubVersions()
	 */
	String getStubVersionComment() throws StorageConnectorException {
		
		return getStubProperty("sys:ver:Comment").getValue(String.class);
	}
	
	/**
	 * Gets the stub's versions.
	 * 
	 * @return A list of <code>IEntityStub</code> objects representing the entity versions
	 *         or an empty list if there are no versions.
	 * 
	 * @see hasStubVersions()
	 * @see getStubVersionSequence()
	 * @see getStubVersionLabel()
	 * @see getStubVersionComment()
	 */
	@NotNull
	IReadOnlyList<IEntityStub> getStubVersions() {
		
		IReadOnlyList<IEntityStub> result = null;
		
		synchronized (mGuard) {
			
			if (null == mVersions) {
				
				List<IEntityStub> versions = new ArrayList<IEntityStub>();
				
				// A null version list from the underlying data yields an empty list rather than
				// null. Each version is wrapped in its own EntityStub that shares this archive.
				IReadOnlyList<com.renlador.imisarc.client.EntityStub> list = mData.getVersions();
				
				if (null != list) {
					
					for (com.renlador.imisarc.client.EntityStub entityStub : list) {
						versions.add(new EntityStub(mArchive, entityStub));
					}
				}
				
				mVersions = new ReadOnlyArrayList<IEntityStub>(versions);
			}
			
			result = mVersions;
		}
		
		return result;
	}
	
	/**
	 * Gets the template of the entity represented by this stub.
	 * 
	 * @return An <code>ITemplate</code> instance.
	 * 
	 * @throws RuntimeException if the archive has no template with the stub's template id.
	 */
	@NotNull
	ITemplate getStubTemplate() {
		
		ITemplate result = null;
		
		synchronized (mGuard) {
			
			// The template is cached only once it has been found. An unknown id is looked up again
			// and throws again on every call.
			if (null == mTemplate) {
				mTemplate = mArchive.getAllTemplates().get(mData.getTemplateId());
			}
			
			// An unknown template id is an unchecked failure here, not a
			// StorageConnectorException. Every caller that resolves the template, including
			// readStubProperties, can therefore end with this RuntimeException.
			if (null == mTemplate) {
				throw new RuntimeException("Template '" + mData.getTemplateId() + "' not found");
			}
			
			result = mTemplate;
		}
		
		return result;
	}
	
	/**
	 * Gets the represented entity's parent entity, if any.
	 * 
	 * @return An <code>IEntityStub</code> object or <code>null</code> if the entity has no parent.
	 * 
	 * @throws LoginException
	 * @throws GlobalizedException
	 * @throws IOException
	 * 
	 * @see stubSubEntityCount()
	 * @see getStubSubEntityTemplates()
	 * @see getStubSubEntities(EntityFilter, Collection, Collection, String)
	 */
	@Nullable
	IEntityStub getStubParent() throws LoginException, GlobalizedException, IOException {
		
		IEntityStub result = null;
		
		synchronized (mGuard) {
			
			// A stub without a parent leaves mParent null, so the underlying data is asked again
			// on each call.
			if (null == mParent) {
				
				com.renlador.imisarc.client.EntityStub parent = mData.getParent();
				
				if (null != parent) {
					mParent = new EntityStub(mArchive, parent);
				}
			}
			
			result = mParent;
		}
		
		return result;
	}
	
	/**
	 * Gets the total number of the represented entity's sub entities, if any.
	 * 
	 * @return The number of sub entities.
	 * 
	 * @see getStubParent()
	 * @see getStubSubEntityTemplates()
	 * @see getStubSubEntities(EntityFilter, Collection, Collection, String)
	 */
	long stubSubEntityCount() {
		
		long result = 0;
		
		synchronized (mGuard) {
			
			result = mData.subEntityCount();
		}
		
		return result;
	}
	
	/**
	 * Gets the collection of accepted sub entity templates.
	 * Template ids that are unknown to the archive are skipped.
	 * 
	 * @return A non-null list of <code>ITemplate</code> objects.
	 * 
	 * @see getStubParent()
	 * @see stubSubEntityCount()
	 * @see getStubSubEntities(EntityFilter, Collection, Collection, String)
	 */
	@NotNull
	List<ITemplate> getStubSubEntityTemplates() {
		
		List<ITemplate> result = null;
		
		synchronized (mGuard) {
			
			// The list is built once, in the order of the template ids from the underlying data.
			// Ids the archive does not know are skipped, so the list can be shorter than the id
			// list.
			if (null == mSubEntityTemplates) {
				
				mSubEntityTemplates = new ArrayList<ITemplate>();
				
				for (String templateId : mData.getSubEntityTemplateIds()) {
					
					ITemplate template = mArchive.getAllTemplates().get(templateId);
					
					if (null != template) {
						mSubEntityTemplates.add(template);
					}
				}
			}
			
			// The cached list itself is returned, so changes made by a caller show up in later
			// calls and in the stub's state.
			result = mSubEntityTemplates;
		}
		
		return result;
	}
	
	/**
	 * Checks if the entity stub has any references.
	 * 
	 * @return A Boolean value indicating whether the entity stub has references.
	 */
	boolean hasStubReferences() {
		
		boolean result = false;
		
		synchronized (mGuard) {
			// The check uses only the count of reference ids, so the archive is not queried as
			// getStubReferences would.
			result = 0 < mData.getReferenceIds().size();
		}
		
		return result;
	} 
	
	/**
	 * Gets the references of the entity stub.
	 * 
	 * @return An <code>IReadOnlyList<IReadOnlyEntityReference></code> instance.
	 *  
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	IReadOnlyList<IReadOnlyEntityReference> getStubReferences() throws LoginException, StorageConnectorException, IOException {
				
		IReadOnlyList<IReadOnlyEntityReference> result = null;
		
		synchronized (mGuard) {
			
			if (null == mReferences) {
				
				// The ids are collected into a plain list because getEntityReferences takes a
				// List.
				List<String> referenceIds = new ArrayList<String>();
				
				for (String referenceId : mData.getReferenceIds()) {
					referenceIds.add(referenceId);
				}
				
				// When there are no reference ids, the archive call is skipped and an empty list
				// is cached, so later calls do not query again.
				mReferences = referenceIds.size() == 0 ?
				              new ReadOnlyArrayList<IReadOnlyEntityReference>() :
				              new ReadOnlyArrayList<IReadOnlyEntityReference>(mArchive.getEntityReferences(referenceIds));
			}

			result = mReferences;
		}
		
		return result;
	}
	
	/**
	 * Gets the effective rights on the represented entity as reported by the underlying data.
	 * 
	 * @return An <code>IReadOnlyEntityRights</code> instance.
	 */
	@NotNull
	IReadOnlyEntityRights getStubEffectiveRights() {
		
		EntityRights result = null;
		
		synchronized (mGuard) {
			// A new rights object is built on every call from the underlying data. It is not
			// cached.
			result = new EntityRights(null, mData.getEffectiveRights(), null);
		}
		
		return result;
	}
	
	/**
	 * Reads the stub's properties from the underlying data.
	 * The caller is assumed to already hold the guard.
	 * 
	 * @see getStubAllProperties()
	 * @see getStubAllContents()
	 * 
	 * @see getStubSystemProperties()
	 * @see getStubProperties()
	 * 
	 * @see getStubContent(String)
	 * @see getStubCustomContents()
	 */
	private void readStubProperties() {
		
		// All five maps are replaced together in one pass. Any one of the getters finding its map
		// null therefore reloads all of them. The TreeMaps keep names in sorted, case-sensitive
		// order, and the EnumMap keeps the declaration order of SystemProperty.
		mAllProperties = new TreeMap<String, IReadOnlyProperty>();
		mSystemProperties = new EnumMap<SystemProperty, IReadOnlyProperty>(SystemProperty.class);
		mProperties = new TreeMap<String, IReadOnlyProperty>();
		
		mAllContents = new TreeMap<String, IReadOnlyContent>();
		mCustomContents = new TreeMap<String, IReadOnlyContent>();
		
		IReadOnlyMap<String, ? extends com.renlador.imisarc.client.ReadOnlyProperty> properties = mData.getProperties();
		
		for (Map.Entry<String, ? extends com.renlador.imisarc.client.ReadOnlyProperty> entry : properties.entrySet()) {
			
			// FILE-typed entries become contents. Every other type becomes a property.
			if (PropertyType.FILE != entry.getValue().getType()) {
				
				String propertyName = entry.getKey();
				
				// The template is resolved for each property. An unknown template id throws here
				// and ends the load.
				IReadOnlyProperty property = new ReadOnlyProperty(this, getStubTemplate(), entry.getValue());

				mAllProperties.put(propertyName, property);
				
				if (propertyName.startsWith("sys:")) {
					
					// Names starting with "sys:" that SystemProperty does not know stay only in
					// mAllProperties. They appear in neither the system map nor the custom map.
					SystemProperty systemProperty = Property.getSystemProperty(propertyName);
					
					if (null != systemProperty) {
						mSystemProperties.put(systemProperty, property);
					}

				} else {
					mProperties.put(propertyName, property);
				}
				
			} else {
				
				String contentName = entry.getKey();
				
				IReadOnlyContent content = new ReadOnlyContent(this, entry.getValue());
				
				mAllContents.put(contentName, content);

				// Contents named with "sys:" are kept only in mAllContents.
				if (!contentName.startsWith("sys:")) {
					mCustomContents.put(contentName, content);
				}
			} 
		}
	}
	
	/**
	 * Gets a dictionary mapping all non-file property names present in the stub
	 * to IReadOnlyProperty objects reflecting their values.
	 * 
	 * @return A map keyed by property name.
	 * 
	 * @see getStubAllContents()
	 */
	@NotNull
	Map<String, IReadOnlyProperty> getStubAllProperties() {
		
		Map<String, IReadOnlyProperty> result = null;
		
		synchronized (mGuard) {
			
			if (null == mAllProperties) {
				readStubProperties();
			}
			
			result = mAllProperties;
		}
		
		return result;
	}
	
	/**
	 * Gets a dictionary mapping the known system properties present in the stub
	 * to their IReadOnlyProperty representation.
	 * 
	 * @return A map keyed by system property.
	 */
	@NotNull
	Map<SystemProperty, IReadOnlyProperty> getStubSystemProperties() {
		
		Map<SystemProperty, IReadOnlyProperty> result = null;
		
		synchronized (mGuard) {
			
			if (null == mSystemProperties) {
				readStubProperties();
			}
			
			result = mSystemProperties;
		}
		
		return result;
	}
	
	/**
	 * Gets a dictionary mapping all non-system properties present in the stub
	 * to their IReadOnlyProperty representation.
	 * 
	 * @return A map keyed by property name.
	 */
	@NotNull
	Map<String, IReadOnlyProperty> getStubProperties() {
		
		Map<String, IReadOnlyProperty> result = null;
		
		synchronized (mGuard) {
			
			if (null == mProperties) {
				readStubProperties();
			}
			
			result = mProperties;
		}
		
		return result;
	}

	/**
	 * Gets a dictionary mapping all content names present in the stub
	 * to IReadOnlyContent objects reflecting their values.
	 * 
	 * @return A map keyed by content name.
	 *  
	 * @see getStubAllProperties()
	 * @see getStubCustomContents()
	 */
	@NotNull
	Map<String, IReadOnlyContent> getStubAllContents() {
		
		Map<String, IReadOnlyContent> result = null;
		
		synchronized (mGuard) {
			
			if (null == mAllContents) {
				readStubProperties();
			}
			
			result = mAllContents;
		}
		
		return result;
	}
	
	/**
	 * Gets a dictionary mapping the content names present in the stub
	 * that don't start with "sys:" to IReadOnlyContent objects
	 * representing their values.
	 * 
	 * @return A map keyed by content name.
	 * 
	 * @see getStubAllContents()
	 * @see getStubSystemProperties()
	 * @see getStubProperties()
	 * 
	 * @see getStubAllProperties()
	 */
	@NotNull
	Map<String, IReadOnlyContent> getStubCustomContents() {
		
        Map<String, IReadOnlyContent> result = null;
		
		synchronized (mGuard) {
			
			if (null == mCustomContents) {
				readStubProperties();
			}
			
			result = mCustomContents;
		}
		
		return result;
	}
	
	/**
	 * Gets the IReadOnlyProperty instance with the specified name.
	 * 
	 * @param propertyName A system or custom property's case-sensitive name.
	 * 
	 * @return An <code>IReadOnlyProperty</code> instance.
	 * 
	 * @throws StorageConnectorException if there is no such property defined on the stub.
	 * 
	 * @see getStubSystemProperty(SystemProperty)
	 */
	@NotNull
	IReadOnlyProperty getStubProperty(String propertyName) throws StorageConnectorException {
		
		IReadOnlyProperty result = null;
		
		synchronized (mGuard) {
			// Only the lookup runs under the guard. The exception is built outside it, and
			// building it resolves the template, which itself throws if the template is unknown.
			result = getStubAllProperties().get(propertyName);
		}
		
		if (null == result) {
			throw new StorageConnectorException("ERR_PROPERTY_UNDEFINED", propertyName, this.getStubTemplate().getId());
		}
		
		return result;
	}
	
	/**
	 * Gets the IReadOnlyContent instance with the specified name.
	 * 
	 * @param contentName A case-sensitive content name.
	 * 
	 * @return An <code>IReadOnlyContent</code> instance.
	 * 
	 * @throws StorageConnectorException if there is no such content defined on the stub.
	 * 
	 * @see getStubAllContents()
	 */
	@NotNull
	IReadOnlyContent getStubContent(String contentName) throws StorageConnectorException {
		
		IReadOnlyContent result = null;
		
		synchronized (mGuard) {
			result = getStubAllContents().get(contentName);
		}
		
		if (null == result) {
			throw new StorageConnectorException("ERR_CONTENT_UNDEFINED", contentName, this.getStubTemplate().getId());
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's title.
	 *
	 * @return A string value.
	 */
	@NotNull
	String getStubTitle() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			
			// A null title value is not cached, so each call reads the property again. A missing
			// "sys:Title" throws StorageConnectorException.
			if (null == mTitle) {
				IReadOnlyProperty title = getStubProperty("sys:Title");
				mTitle = title.getValue(String.class);
			}
			
			result = mTitle;
		}
		
		return result;
	}

	/**
	 * Gets the stub's description.
	 * 
	 * @return A string value or <code>null</code> if the value is undefined.
	 */
	String getStubDescription() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			
			// As with the title, a null description is read again on every call, and a missing
			// property throws.
			if (null == mDescription) {
				IReadOnlyProperty description = getStubProperty("sys:Description");
				mDescription = description.getValue(String.class);
			}
			
			result = mDescription;
		}
		
		return result;
	}
	
	/**
	 * Gets the identifier of the source entity the stub is based upon.
	 * 
	 * @return The value of the "sys:ver:SeriesId" property.
	 * 
	 * @throws StorageConnectorException if the "sys:ver:SeriesId" property is not defined on the stub.
	 */
	String getStubSourceId() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			// This value is not cached; it is read from the property on every call.
			result = getStubProperty("sys:ver:SeriesId").getValue(String.class);
		}
		
		return result;
	}
	
	/**
	 * Gets the value of the "sys:Significance" system property.
	 *  
	 * @return A String or <code>null</code> if the property has no value.
	 */
	String getStubSignificance() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			
			if (null == mSignificance) {

				// "sys:Significance" must be defined, or this throws even though a null value is
				// allowed.
				IReadOnlyProperty significance = getStubProperty("sys:Significance");
				IPickListValue value = significance.getValue(IPickListValue.class);

				// The pick list key takes precedence. Without a key, the value's string form is
				// used; for example, a null key with the value 2L gives "2". An empty pick list
				// value yields null, which is not cached.
				mSignificance = null == value ?
				                null : null != value.getKey() ? value.getKey() : value.getValue().toString();
			}
			
			result = mSignificance;
		}
		
		return result;
	}
	
	/**
	 * Gets the value of the "sys:Status" system property.
	 * 
	 * @return A String or <code>null</code> if the property has no value.
	 */
	String getStubStatus() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			
			if (null == mStatus) {
				
				IReadOnlyProperty status = getStubProperty("sys:Status");
				IPickListValue value = status.getValue(IPickListValue.class);

				// This uses the same key-first rule as getStubSignificance.
				mStatus = null == value ?
				          null : null != value.getKey() ? value.getKey() : value.getValue().toString();
			}
			
			result = mStatus;
		}
		
		return result;
	}
	
	/**
	 * Gets value of the "sys:Opened" property.
	 * 
	 * @return A Calendar instance or <code>null</code> if the property has no value.
	 * 
	 * @see isStubPermanent()
	 */
	@Nullable
	Calendar stubOpened() throws StorageConnectorException {

		Calendar result = null;
		
		synchronized (mGuard) {
			
			if (null == mOpened) {

				IReadOnlyProperty opened = getStubProperty("sys:Opened");
				// A property with no values yields null without calling getValue. Because null is
				// not cached, the count is checked again on the next call.
				mOpened = 0 == opened.valueCount() ?
				          null : opened.getValue(Calendar.class);
			}
			
			result = mOpened;
		}
		
		return result;
	}
	
	/**
	 * Gets value of the "sys:Closed" property.
	 * 
	 * @return A Calendar instance or <code>null</code> if the property has no value.
	 * 
	 * @see isStubPermanent()
	 */
	@Nullable
	Calendar stubClosed() throws StorageConnectorException {

		Calendar result = null;
		
		synchronized (mGuard) {
			
			if (null == mClosed) {

				IReadOnlyProperty closed = getStubProperty("sys:Closed");
				// An empty "sys:Closed" gives null, the same way as stubOpened.
				mClosed = 0 == closed.valueCount() ?
				          null : closed.getValue(Calendar.class);
			}
			
			result = mClosed;
		}
		
		return result;
	}
	
	/**
	 * Gets the value of the "sys:SecurityClass" system property.
	 * 
	 * @return A String or <code>null</code> if the property has no value.
	 */
	@Nullable
	String getStubSecurityClass() throws StorageConnectorException {

		String result = null;
		
		synchronized (mGuard) {
			
			if (null == mSecurityClass) {
				
				IReadOnlyProperty securityClass = getStubProperty("sys:SecurityClass");
				IPickListValue value = securityClass.getValue(IPickListValue.class);

				// This uses the same key-first rule as getStubSignificance, applied to
				// "sys:SecurityClass".
				mSecurityClass = null == value ?
				                 null : null != value.getKey() ? value.getKey() : value.getValue().toString();
			}
			
			result = mSecurityClass;
		}
		
		return result;		
	}
	
	/**
	 * Gets the stub's creator.
	 * 
	 * @return An <code>IDirectoryEntity</code> instance representing the creator.
	 * 
	 * @throws StorageConnectorException if the "sys:Creator" property is not defined on the stub.
	 *
	 * @see getStubOwner()
	 */
	@NotNull
	IDirectoryEntity getStubCreator() throws StorageConnectorException {

		IDirectoryEntity result = null;
		
		synchronized (mGuard) {
			
			if (null == mCreator) {

				IReadOnlyProperty creator = getStubProperty("sys:Creator");
				// A null creator is not cached, although the method is marked as never returning
				// null.
				mCreator = creator.getValue(IDirectoryEntity.class);
			}
			
			result = mCreator;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's owner, if any.
	 * 
	 * @return An <code>IDirectoryEntity</code> instance representing the owner or <code>null</code> if the entity has no owner.
	 * 
	 * @throws StorageConnectorException if the "sys:Owner" property is not defined on the stub.
	 * 
	 * @see getStubCreator()
	 */
	@Nullable
	IDirectoryEntity getStubOwner() throws StorageConnectorException {

		IDirectoryEntity result = null;
		
		synchronized (mGuard) {
			
			if (null == mOwner) {

				IReadOnlyProperty owner = getStubProperty("sys:Owner");
				// A null owner means the entity has no owner. It is not cached, so the property is
				// read again on each call.
				mOwner = owner.getValue(IDirectoryEntity.class);
			}
			
			result = mOwner;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's keywords, if any.
	 * 
	 * @return A <code>IReadOnlyList<String></code> instance.
	 * 
	 * @see getStubExternalIds()
	 * @see getStubCategories()
	 */
	@NotNull
	IReadOnlyList<String> getStubKeywords() throws StorageConnectorException {

		IReadOnlyList<String> result = null;
		
		synchronized (mGuard) {
			
			if (null == mKeywords) {

				IReadOnlyProperty keywords = getStubProperty("sys:Keywords");
				// The values are copied into a read-only list. A property with no values yields an
				// empty list, which is cached.
				mKeywords = new ReadOnlyArrayList<String>(keywords.getValues(String.class));
			}
			
			result = mKeywords;
		}
		
		return result;
	}
	
	/**
	 * Gets the stub's external identifiers, if any.
	 * 
	 * @return An <code>IReadOnlyList<String></code> instance.
	 * 
	 * @see getStubKeywords()
	 * @see getStubCategories()
	 */
	@NotNull
	IReadOnlyList<String> getStubExternalIds() throws StorageConnectorException {

		IReadOnlyList<String> result = null;
		
		synchronized (mGuard) {
			
			if (null == mExternalIds) {

				IReadOnlyProperty externalIds = getStubProperty("sys:ExternalIds");
				mExternalIds = new ReadOnlyArrayList<String>(externalIds.getValues(String.class));
			}
			
			result = mExternalIds;
		}
		
		return result;
	}

	/**
	 * Gets the stub's category ids, if any.
	 * 
	 * @return An <code>IReadOnlyList<String></code> instance.
	 * 
	 * @see getStubKeywords()
	 * @see getStubExternalIds()
	 */
	@NotNull
	IReadOnlyList<String> getStubCategories() throws StorageConnectorException {

		IReadOnlyList<String> result = null;
		
		synchronized (mGuard) {
			
			if (null == mCategories) {

				IReadOnlyProperty category = getStubProperty("sys:Category");
				mCategories = new ReadOnlyArrayList<String>(category.getValues(String.class));
			}
			
			result = mCategories;
		}
		
		return result;
	}
		
	/**
	 * Gets the retention of the represented entity.
	 * 
	 * @param mode The access mode.
	 * 
	 * @return An IRetention instance.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	@NotNull
	IRetention getStubRetention(AccessMode mode) throws LoginException, StorageConnectorException, IOException {

		Retention result = null;
		
		synchronized (mGuard) {
			// A new Retention is built for each call and each mode. It is not cached.
			result = new Retention(this, mode);
		}
		
		return result;
	}
	
	/**
	 * Gets the represented entity's sub entities.
	 * The back end is only queried if the entity has sub entities.
	 * 
	 * @param filter                      An optional filter.
	 * @param sortKeys                    Optional sort keys.
	 * @param categorizationPropertyNames Optional categorization property names.
	 * @param getSubEntitiesError         The error key used if the query fails.
	 * 
	 * @return An IEntityCollection<IEntityStub> instance.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	@NotNull
	IEntityCollection<IEntityStub> getStubSubEntities(@Nullable EntityFilter filter, @Nullable Collection<EntitySortKey> sortKeys,
	                                                  @Nullable Collection<String> categorizationPropertyNames, String getSubEntitiesError)
	throws LoginException, StorageConnectorException, IOException {
	
		com.renlador.imisarc.client.EntityCollection backEndCollection = null;
		
		// With no sub entities, the back end is not asked. The resulting EntityCollection is then
		// built from a null back-end collection.
		if (0 < stubSubEntityCount()) {
			
			// The back-end query runs without holding the guard. The session is returned to the
			// pool in finally, whether or not the query fails.
			IACSession session = mArchive.getSessionPool().getSession();
			
			try {
				
				// A null filter selects all entity types. The item string is passed only when both
				// the filter and its item are non-null.
				backEndCollection = session.getSubEntities(EntityIdKind.INTERNAL, mData.getId(),
				                                           BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
				                                           null == filter || null == filter.getItem() ? null : filter.getItem().toString(),
				                                           BaseCollection.toBackEndSortKeys(sortKeys), categorizationPropertyNames);
			} catch (IAClientException e) {
				// The caller supplies the error key, so the same query can report different
				// errors.
				throw new StorageConnectorException(getSubEntitiesError, e, getStubClassificationCode(), mArchive.getHost());

			} finally {
				mArchive.getSessionPool().releaseSession(session);
			}
		}
		
		EntityCollection resultCollection = null;
		
		synchronized (mGuard) {
			resultCollection = new EntityCollection(mArchive, backEndCollection);
		}
		
		return resultCollection;
	}
	
	/**
	 * Sets the stub's status.
	 *  
	 * @param status A case-sensitive status value or <code>null</code>.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 * 
	 * @see getStubStatus()
	 */
	void setStubStatus(@Nullable String status) throws LoginException, StorageConnectorException, IOException {

		synchronized (mGuard) {
			
			Long value = null;
			// A null or unknown status finds no pick list value and sends 0. A found value must be
			// a Long, or the cast throws. Only its low 32 bits are sent; for example, 7L is sent
			// as 7.
			IPickListValue pickListValue = ((IInternalTemplate)getStubTemplate()).getPickListValue("sys:Status", status);
			
			if (null != pickListValue) {
				value = (Long)pickListValue.getValue();
			}
			
			IACSession session = mArchive.getSessionPool().getSession();
		  
			try {
				
				// The audit log is attached to the session before the call. It is cleared in
				// finally so that it never carries over to the next use, whether the call
				// succeeded or not.
				mArchive.setAuditLogToSession(session);
				
				try {
					session.entitySetStatus(EntityIdKind.INTERNAL, mData.getId(), null == value ? 0 : value.intValue());
					
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSTATUS", e, status);
					
				} finally {
					mArchive.getAuditLog().clear();
				}
				
				// The report is saved only after a successful status change, because a failed call
				// has already thrown above.
				mArchive.saveReport(session, ReportType.ENTITY_STATUS);
				
			} finally {
				
				mArchive.getSessionPool().releaseSession(session);
			}
		}
	}
	
	/**
	 * Sets the stub's security class.
	 *  
	 * @param securityClass A case-sensitive security class value or <code>null</code>.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 * 
	 * @see getStubSecurityClass()
	 */
	void setStubSecurityClass(@Nullable String securityClass) throws LoginException, StorageConnectorException, IOException {

		synchronized (mGuard) {
			
			Long value = null;
			// This follows the same mapping as setStubStatus: no matching pick list value sends 0,
			// and the value must be a Long.
			IPickListValue pickListValue = ((IInternalTemplate)getStubTemplate()).getPickListValue("sys:SecurityClass", securityClass);
			
			if (null != pickListValue) {
				value = (Long)pickListValue.getValue();
			}
			
			IACSession session = mArchive.getSessionPool().getSession();
		  
			try {
				
				// This uses the same audit log handling as setStubStatus: it is attached before
				// the call and cleared in finally.
				mArchive.setAuditLogToSession(session);
				
				try {
					session.entitySetSecurityClass(EntityIdKind.INTERNAL, mData.getId(), null == value ? 0 : value.intValue());
					
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_ENTITYSETSECURITYCLASS", e, securityClass);
					
				} finally {
					mArchive.getAuditLog().clear();
				}
				
				// The report is saved only when entitySetSecurityClass did not throw.
				mArchive.saveReport(session, ReportType.ENTITY_SECURITY_CLASS);
				
			} finally {
				
				mArchive.getSessionPool().releaseSession(session);
			}
		}
	}
	
	/**
	 * Gets the stub's system property with the specified name.
	 *  
	 * @param systemProperty A known system property.
	 * 
	 * @return An <code>IReadOnlyProperty</code> instance.
	 * 
	 * @throws StorageConnectorException if there is no such property defined.
	 * 
	 * @see getStubProperty(String)
	 */
	@NotNull
	public IReadOnlyProperty getStubSystemProperty(SystemProperty systemProperty) throws StorageConnectorException {

		IReadOnlyProperty result = null;
		
		synchronized (mGuard) {
			// Only system properties that SystemProperty knows can be found here. Other "sys:"
			// names are reachable only through getStubProperty.
			result = getStubSystemProperties().get(systemProperty);
		}
		
		if (null == result) {
			// The error reports the property's name, not the enum constant, together with the
			// template id.
			throw new StorageConnectorException("ERR_PROPERTY_UNDEFINED", Property.getSystemPropertyName(systemProperty), getStubTemplate().getId());
		}
		
		return result;
	}
	
	/**
	 * Tells whether the specified system property's values are inherited from ascendant entities.
	 *  
	 * @param systemProperty A known system property.
	 * 
	 * @return A boolean value.
	 * 
	 * @throws StorageConnectorException
	 * 
	 * @see getStubSystemProperty(SystemProperty)
	 */
	boolean areStubValuesInherited(SystemProperty systemProperty) throws StorageConnectorException {
		return getStubSystemProperty(systemProperty).areValuesInherited();		
	}	
	
	/**
	 * Gets the collection of values for a pick list property.
	 *  
	 * @param systemProperty A known system property.
	 * 
	 * @return List of IPickListValue instances.
	 * 
	 * @throws StorageConnectorException if there is no such property defined.
	 * 
	 * @see getStubSystemProperty(SystemProperty)
	 */
	@NotNull
	IReadOnlyList<IPickListValue> getStubPickListValues(SystemProperty systemProperty) throws StorageConnectorException {
		return getStubSystemProperty(systemProperty).getPickListValues();		
	}
	
	/**
	 * Gets the archive's report of the specified type.
	 * A review status request yields the entity status report.
	 * 
	 * @param type The report type.
	 * 
	 * @return The report as an input stream or <code>null</code> for an unsupported type or if the report cannot be retrieved.
	 */
	@Nullable
	InputStream getStubReport(ReportType type) {
		
		// Switching on a null enum throws NullPointerException, so type must not be null. Failures
		// to fetch a report are turned into null rather than thrown.
		switch (type) {
			case ENTITY_MOVE   :
				
				try{
					return mArchive.getReport(ReportType.ENTITY_MOVE); 
				}catch (StorageConnectorException e){
					return null;
				}				
			
			case ENTITY_STATUS :
			// A review status request shares the entity status report.
			case REVIEW_STATUS :
				
				try{
					return mArchive.getReport(ReportType.ENTITY_STATUS);
				}catch (StorageConnectorException e){
					return null;
				} 
			
			case ENTITY_SECURITY_CLASS :
				
				try{
					return mArchive.getReport(ReportType.ENTITY_SECURITY_CLASS);
				}catch (StorageConnectorException e){
					return null;
				} 
			
			// Every other report type yields null without contacting the archive.
			default :
				
				return null;
		}
	}

	/**
	 * Searches from the represented entity.
	 * 
	 * @param filter                      An optional filter that may include an item type and one or more entity types.
	 * @param sortKeys                    Optional sort keys.
	 * @param options                     The search options.
	 * @param searchExpression            The search expression.
	 * @param categorizationPropertyNames Optional categorization property names.
	 * @param maxElements                 The maximum number of contained stubs.
	 * 
	 * @return An IEntityCollection<ISearchedEntityStub> instance.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	@NotNull
	IEntityCollection<ISearchedEntityStub> searchStub(@Nullable EntityFilter filter, 
                                                	  @Nullable Collection<EntitySortKey> sortKeys,
                                                	  @NotNull Set<SearchOptions> options,
                                                  	  String searchExpression,
                                                  	  @Nullable Collection<String> categorizationPropertyNames,
                                                  	  Long maxElements)
    throws LoginException, StorageConnectorException, IOException {
				
		com.renlador.imisarc.client.EntityCollection backEndCollection = null;
		
		// Unlike getStubSubEntities, the search always queries the back end, whatever the sub
		// entity count. The session is released in finally.
		IACSession session = mArchive.getSessionPool().getSession();
		
		try {
			
			// A null filter selects all entity types. The item string is passed only when both the
			// filter and its item are non-null.
			backEndCollection = session.search(EntityIdKind.INTERNAL, mData.getId(),
			                                   BaseCollection.toBackEndFilter(null == filter ? EnumSet.allOf(EntityTypeFilter.class) : filter.getType()),
			                                   null == filter || null == filter.getItem() ? null : filter.getItem().toString(),
			                                   BaseCollection.toBackEndSortKeys(sortKeys),
			                                   BaseCollection.toBackEndOptions(options),
			                                   searchExpression,
			                                   categorizationPropertyNames,
			                                   maxElements);
		} catch (IAClientException e) {
			// The error reports the stub's internal id.
			throw new StorageConnectorException("ERR_IASESSION_SEARCHENTITY", e, mData.getId());
		} finally {
			mArchive.getSessionPool().releaseSession(session);
		}
		
		SearchCollection resultCollection = null;
		
		synchronized (mGuard) {
			resultCollection = new SearchCollection(mArchive, backEndCollection);
		}
		
		return resultCollection;
	}
	
	/**
	 * Opens the represented entity.
	 * 
	 * @param mode An opening mode.
	 * 
	 * @return An <code>IEntity</code> instance or one of its sub-interface instances.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	@NotNull
	IEntity openEntity(AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		
		IEntity result = null;
		
		synchronized (mGuard) {
			
			// The version sequence of the underlying data is passed, so the same version that this
			// stub describes is opened.
			result = mArchive.openEntity(com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL,
                                         mData.getId(),
                                         mData.getVersionSequence(),
                                         mode, null);
		}
		
		return result;
	}
	
	/**
	 * Opens the represented entity as a review.
	 * 
	 * @param mode An opening mode.
	 * 
	 * @return An <code>IReview</code> instance or one of its sub-interface instances.
	 * 
	 * @throws LoginException
	 * @throws StorageConnectorException
	 * @throws IOException
	 */
	@NotNull
	IReview openReview(AccessMode mode) throws LoginException, StorageConnectorException, IOException {
		
		IReview result = null;
		
		synchronized (mGuard) {
			result = mArchive.openReview(com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL, mData.getId(), mode);
		}
		
		return result;
	}	
	
	/**
	 * Moves the represented entity to the given parent entity.
	 * 
	 * @param parent The new parent or <code>null</code>.
	 * 
	 * @throws StorageConnectorException
	 * @throws LoginException
	 * @throws IOException
	 */
	void moveStub(@Nullable IEntityStub parent) throws LoginException, StorageConnectorException, IOException {
		
		synchronized (mGuard) {
			
			// A null parent passes a null parent id to moveEntity.
			mArchive.moveEntity(com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL, mData.getId(),
					            com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL, null == parent ? null : parent.getId());
		}
	}
	
	/**
	 * Deletes the represented entity.
	 * 
	 * @param description A description passed along with the deletion.
	 * 
	 * @throws StorageConnectorException
	 * @throws LoginException
	 * @throws IOException
	 */
	void deleteStub(String description) throws LoginException, StorageConnectorException, IOException {
		
		synchronized (mGuard) {
			
			// The version sequence of the underlying data is passed along with the id.
			mArchive.deleteEntity(com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL, mData.getId(), description, mData.getVersionSequence());
		}
	}
	
	/**
	 * Checks out the represented entity.
	 * 
	 * @return The id string returned by the archive.
	 * 
	 * @throws StorageConnectorException
	 * @throws LoginException
	 * @throws IOException
	 */
	@NotNull
	String checkOutStub() throws LoginException, StorageConnectorException, IOException {
		
		synchronized (mGuard) {
			// The check-out addresses this stub's version through its version sequence.
			return mArchive.checkOutEntity(com.renlador.storageconnector.entitymodel.EntityIdKind.INTERNAL, mData.getId(), mData.getVersionSequence());
		}
	}
	
	/**
	 * Checks in the draft with the stub's id.
	 * 
	 * @param position The version position.
	 * @param comment  The check-in comment.
	 * 
	 * @return The id string returned by the archive.
	 * 
	 * @throws StorageConnectorException
	 * @throws LoginException
	 * @throws IOException
	 */
	@NotNull
	String checkInStub(Short position, String comment) throws LoginException, StorageConnectorException, IOException {

		synchronized (mGuard) {
			// The stub's own id is used as the draft id. Only the id is passed, without a version
			// sequence.
			return mArchive.checkInDraft(mData.getId(), position, comment);
		}
	}
	
	/**
	 * Discards the draft with the stub's id.
	 * 
	 * @throws StorageConnectorException
	 * @throws LoginException
	 * @throws IOException
	 */
	void discardStub() throws LoginException, StorageConnectorException, IOException {
		
		synchronized (mGuard) {
			// As with check-in, the stub's own id is taken to be the draft id.
			mArchive.discardDraft(mData.getId());
		}
	}
}
