// Stand-in for the archive server client library: IAObject, the handle of one object of the object store.
// Written bytes are collected in memory and stored by commit(); a created object gets its id on its first commit.
package com.renlador.imisarc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IAObject
{
	private final IASession mSession;
	private final ServerArchive mArchive;
	private final IAObjectAccess mAccess;
	private final String mProfile;
	private final String mMime;
	private final IAObjectOptions mOptions;
	private String mId;
	private ByteArrayOutputStream mPending;
	private boolean mClosed;

	IAObject(IASession session, String id, IAObjectAccess access, String profile, String mime, IAObjectOptions options)
	{
		mSession = session;
		mArchive = session.archive();
		mId = id;
		mAccess = access;
		mProfile = profile;
		mMime = mime;
		mOptions = options;
	}

	public String getId()
	{
		return mId;
	}

	public String getMime()
	{
		return mMime;
	}

	public long getSize()
	{
		if (null != mPending)
		{
			return mPending.size();
		}
		try
		{
			return null == mId ? 0 : mArchive.object(mId).data.length;
		}
		catch (IAClientException e)
		{
			return 0;
		}
	}

	public boolean isModified()
	{
		return null != mPending;
	}

	public InputStream getInputStream() throws IAClientException, IOException
	{
		check(IAObjectAccess.WRITE);
		return new ByteArrayInputStream(null == mId ? new byte[0] : mArchive.object(mId).data);
	}

	/** A stream that replaces the object's data on the next commit. */
	public OutputStream getOutputStream() throws IAClientException, IOException
	{
		check(IAObjectAccess.READ);
		mPending = new ByteArrayOutputStream();
		return mPending;
	}

	public void commit() throws IAClientException, IOException
	{
		check(IAObjectAccess.READ);
		ServerArchive archive = mArchive;
		byte[] data = null == mPending ? new byte[0] : mPending.toByteArray();
		if (null == mId)
		{
			String id = IASession.newId(mOptions);
			archive.putObject(id, new ServerArchive.StoredObject(mProfile, mMime, data));
			mId = id;
		}
		else if (null != mPending)
		{
			synchronized (archive)
			{
				archive.object(mId).data = data;
			}
		}
		mPending = null;
		archive.record(mSession, "ObjectCommit", mId, "DOCUMENT");
	}

	public void close() throws IAClientException
	{
		mClosed = true;
		mPending = null;
	}

	private void check(IAObjectAccess refused) throws IAClientException
	{
		if (mClosed)
		{
			throw new IAClientException("ERR_OBJECT_CLOSED", mId);
		}
		if (refused == mAccess)
		{
			throw new IAClientException("ERR_OBJECT_ACCESS", mId, mAccess);
		}
	}
}
