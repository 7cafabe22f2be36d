// Stand-in for the archive server client library: Icon of a directory user or group.
package com.renlador.imisarc.client;

public class Icon
{
	private final String mContentType;
	private final byte[] mData;

	Icon(String contentType, byte[] data)
	{
		mContentType = contentType;
		mData = data;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public byte[] getData()
	{
		return mData;
	}
}
