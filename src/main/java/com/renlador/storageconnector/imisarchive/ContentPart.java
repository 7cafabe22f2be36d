/*
 * Wraps one archive file value as a content part, forwarding metadata reads, stream opening and
 * the clone, detach, move and queue operations to it. Content.getParts creates these parts and
 * then links them into a tree with setParent and addSubPart, so mParent and mSubParts reflect the
 * value hierarchy only after that linking. Opening an output stream is refused when the part was
 * created read-only; the other operations go straight to the wrapped value. Client exceptions
 * become StorageConnectorException with an error key, and the two stream methods log every failure
 * at SEVERE before rethrowing it unchanged.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Implements IFileValueData so Content.setParts can take the wrapped file value back out of each
 * part.
 */
class ContentPart implements IContentPart, IFileValueData {

	/**
	 * Holds the logger for the class.
	 */
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

	/**
	 * The wrapped value; getData and getIMiSARChiveData both return this same object.
	 */
	private com.renlador.imisarc.client.Property.FileValue mData = null;

	/**
	 * Consulted only by openDataOutputStream; the constructor overwrites the default with its
	 * argument.
	 */
	private boolean mReadOnly = true;

	/**
	 * Set by Content.getParts while linking; stays null for top-level parts.
	 */
	private IContentPart mParent = null;

	/**
	 * Children added by Content.getParts; exposed only through the read-only wrapper from
	 * getSubParts.
	 */
	private List<IContentPart> mSubParts = new ArrayList<IContentPart>();

	ContentPart(@NotNull com.renlador.imisarc.client.Property.FileValue data, boolean readOnly) {
		mData = data;
		mReadOnly = readOnly;

		// Resolves the extension of the content type up front; the result is not kept
		StorageConnector.getInstance().getContentTypeResolver().getExtension(mData.getContentType());
	}

	@NotNull
	public com.renlador.imisarc.client.Property.FileValue getData() {
		return mData;
	}

	@NotNull
	public com.renlador.imisarc.client.Property.FileValue getIMiSARChiveData() {
		return mData;
	}

	boolean isReadOnly() {
		return mReadOnly;
	}

	public String getId() {
		return mData.getId();
	}

	public String getDescription() {
		return mData.getDescription();
	}

	public void setDescription(@NotNull String value) {
		// Writes straight into the wrapped file value.
		mData.setDescription(value);
	}

	public String getExtension() {
		// Resolved from the content type through the connector's resolver on every call.
		return StorageConnector.getInstance().getContentTypeResolver().getExtension(mData.getContentType());
	}

	@NotNull
	public String getContentType() {
		return mData.getContentType();
	}

	public long getSize() {
		return mData.getSize();
	}

	@Nullable
	public Calendar created() {
		return mData.created();
	}

	@Nullable
	public Calendar modified() {
		return mData.modified();
	}

	@Nullable
	public Calendar accessed() {
		return mData.accessed();
	}

	public boolean isIndexed() {
		return mData.isIndexed();
	}

	public boolean isSigned() {
		return mData.isSigned();
	}

	@Nullable
	com.renlador.imisarc.client.Property.FileValue getParentData() {
		// The back end's own parent link, as opposed to the linked IContentPart that getParent
		// returns.
		return mData.getParent();
	}

	@Nullable
	public IContentPart getParent() {
		return mParent;
	}

	void setParent(@Nullable IContentPart value) {
		mParent = value;
	}

	@NotNull
	public IReadOnlyList<IContentPart> getSubParts() {
		// Wraps the list in a ReadOnlyArrayList so callers cannot add or remove sub-parts through
		// it.
		return new ReadOnlyArrayList<IContentPart>(mSubParts);
	}

	void addSubPart(@NotNull IContentPart part) {
		mSubParts.add(part);
	}

	boolean removeSubPart(@NotNull IContentPart part) {
		// Returns true only if the part was present; List.remove drops the first equal occurrence.
		return mSubParts.remove(part);
	}

	@NotNull
	public InputStream openDataInputStream() throws LoginException, StorageConnectorException, IOException {
		InputStream result = null;
		mLog.entering(this.getClass().getName(), "openDataInputStream");

		try {
			// The inner try turns client exceptions into StorageConnectorException, so the outer
			// catches log them along with login, I/O and runtime failures before rethrowing each
			// as is.
			try {
				result = mData.openDataInputStream();
			} catch (IAClientException e) {
				throw new StorageConnectorException("ERR_PROPERTY_OPENINSTREAMFILEVALUE", e);
			}
		} catch (LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataInputStream", e);
			throw e;
		} catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataInputStream", e);
			throw e;
		} catch (IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataInputStream", e);
			throw e;
		} catch (RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataInputStream", e);
			throw e;
		} finally {
			// The logged result is null when opening failed.
			mLog.exiting(this.getClass().getName(), "openDataInputStream", result);
		}

