/*
 * Exposes an archive property's file values as an editable list of content parts, built on the
 * read-only view inherited from ReadOnlyContent. Reads come from the inherited property until the
 * first edit, when edit() fetches the entity's writable property by name and keeps it in
 * mWritableData; from then on every read and write in this class goes through that object. All
 * access is serialized on the guard taken from the superclass, and each mutating method calls
 * edit() inside that lock before delegating to the writable property. Back-end IAClientException
 * failures are rethrown as StorageConnectorException with an error key, and the part operations
 * log entry and exit, with the exit logged in a finally block.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IContent;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IReadOnlyPropertyRights;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Content is a collection of content parts backed by an IMiSARChive property.
 * The property is switched to edit mode on demand.
 */
class Content extends ReadOnlyContent implements IContent {

	/**
	 * Holds the logger for the class.
	 */
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

	/**
	 * The owning entity, kept so edit() can fetch its writable properties and so setParts and
	 * clear can check whether it is closed or read-only.
	 */
	private AbstractEntity mEntity = null;

	/**
	 * Only if non-null then the property is in edit mode
	 */
	private com.renlador.imisarc.client.Property mWritableData = null;

	/**
	 * The same entity and property go to the read-only base, which serves every read until edit()
	 * has run.
	 */
	Content(AbstractEntity entity, com.renlador.imisarc.client.Property data) {
		super(entity, data);
		mEntity = entity;
	}

	/**
	 * If necessary switches the content to edit mode by taking the writable
	 * property from the entity data.
	 * 
	 * @throws StorageConnectorException
	 */
	private void edit() throws StorageConnectorException {
		// The lookup runs only once; after it succeeds mWritableData stays set, so later edits
		// reuse the same writable property.
		if (null == mWritableData) {
			IReadOnlyMap<String, com.renlador.imisarc.client.Property> properties = null;

			try {
				properties = mEntity.getData().getProperties();
			} catch (IAClientException e) {
				// mWritableData is still null at this point, so a later call repeats the lookup.
				throw new StorageConnectorException("ERR_ENTITY_PROPERTIES", e);
			}

			// While mWritableData is null, getName() returns the base name, so the writable
			// property is found under the same name the read-only view carries.
			mWritableData = properties.get(getName());
		}
	}

	/**
	 * Retrieves the value name.
	 * 
	 * @return value name.
	 */
	public String getName() {
		synchronized (super.getGuard()) {
			// Before the first edit the name comes from the inherited property, afterwards from
			// the writable one.
			return (null == mWritableData) ? (super.getName()) : (mWritableData.getName());
		}
	}

	/**
	 * Retrieves the reflected value effective rights. The result is null if
	 * there are no rights applied for the value.
	 * 
	 * @return property rights or null reference.
	 */
	@Nullable
	public IReadOnlyPropertyRights getEffectiveRights() {
		synchronized (super.getGuard()) {
			// Same choice of source as getName: inherited data before the first edit, writable
			// data after.
			ReadOnlyACLEntry aclEntry = (null == mWritableData) ? (getData().getEffectiveRights())
					: (mWritableData.getEffectiveRights());

			// A missing ACL entry yields null rather than an empty rights object; otherwise the
			// entry is wrapped in a PropertyRights whose other two arguments are null.
			return (null == aclEntry) ? (null) : (new PropertyRights(null, aclEntry, null));
		}
	}

