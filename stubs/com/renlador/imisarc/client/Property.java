// Stand-in: replaces the client library's Property and its value classes (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import javax.security.auth.login.LoginException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/** A writable property of an open entity; changes wait for Entity.commit. */
public class Property extends ReadOnlyProperty
{
	final Entity mEntity;
	List<Object> mCommitted;
	boolean mChanged;

	Property(Def def, Entity entity, List<Object> committed, boolean valuesInherited)
	{
		super(def, EntityStore.working(committed), valuesInherited);
		mEntity = entity; mCommitted = committed;
		for (Object value : mValues) { if (value instanceof FileValue) { ((FileValue) value).mOwner = this; } }
	}

	public int committedValueCount() { return mCommitted.size(); }

	public <T> void setValues(Class<T> type, List<T> values) throws IAClientException
	{
		mEntity.checkWritable(this);
		final Class<?> valueClass = valueClass(getType());
		final List<Object> result = new ArrayList<>(values.size());
		for (T value : values)
		{
			if (null == value) { continue; }
			final Object converted;
			try { converted = convert(value, valueClass); }
			catch (RuntimeException e) { throw EntityStore.error("ERR_PROPERTY_INVTYPE", getName(), e.getMessage()); }
			if (converted instanceof FileValue) { ((FileValue) converted).mOwner = this; }
			result.add(converted);
		}
		if (1 < result.size() && !isMultiValue()) { throw EntityStore.error("ERR_PROPERTY_SINGLEVALUE", getName()); }
		mValues = result;
		mValuesInherited = false;
		mChanged = true;
	}

	public void clear() throws IAClientException { clear(false); }

	public void clear(boolean resetToInheritedValues) throws IAClientException
	{
		mEntity.checkWritable(this);
		mValuesInherited = resetToInheritedValues && isInherited();
		mValues = mValuesInherited ? new ArrayList<>(mEntity.inheritedValues(getName())) : new ArrayList<>();
		mChanged = true;
	}