		return result;
	}

	@NotNull
	public OutputStream openDataOutputStream(boolean truncate)
			throws LoginException, StorageConnectorException, IOException {
		OutputStream result = null;
		mLog.entering(this.getClass().getName(), "openDataOutputStream", Boolean.valueOf(truncate));

		try {
			// The read-only refusal is thrown inside the outer try, so it is logged at SEVERE like
			// any other failure.
			if (mReadOnly) {
				throw new StorageConnectorException("ERR_CONTENT_READONLY");
			}

			try {
				// The back end receives the inverse flag: truncate true passes false and truncate
				// false passes true.
				result = mData.openDataOutputStream(!truncate);
			} catch (IAClientException e) {
				throw new StorageConnectorException("ERR_PROPERTY_OPENOUTSTREAMFILEVALUE", e);
			}
		} catch (LoginException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataOutputStream", e);
			throw e;
		} catch (StorageConnectorException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataOutputStream", e);
			throw e;
		} catch (IOException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataOutputStream", e);
			throw e;
		} catch (RuntimeException e) {
			mLog.logError(Level.SEVERE, this.getClass().getName(), "openDataOutputStream", e);
			throw e;
		} finally {
			mLog.exiting(this.getClass().getName(), "openDataOutputStream", result);
		}

		return result;
	}

	public void clone(@NotNull IEntity target, @NotNull String targetContentName)
			throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "clone");

		try {
			if (null == target) {
				throw new NullPointerException("target is a null reference.");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is a null reference.");
			}

			try {
				// target must be an Entity; any other IEntity implementation fails this cast with
				// ClassCastException.
				mData.clone(((Entity) target).getData(), targetContentName);
			} catch (IAClientException e) {
				throw new StorageConnectorException("ERR_PROPERTY_CLONEFILEVALUE", e);
			}
		} finally {
			mLog.exiting(this.getClass().getName(), "clone");
		}
	}

	public void detach() throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "detach");

		try {
			// Only the client exception is wrapped; I/O failures propagate unchanged, and the exit
			// is logged either way.
			mData.detach();
		} catch (IAClientException e) {
			throw new StorageConnectorException("ERR_PROPERTY_DETACHFILEVALUE", e);
		} finally {
			mLog.exiting(this.getClass().getName(), "detach");
		}
	}

	public void move(@NotNull IEntity target, @NotNull String targetContentName)
			throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "move", new Object[] { target, targetContentName });

		try {
			if (null == target) {
				throw new NullPointerException("target is a null reference.");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is a null reference.");
			}

			try {
				mData.move(((Entity) target).getData(), targetContentName);
			} catch (IAClientException e) {
				throw new StorageConnectorException("ERR_PROPERTY_MOVEFILEVALUE", e);
			}
		} finally {
			mLog.exiting(this.getClass().getName(), "move");
		}
	}

	public void move(EntityIdKind targetIdKind, @NotNull String targetId, @NotNull String targetContentName)
			throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "move", new Object[] { targetIdKind, targetId, targetContentName });

		try {
			if (null == targetId) {
				throw new NullPointerException("targetId is a null reference.");
			}

			if (null == targetContentName) {
				throw new NullPointerException("targetContentName is a null reference.");
			}

			try {
				// The connector's id kind is converted to the back end's kind before moving to a
				// target given by id.
				mData.move(Entity.toBackEndEntityIdKind(targetIdKind), targetId, targetContentName);
			} catch (IAClientException e) {
				throw new StorageConnectorException("ERR_PROPERTY_MOVEFILEVALUE", e);
			}
		} finally {
			mLog.exiting(this.getClass().getName(), "move");
		}
	}

	public void queueForConvert() throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "queueForConvert");

		try {
			mData.queueForConvert();
		} catch (IAClientException e) {
			throw new StorageConnectorException("ERR_PROPERTY_QUEUEFILEVALUEFORCONVERT", e);
		} finally {
			mLog.exiting(this.getClass().getName(), "queueForConvert");
		}
	}

	public void queueForIndex() throws StorageConnectorException, IOException {
		mLog.entering(this.getClass().getName(), "queueForIndex");

		try {
			mData.queueForIndex();
		} catch (IAClientException e) {
			throw new StorageConnectorException("ERR_PROPERTY_QUEUEFILEVALUEFORINDEX", e);
		} finally {
			mLog.exiting(this.getClass().getName(), "queueForIndex");
		}

	}

}
