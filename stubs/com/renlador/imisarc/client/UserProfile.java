// Stand-in for the archive server client library: UserProfile, the editable profile of the session's user.
// The fields the server lets users edit are those of profile.editable in ServerData.properties; changes are
// stored by commit(), which refuses a change to any other field.
package com.renlador.imisarc.client;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UserProfile
{
	private final IASession mSession;
	private final ServerArchive.Account mAccount;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mDescription;
	private Icon mIcon;
	private final List<String> mEditable;

	UserProfile(IASession session, ServerArchive.Account account)
	{
		mSession = session;
		mAccount = account;
		mEditable = Arrays.asList(session.archive().data().getProperty("profile.editable",
			"firstName,lastName,email,description,icon").split("\\s*,\\s*"));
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

	/** Sets the icon from image bytes (content type from their signature); null removes it. */
	public void setIconData(byte[] value)
	{
		mIcon = null == value ? null : new Icon(imageType(value), value.clone());
	}

	/** The content type of image bytes by their signature: PNG, JPEG, GIF or BMP, else application/octet-stream. */
	private static String imageType(byte[] data)
	{
		String head = new String(data, 0, Math.min(8, data.length), java.nio.charset.StandardCharsets.ISO_8859_1);
		return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8\u00ff") ? "image/jpeg"
			: head.startsWith("GIF8") ? "image/gif" : head.startsWith("BM") ? "image/bmp" : "application/octet-stream";
	}

	public boolean isFirstNameEditable()
	{
		return mEditable.contains("firstName");
	}

	public boolean isLastNameEditable()
	{
		return mEditable.contains("lastName");
	}

	public boolean isEmailEditable()
	{
		return mEditable.contains("email");
	}

	public boolean isDescriptionEditable()
	{
		return mEditable.contains("description");
	}

	public boolean isIconEditable()
	{
		return mEditable.contains("icon");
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
			refuse("firstName", mAccount.firstName, mFirstName);
			refuse("lastName", mAccount.lastName, mLastName);
			refuse("email", mAccount.email, mEmail);
			refuse("description", mAccount.description, mDescription);
			refuse("icon", null == mAccount.icon ? null : Arrays.toString(mAccount.icon), null == mIcon ? null : Arrays.toString(mIcon.getData()));
			mAccount.firstName = mFirstName;
			mAccount.lastName = mLastName;
			mAccount.email = mEmail;
			mAccount.description = mDescription;
			mAccount.iconType = null == mIcon ? null : mIcon.getContentType();
			mAccount.icon = null == mIcon ? null : mIcon.getData();
		}
		archive.record(mSession, "UserProfileCommit", mAccount.subject);
	}

	/** Refuses a change to a field the server does not let users edit. */
	private void refuse(String field, Object stored, Object value) throws IAClientException
	{
		if (!mEditable.contains(field) && !Objects.equals(stored, value))
		{
			throw new IAClientException("ERR_PROFILE_NOTEDITABLE", field);
		}
	}
}