	public void cloneValues(Entity target, String targetContentName, Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.clone(target, targetContentName); } }

	public void detachValues(Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.detach(); } }

	public void moveValues(Entity target, String targetContentName, Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.move(target, targetContentName); } }

	public void moveValues(EntityIdKind targetIdKind, String targetId, String targetContentName, Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.move(targetIdKind, targetId, targetContentName); } }

	public void queueValuesForConvert(Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.queueForConvert(); } }

	public void queueValuesForIndex(Collection<String> ids) throws IAClientException
	{ for (FileValue value : parts(ids)) { value.queueForIndex(); } }

	/** The content parts with the given ids (all must exist). */
	private List<FileValue> parts(Collection<String> ids) throws IAClientException
	{
		final List<FileValue> result = new ArrayList<>();
		for (String id : ids)
		{
			FileValue found = null;
			for (Object value : mValues) { if (value instanceof FileValue && ((FileValue) value).mId.equals(id)) { found = (FileValue) value; } }
			if (null == found) { throw EntityStore.error("ERR_CONTENTPART_NOTFOUND", id); }
			result.add(found);
		}
		return result;
	}

	/** A value kept as bytes behind streams. */
	public static class ComplexValue
	{
		byte[] mData = new byte[0];
		String mContentType;
		Calendar mModified = Calendar.getInstance();

		public long getSize() { return mData.length; }

		public InputStream openDataInputStream() throws IAClientException, LoginException, IOException
		{ return new ByteArrayInputStream(mData); }

		public OutputStream openDataOutputStream(boolean append) throws IAClientException, LoginException, IOException
		{
			final ComplexValue value = this;
			return new ByteArrayOutputStream()
			{
				private boolean mClosed;

				@Override
				public void close()
				{
					if (mClosed) { return; }
					mClosed = true;
					final byte[] written = toByteArray();
					if (append)
					{
						final byte[] joined = java.util.Arrays.copyOf(value.mData, value.mData.length + written.length);
						System.arraycopy(written, 0, joined, value.mData.length, written.length);
						value.mData = joined;
					}
					else { value.mData = written; }
					value.mModified = Calendar.getInstance();
				}
			};
		}

		/** A copy of this value (same kind, same bytes). */
		ComplexValue copy()
		{
			final ComplexValue result = this instanceof FileValue ? new FileValue(mContentType) : this instanceof BinaryValue ? new BinaryValue(mContentType) : new StringMaxValue();
			result.mData = mData;
			return result;
		}
	}

	/** Large binary value. */
	public static class BinaryValue extends ComplexValue
	{
		BinaryValue(String contentType) { mContentType = contentType; }

		public String getContentType() { return mContentType; }
	}

	/** Large string value (UTF-8 bytes). */
	public static class StringMaxValue extends ComplexValue
	{
		StringMaxValue() { mContentType = "text/plain"; }
	}

	/** Content part of a FILE property. */
	public static class FileValue extends ComplexValue
	{
		String mId = EntityStore.newId();
		Calendar mCreated = Calendar.getInstance();
		Calendar mAccessed = mCreated;
		String mDescription;
		FileValue mParent;
		boolean mIndexed;
		Property mOwner;
		/** The stored part this is the working copy of (server-side operations reach it at once). */
		FileValue mStored;

		FileValue(String contentType) { mContentType = contentType; }

		public String getId() { return mId; }
		public String getDescription() { return mDescription; }
		public void setDescription(String value) { mDescription = value; changed(); }
		public String getContentType() { return mContentType; }
		public Calendar created() { return mCreated; }
		public Calendar modified() { return mModified; }
		public Calendar accessed() { return mAccessed; }
		public boolean isIndexed() { return mIndexed; }
		public boolean isSigned() { return false; }
		public FileValue getParent() { return mParent; }

		public void clone(Entity target, String targetContentName) throws IAClientException
		{
			bound();
			final FileValue copy = (FileValue) copy();
			copy.mDescription = mDescription;
			target.addPart(targetContentName, copy);
		}

		public void detach() throws IAClientException
		{
			bound().mEntity.checkWritable(mOwner);
			mParent = null;
			for (Object value : mOwner.mValues) { if (value instanceof FileValue && this == ((FileValue) value).mParent) { ((FileValue) value).mParent = null; } }
			mOwner.mChanged = true;
		}

		public void move(Entity target, String targetContentName) throws IAClientException
		{
			final Property owner = bound();
			owner.mEntity.checkWritable(owner);
			target.addPart(targetContentName, this);
			remove(owner);
		}

		public void move(EntityIdKind targetIdKind, String targetId, String targetContentName) throws IAClientException
		{
			final Property owner = bound();
			owner.mEntity.checkWritable(owner);
			owner.mEntity.mSession.archive().entities.addPart(targetIdKind, targetId, targetContentName, this);
			remove(owner);
			audit(owner, "ContentPartMove");
		}

		/** Asks the server to convert the part; the request is audited with the part's entity. */
		public void queueForConvert() throws IAClientException { audit(bound(), "ContentPartQueueForConvert"); }

		public void queueForIndex() throws IAClientException
		{
			final Property owner = bound();
			mIndexed = true;
			if (null != mStored) { mStored.mIndexed = true; }
			audit(owner, "ContentPartQueueForIndex");
		}

		/** Records a server-side operation on this part with the entity that holds it. */
		private static void audit(Property owner, String event)
		{
			final IASession session = owner.mEntity.mSession;
			session.archive().record(session, event, owner.mEntity.getId(), owner.mEntity.getType().name());
		}

		private Property bound() throws IAClientException
		{
			if (null == mOwner) { throw EntityStore.error("ERR_CONTENTPART_UNBOUND", mId); }
			return mOwner;
		}

		private void remove(Property owner)
		{
			owner.mValues = new ArrayList<>(owner.mValues);
			owner.mValues.remove(this);
			owner.mChanged = true;
		}

		/** Reading the part's data marks it (and the stored part it is the working copy of) accessed. */
		@Override
		public InputStream openDataInputStream() throws IAClientException, LoginException, IOException
		{
			mAccessed = Calendar.getInstance();
			if (null != mStored) { mStored.mAccessed = mAccessed; }
			return super.openDataInputStream();
		}

		@Override
		public OutputStream openDataOutputStream(boolean append) throws IAClientException, LoginException, IOException
		{
			if (null != mOwner) { mOwner.mEntity.checkWritable(mOwner); }
			changed();
			return super.openDataOutputStream(append);
		}

		private void changed() { if (null != mOwner) { mOwner.mChanged = true; } }
	}
}