	/**
	 * Retrieves a read only indexed list of content collection parts. If none
	 * parts exists the result is an empty list of parts.
	 * 
	 * @return read only indexed list of parts.
	 */
	@NotNull
	public IReadOnlyList<IContentPart> getParts() {
		IReadOnlyList<IContentPart> result = null;
		mLog.entering(this, "getParts");

		try {
			synchronized (super.getGuard()) {
				List<IContentPart> parts = new ArrayList<IContentPart>();
				// Index of parts by id, so the second pass can link children to parents wherever
				// the parent appears in the value list; if two values share an id, the later part
				// replaces the earlier one here while both stay in the list.
				Map<String, ContentPart> addedParts = new TreeMap<String, ContentPart>();
				IReadOnlyList<com.renlador.imisarc.client.Property.FileValue> fileValues = (null == mWritableData)
						? (getData().getValues(com.renlador.imisarc.client.Property.FileValue.class))
						: (mWritableData.getValues(com.renlador.imisarc.client.Property.FileValue.class));

				for (com.renlador.imisarc.client.Property.FileValue fileValue : fileValues) {
					// Parts built here are writable (readOnly false), so openDataOutputStream on
					// them is allowed.
					ContentPart part = new ContentPart(fileValue, false);
					addedParts.put(part.getId(), part);
					parts.add(part);
				}

				// Second pass links the tree: for values A and B where B's parent is A, the list
				// stays [A, B], A gains B as a sub-part and B gets A as parent, so the returned
				// list holds every part, not only the roots.
				for (com.renlador.imisarc.client.Property.FileValue fileValue : fileValues) {
					if (null != fileValue.getParent()) {
						ContentPart part = addedParts.get(fileValue.getId());
						ContentPart parent = addedParts.get(fileValue.getParent().getId());
						part.setParent(parent);
						parent.addSubPart(part);
					}
				}

				result = new ReadOnlyArrayList<IContentPart>(parts);
			}
		} finally {
			// The logged result is null if an exception left the lock early.
			mLog.exiting(this, "getParts", result);
		}

		return result;
	}

	/**
	 * Sets to the value a list of parts. Each part is accepted only if it
	 * carries IMiSARChive file value data.
	 * 
	 * @param parts
	 *            Part list to set the value to.
	 * @throws StorageConnectorException
	 */
	public void setParts(@NotNull List<IContentPart> parts) throws StorageConnectorException {
		mLog.entering(this, "setParts", parts);

		try {
			// A null list is rejected before taking the lock; an empty list is accepted and an
			// empty value list is passed to setValues.
			if (null == parts) {
				throw new NullPointerException("parts is null reference");
			}

			synchronized (super.getGuard()) {

				// Closed and read-only entities are rejected before edit(), so a refused call does
				// not switch the content to edit mode.
				if (mEntity.isClosed()) {
					throw new StorageConnectorException("ERR_ENTITY_CLOSED");
				}

				if (mEntity.isReadOnly()) {
					throw new StorageConnectorException("ERR_ENTITY_READONLY");
				}

				edit();

				List<com.renlador.imisarc.client.Property.FileValue> fileValues = new ArrayList<com.renlador.imisarc.client.Property.FileValue>(
						parts.size());

				for (IContentPart contentPart : parts) {
					// Every part is checked and converted before setValues is called, so a single
					// part that does not carry file value data fails the whole call, reporting the
					// archive host.
					if (!(contentPart instanceof IFileValueData)) {
						throw new StorageConnectorException("ERR_CONTENT_INVDATAPART", mEntity.getArchive().getHost());
					}

					fileValues.add(((IFileValueData) contentPart).getIMiSARChiveData());
				}

				try {
					// The converted file values are handed to the writable property in a single
					// call.
					mWritableData.setValues(com.renlador.imisarc.client.Property.FileValue.class, fileValues);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_SETVALUES", e, getName());
				}
			}
		} finally {
			mLog.exiting(this, "setParts");
		}
	}

