// Stand-in for the archive server client library: DirectoryEntity, a snapshot of one directory user or group.
package com.renlador.imisarc.client;

public class DirectoryEntity
{
	private final DirectoryEntityType mType;
	private final String mSubject;
	private final String mFirstName;
	private final String mLastName;
	private final String mEmail;
	private final String mDescription;
	private final long mSecurityClass;
	private final Icon mIcon;
	private final boolean mEnabled;
	private final boolean mDeleted;

	DirectoryEntity(DirectoryEntityType type, String subject, String firstName, String lastName, String email,
		String description, long securityClass, Icon icon, boolean enabled, boolean deleted)
	{
		mType = type;
		mSubject = subject;
		mFirstName = firstName;
		mLastName = lastName;
		mEmail = email;
		mDescription = description;
		mSecurityClass = securityClass;
		mIcon = icon;
		mEnabled = enabled;
		mDeleted = deleted;
	}

	public DirectoryEntityType getType()
	{
		return mType;
	}

	public String getSubject()
	{
		return mSubject;
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public String getLastName()
	{
		return mLastName;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public long getSecurityClass()
	{
		return mSecurityClass;
	}

	public boolean hasIcon()
	{
		return null != mIcon;
	}

	public Icon getIcon()
	{
		return mIcon;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public boolean isDeleted()
	{
		return mDeleted;
	}
}
