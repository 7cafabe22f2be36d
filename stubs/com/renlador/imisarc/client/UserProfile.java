// Stand-in for the archive server client library: UserProfile, the editable profile of the session's user.
// Names, e-mail, description and icon are editable; changes are stored by commit().
package com.renlador.imisarc.client;

public class UserProfile
{
	private final IASession mSession;
	private final ServerArchive.Account mAccount;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mDescription;
	private Icon mIcon;

	UserProfile(IASession session, ServerArchive.Account account)
	{
		mSession = session;
		mAccount = account;
		synchronized (session.archive())
		{
			mFirstName = account.firstName;
			mLastName = account.lastName;
			mEmail = account.email;
			mDescription = account.description;
			mIcon = null == account.icon ? null : new Icon(account.iconType, account.icon);
		}
	}

	public String getSubject()
	{
		return mAccount.subject;
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public void setFirstName(String value)
	{
		mFirstName = value;
	}

	public String getLastName()
	{
		return mLastName;
	}

	public void setLastName(String value)
	{
		mLastName = value;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String value)
	{
		mEmail = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public long getSecurityClass()
	{
		return mAccount.securityClass();
	}

	public boolean hasIcon()
	{
		return null != mIcon;
	}

	public Icon getIcon()
	{
		return mIcon;
	}

	/** Sets the icon from image bytes (PNG assumed); null removes it. */
	public void setIconData(byte[] value)
	{
		mIcon = null == value ? null : new Icon("image/png", value.clone());
	}

	public boolean isFirstNameEditable()
	{
		return true;
	}

	public boolean isLastNameEditable()
	{
		return true;
	}

	public boolean isEmailEditable()
	{
		return true;
	}

	public boolean isDescriptionEditable()
	{
		return true;
	}

	public boolean isIconEditable()
	{
		return true;
	}

	/**
	 * Replaces the password with which the user authenticates.
	 *
	 * @throws SecurityException when the old password is wrong
	 * @throws IllegalArgumentException when the new password is empty
	 */
	public void changePassword(String oldPassword, String newPassword)
	{
		ServerArchive archive = mSession.archive();
		if (!archive.checkPassword(mAccount.subject, oldPassword))
		{
			throw new SecurityException("The old password is wrong.");
		}
		if (null == newPassword || newPassword.isEmpty())
		{
			throw new IllegalArgumentException("The new password is empty.");
		}
		archive.setPassword(mAccount.subject, newPassword);
		archive.record(mSession, "UserChangePassword", mAccount.subject);
	}

	public void commit() throws IAClientException
	{
		ServerArchive archive = mSession.archive();
		synchronized (archive)
		{
			mAccount.firstName = mFirstName;
			mAccount.lastName = mLastName;
			mAccount.email = mEmail;
			mAccount.description = mDescription;
			mAccount.iconType = null == mIcon ? null : mIcon.getContentType();
			mAccount.icon = null == mIcon ? null : mIcon.getData();
		}
		archive.record(mSession, "UserProfileCommit", mAccount.subject);
	}
}
