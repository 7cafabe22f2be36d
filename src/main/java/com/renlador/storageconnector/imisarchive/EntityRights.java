package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.ACLEntry;
import com.renlador.imisarc.client.ACLEntrySubjectType;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.IEntityRights;
import com.renlador.util.BitVector64;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;

import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * Represents a set of rights for some user or group from an access control
 * list within the imisARCHIVE implementation of the Storage Connector
 * framework.
 * </p>
 */
class EntityRights implements IEntityRights
{
	/**
	 * Read access rights section.
	 */
	private static long mSectionRead = BitVector64.createMask();
	/**
	 * Write access rights section.
	 */
	private static long mSectionWrite = BitVector64.createMask(mSectionRead);
	/**
	 * Delete access rights section.
	 */
	private static long mSectionDelete = BitVector64.createMask(mSectionWrite);
	/**
	 * Change rights access rights section.
	 */
	private static long mSectionChangeRights = BitVector64.createMask(mSectionDelete);
	/**
	 * Create sub-entities access rights section.
	 */
	private static long mSectionCreateSubEntities = BitVector64.createMask(mSectionChangeRights);
	/**
	 * Move access rights section.
	 */
	private static long mSectionMove = BitVector64.createMask(mSectionCreateSubEntities);
	/**
	 * Change security class access rights section.
	 */
	private static long mSectionChangeSecurityClass = BitVector64.createMask(mSectionMove);
	/**
	 * Change status access rights section.
	 */
	private static long mSectionChangeStatus = BitVector64.createMask(mSectionChangeSecurityClass);
	/**
	 * Change retention access rights section.
	 */
	private static long mSectionChangeRetention = BitVector64.createMask(mSectionChangeStatus);
	/**
	 * Create reference access rights section.
	 */
	private static long mSectionCreateReferences = BitVector64.createMask(mSectionChangeRetention);
	
	/**
	 * Object reference to guarantee thread-safe operation.
	 */
	private final Object mGuard = new Object();
		
	/**
	 * The owning {@code EntityACLEntry} instance.
	 */
	private EntityACLEntry mOwner = null;
	/**
	 * Imis ARCHIVE ACLEntry instance used to operate access rights.
	 */
	private ACLEntry mWritableData = null;
	/**
	 * Imis ARCHIVE ReadOnlyACLEntry instance used to operate access rights.
	 */
	private ReadOnlyACLEntry mData = null;
	/**
	 * Readonly rights.
	 */
	private Long mRights = null;
		
	/**
	 * Initializes a new instance of the {@code EntityRights} class.
	 * @param owner Owning ACL entry instance.
	 * @param data Back end ACL entry object.
	 * @param rights Rights to operate at
	 */
	EntityRights(@NotNull EntityACLEntry owner, @NotNull ACLEntry data, Long rights)
	{
		// Writable form: edits go straight to this entry and edit() has nothing to look up.
		mOwner = owner;
		mWritableData = data;
		mData = null;
		mRights = rights;
	}
	
	/**
	 * Initializes a new instance of the {@code EntityRights} class.
	 * @param owner Owning ACL entry instance.
	 * @param data Back end ACL entry object.
	 * @param rights Rights to operate at
	 */
	EntityRights(@Nullable EntityACLEntry owner,
		@NotNull ReadOnlyACLEntry data, Long rights)
	{
		// Read-only form: the first edit swaps in the matching writable entry via edit(); the
		// owner may be null here.
		mOwner = owner;
		mWritableData = null;
		mData = data;
		mRights = rights;
	}
	
	/**
	 * Gets the back end entry to retrieve data from.
	 * @return The back end entry to retrieve data from.
	 */
	@NotNull
	ReadOnlyACLEntry getData()
	{
		synchronized (mGuard)
		{
			// The writable entry wins when both are set, so reads follow pending edits.
			return (null == mWritableData ? mData : mWritableData);
		}		
	}
	
	/**
	 * Gets the effective rights.
	 * @return Rights.
	 */
	long getEffectiveRights()
	{
		synchronized (mGuard)
		{
			// A missing effective rights value is read as 0, that is, no right granted.
			return (null == this.getData().getEffectiveRights()
				? 0 : this.getData().getEffectiveRights().longValue());
		}
	}
	