	public void cloneParts(@NotNull IEntity target, @NotNull String targetContentName,
			@NotNull Collection<String> partsIds) throws StorageConnectorException, IOException {
		mLog.entering(this, "cloneParts", new Object[] { target, targetContentName, partsIds });

		try {
			if (null == target) {
				throw new NullPointerException("target is null reference");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is null reference");
			}

			if (null == partsIds) {
				throw new NullPointerException("partsIds is null reference");
			}

			synchronized (super.getGuard()) {
				edit();

				try {
					// target must be an Entity; any other IEntity implementation fails this cast
					// with ClassCastException.
					mWritableData.cloneValues(((Entity) target).getData(), targetContentName, partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_CLONEFILEVALUES", e);
				}
			}
		} finally {
			mLog.exiting(this, "cloneParts");
		}
	}

	public void detachParts(@NotNull Collection<String> partsIds) throws StorageConnectorException, IOException {
		mLog.entering(this, "detachParts", partsIds);

		try {
			if (null == partsIds) {
				throw new NullPointerException("partsIds is null reference");
			}

			synchronized (super.getGuard()) {
				// Switches to the writable property first so the detach runs against it.
				edit();

				try {
					mWritableData.detachValues(partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_DETACHFILEVALUES", e);
				}
			}
		} finally {
			mLog.exiting(this, "detachParts");
		}
	}

	public void moveParts(@NotNull IEntity target, @NotNull String targetContentName,
			@NotNull Collection<String> partsIds) throws StorageConnectorException, IOException {
		mLog.entering(this, "moveParts", new Object[] { target, targetContentName, partsIds });

		try {
			if (null == target) {
				throw new NullPointerException("target is a null reference.");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is a null reference.");
			}

			if (null == partsIds) {
				throw new NullPointerException("partsIds is a null reference.");
			}

			synchronized (super.getGuard()) {
				edit();

				try {
					// As in cloneParts, target must be an Entity for this cast to succeed.
					mWritableData.moveValues(((Entity) target).getData(), targetContentName, partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_MOVEFILEVALUES", e);
				}
			}
		} finally {
			mLog.exiting(this, "moveParts");
		}
	}

	public void moveParts(EntityIdKind targetIdKind, @NotNull String targetId, @NotNull String targetContentName,
			@NotNull Collection<String> partsIds) throws StorageConnectorException, IOException {
		mLog.entering(this, "moveParts", new Object[] { targetIdKind, targetId, targetContentName, partsIds });

		try {
			if (null == targetId) {
				throw new NullPointerException("targetId is a null reference.");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is a null reference.");
			}

			if (null == partsIds) {
				throw new NullPointerException("partsIds is a null reference.");
			}

			synchronized (super.getGuard()) {
				edit();

				try {
					// The connector's id kind is converted to the back end's kind before moving to
					// a target given by id.
					mWritableData.moveValues(Entity.toBackEndEntityIdKind(targetIdKind), targetId, targetContentName,
							partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_MOVEFILEVALUES", e);
				}
			}
		} finally {
			mLog.exiting(this, "moveParts");
		}
	}

	public void queuePartsForConvert(@NotNull Collection<String> partsIds)
			throws StorageConnectorException, IOException {
		mLog.entering(this, "queuePartsForConvert", partsIds);

		try {
			if (null == partsIds) {
				throw new NullPointerException("partsIds is null reference");
			}

			synchronized (super.getGuard()) {
				edit();

				try {
					// Ids are passed through unchecked; the writable property decides what happens
					// to unknown ids.
					mWritableData.queueValuesForConvert(partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_QUEUEFILEVALUESFORCONVERT", e);
				}
			}
		} finally {
			mLog.exiting(this, "queuePartsForConvert");
		}
	}

	public void queuePartsForIndex(@NotNull Collection<String> partsIds) throws StorageConnectorException, IOException {
		mLog.entering(this, "queuePartsForIndex", partsIds);

		try {
			if (null == partsIds) {
				throw new NullPointerException("partsIds is null reference");
			}

			synchronized (super.getGuard()) {
				edit();

				try {
					mWritableData.queueValuesForIndex(partsIds);
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_QUEUEFILEVALUESFORINDEX", e);
				}
			}
		} finally {
			mLog.exiting(this, "queuePartsForIndex");
		}
	}

	public void clear() throws StorageConnectorException {
		mLog.entering(this, "clear");

		try {
			synchronized (super.getGuard()) {

				// Same closed and read-only checks as setParts, again before edit().
				if (mEntity.isClosed()) {
					throw new StorageConnectorException("ERR_ENTITY_CLOSED");
				}

				if (mEntity.isReadOnly()) {
					throw new StorageConnectorException("ERR_ENTITY_READONLY");
				}

				edit();

				try {
					mWritableData.clear();
				} catch (IAClientException e) {
					throw new StorageConnectorException("ERR_PROPERTY_CLEAR", e);
				}
			}
		} finally {
			mLog.exiting(this, "clear");
		}
	}

}
