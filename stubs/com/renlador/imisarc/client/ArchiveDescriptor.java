// Stand-in for the archive server client library: ArchiveDescriptor, one archive a host serves (IASession.getArchives).
package com.renlador.imisarc.client;

public class ArchiveDescriptor
{
	private final int mId;
	private final String mName;
	private final String mDescription;

	ArchiveDescriptor(int id, String name, String description)
	{
		mId = id;
		mName = name;
		mDescription = description;
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public String getDescription()
	{
		return mDescription;
	}
}