	/**
	 * Ensures the ACL entry is editable back end. A closed entity as well as
	 * a read only one throws a Storage Connector exception to indicate an error
	 * condition.
	 * @throws StorageConnectorException A Storage Connector error condition
	 *         occurred.
	 */
	private void edit() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			// Once a writable entry exists the closed and read-only checks are not repeated.
			if (null != mWritableData)
			{
				// Ensure writable access.
				return;
			}				
			if (null == mOwner)
			{
				// Without an owning entry there is no entity to edit.
				throw new StorageConnectorException("ERR_ENTITY_READONLY");
			}
			// The entity three owner levels up decides whether this entry may be edited at all.
			if (mOwner.getOwner().getOwner().isClosed())
			{
				// Avoid access to closed object instance.
				throw new StorageConnectorException("ERR_ENTITY_CLOSED");
			}
			// A read-only entity rejects every change before any back end lookup is made.
			if (AccessMode.READ == mOwner.getOwner().getOwner().getMode())
			{
				// Avoid write access to read only entity.
				throw new StorageConnectorException("ERR_ENTITY_READONLY");
			}
			// Entries are keyed by back end subject type and subject name, and each key may hold
			// several entries of different scopes.
			IReadOnlyMap<Pair<ACLEntrySubjectType, String>, List<ACLEntry>> data;
			try
			{
				// Get all ACL entries of the owning entity.
				data = mOwner.getOwner().getOwner().getData()
					.getACLEntries();
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES", e);}
			// Search for original data in ACL entries.
			Pair<ACLEntrySubjectType, String> key = new Pair<ACLEntrySubjectType, String>(
				ACL.toBackEndACLEntrySubjectType(mOwner.getSubjectType()), mOwner.getSubject());
			List<ACLEntry> entries = data.get(key);
			if (null == entries)
			{
				throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES");
			}
			for (ACLEntry entry : entries)
			{
				// The writable entry is the first one whose scope equals the read-only entry's
				// scope.
				if (mData.getScope() == entry.getScope())
				{
					// Implement writable instance.
					mWritableData = entry;
					// Clearing the fixed rights makes the getters read from the writable entry
					// from now on.
					mRights = null;
					break; // Finished.
				}
			}
			if (null == mWritableData)
			{
				throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES");
			}
		}
	}
	
	@Nullable
	public EntityACLEntry getOwner()
	{
		synchronized (mGuard)
		{
			return mOwner;
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#readAccess()
	 */
	public boolean readAccess()
	{
		synchronized (mGuard)
		{
			// Precedence is fixed rights if given, then the writable entry, then the read-only
			// entry.
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionRead);
		}
	}
	
	/* (non-Javadoc)
	 * @see 
	 * com.renlador.storageconnector.entitymodel.IEntityRights#setReadAccess(boolean)
	 */
	public void setReadAccess(boolean value) throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			// edit() must run first; it provides mWritableData or throws before any rights are
			// touched.
			edit();
			try
			{
				// Read-modify-write of the whole rights word: only the read section changes, and
				// every other right keeps its value.
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionRead, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"ReadAccess");}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#writeAccess()
	 */
	public boolean writeAccess()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionWrite);
		}
	}
	
	/* (non-Javadoc)
	 * @see 
	 * com.renlador.storageconnector.entitymodel.IEntityRights#setWriteAccess(boolean)
	 */
	public void setWriteAccess(boolean value) throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				// Same read-modify-write as for read access, limited to the write section.
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionWrite, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"WriteAccess");}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#moveAccess()
	 */
	public boolean moveAccess()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights
				? (null == mWritableData ? mData.getRights() : mWritableData
				.getRights()) : mRights);
			return vector.getBit(mSectionMove);
		}
	}
	
	/* (non-Javadoc)
	 * @see 
	 * com.renlador.storageconnector.entitymodel.IEntityRights#setMoveAccess(boolean)
	 */
	public void setMoveAccess(boolean value) throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				// Only the move section changes; the rest of the rights word is written back as
				// read.
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionMove, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"MoveAccess");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#deleteAccess()
	 */
	public boolean deleteAccess()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionDelete);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#setDeleteAccess
	 * (boolean)
	 */
	public void setDeleteAccess(boolean value) throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				// Only the delete section changes; the rest of the rights word is written back as
				// read.
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionDelete, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"DeleteAccess");}
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#changeRights()
	 */
	public boolean changeRights()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionChangeRights);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#setChangeRights
	 * (boolean)
	 */
	public void setChangeRights(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				// Only the change-rights section changes; the rest of the rights word is written
				// back as read.
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionChangeRights, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"ChangeRights");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * createSubEntities()
	 */
	public boolean createSubEntities()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionCreateSubEntities);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setCreateSubEntities(boolean)
	 */
	public void setCreateSubEntities(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionCreateSubEntities, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"CreateSubEntities");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * changeSecurityClass()
	 */
	public boolean changeSecurityClass()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionChangeSecurityClass);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setChangeSecurityClass(boolean)
	 */
	public void setChangeSecurityClass(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionChangeSecurityClass, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"ChangeSecurityClass");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#changeStatus()
	 */
	public boolean changeStatus()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionChangeStatus);
		}
	}

	/* (non-Javadoc)
	 * @see 
	 * com.renlador.storageconnector.entitymodel.IEntityRights#setChangeStatus(boolean)
	 */
	public void setChangeStatus(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionChangeStatus, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"ChangeStatus");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * changeRetention()
	 */
	public boolean changeRetention()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionChangeRetention);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setChangeRetention(boolean)
	 */
	public void setChangeRetention(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionChangeRetention, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"ChangeRetention");}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * createReferences()
	 */
	public boolean createReferences()
	{
		synchronized (mGuard)
		{
			BitVector64 vector = new BitVector64(null == mRights ? (null
				== mWritableData ? mData.getRights() : mWritableData.getRights()) : mRights);
			return vector.getBit(mSectionCreateReferences);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setCreateReferences(boolean)
	 */
	public void setCreateReferences(boolean value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				BitVector64 vector = new BitVector64(mWritableData.getRights());
				vector.setBit(mSectionCreateReferences, value);
				mWritableData.setRights(vector.getData());
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_RIGHTSSET", e,
					"CreateReferences");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#validFrom()
	 */
	@Nullable
	public Calendar validFrom()
	{
		synchronized (mGuard)
		{
			// With fixed rights there is no validity range, so null is returned even when a back
			// end entry is present.
			return (null == mRights ? (null == mWritableData
				? mData.validFrom() : mWritableData.validFrom()) : null);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setValidFrom(java.util.Calendar)
	 */
	public void setValidFrom(@Nullable Calendar value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				// A null value is passed through to the back end entry as given.
				mWritableData.setValidFrom(value);
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_VALIDDATESET", e,
					"ValidFrom");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#validTo()
	 */
	@Nullable
	public Calendar validTo()
	{
		synchronized (mGuard)
		{
			return (null == mRights ? (null == mWritableData
				? mData.validTo() : mWritableData.validTo()) : null);
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#
	 * setValidTo(java.util.Calendar)
	 */
	public void setValidTo(@Nullable Calendar value)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				mWritableData.setValidTo(value);
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_VALIDDATESET", e,
					"ValidTo");}
		}
	}

	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#delete()
	 */
	public void delete() throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			// Deleting also needs the writable entry, so a read-only or closed entity fails here
			// first.
			edit();
			try
			{
				mWritableData.delete();
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_DELETE", e);}
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.renlador.storageconnector.entitymodel.IEntityRights#isPropagated()
	 */
	public boolean isPropagated()
	{
		synchronized (mGuard)
		{
			// The writable entry is asked first, then the read-only one; with neither present the
			// entry counts as propagated.
			if (null != mWritableData)
			{
				return mWritableData.isPropagated();
			}
			else if (null != mData)
			{
				return mData.isPropagated();
			}
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see 
	 * com.renlador.storageconnector.entitymodel.IEntityRights#setPropagated(boolean)
	 */
	public void setPropagated(boolean propagated)
		throws StorageConnectorException
	{
		synchronized (mGuard)
		{
			edit();
			try
			{
				mWritableData.setPropagated(propagated);
			}
			catch (IAClientException e)
				{throw new StorageConnectorException("ERR_ACLENTRY_PROPAGATED", e);}
		}
	}
}
