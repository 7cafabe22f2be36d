package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.services.IIcon;
import com.renlador.storageconnector.services.IUserProfile;

import java.io.IOException;
import java.util.Iterator;

/**
 * User profile class.
 *
 */
class UserProfile implements IUserProfile {

    /**
     * Guards the lazily filled caches mSecurityClass and mIcon, and serializes changePassword and
     * save; the plain field getters and setters do not take it.
     */
    private final Object mGuard = new Object();
    private IArchive mArchive = null;
    private com.renlador.imisarc.client.UserProfile mData = null;
    private String mSecurityClass = null;
    private Icon mIcon = null;

    /**
     * Both arguments must be non-null; every method reads mData without a null check.
     */
    UserProfile(@NotNull IArchive archive, @NotNull com.renlador.imisarc.client.UserProfile data) {
        mArchive = archive;
        mData = data;
    }

    /**
     * Gets the subject.
     *
     * @return User subject.
     */
    @NotNull
    public String getSubject() {
        return mData.getSubject();
    }

    /**
     * Gets the first name.
     *
     * @return First name or null if the user has no first name.
     */
    public String getFirstName() {
        return mData.getFirstName();
    }

    /**
     * Sets the first name.
     *
     * @param value
     *          A new first name or null if the user shall has no first name or empty String to
     *          delete first name.
     * @throws StorageConnectorException
     */
    public void setFirstName(String value)
            throws StorageConnectorException {
        // The editable flag is checked before anything is written. The new value goes to mData
        // only, and save() commits it.
        if (!isFirstNameEditable()) {
            throw new StorageConnectorException("ERR_USERPROFILE_NONEDITABLEFIELD");
        }
        mData.setFirstName(value);
    }

    /**
     * Gets the last name.
     *
     * @return Last name or null if the user has no last name.
     */
    public String getLastName() {
        return mData.getLastName();
    }

    /**
     * Sets the last name.
     *
     * @param value
     *          A new last name or null if the user shall has no last name or empty to delete the
     *          last name.
     * @throws StorageConnectorException
     */
    public void setLastName(String value)
            throws StorageConnectorException {
        if (!isLastNameEditable()) {
            throw new StorageConnectorException("ERR_USERPROFILE_NONEDITABLEFIELD");
        }
        mData.setLastName(value);
    }

    /**
     * Gets the email.
     *
     * @return Email or null if the user has no email.
     */
    public String getEmail() {
        return mData.getEmail();
    }

    /**
     * Sets the email.
     *
     * @param value
     *          A new email or null if null if the user shall has no email or empty to delete the
     *          email.
     * @throws StorageConnectorException
     */
    public void setEmail(String value)
            throws StorageConnectorException {
        if (!isEmailEditable()) {
            throw new StorageConnectorException("ERR_USERPROFILE_NONEDITABLEFIELD");
        }
        mData.setEmail(value);
    }

    /**
     * Gets the description.
     *
     * @return Description or null if the user has no description.
     */
    public String getDescription() {
        return mData.getDescription();
    }

    /**
     * Sets the description.
     *
     * @param value
     *          A new description or null if the user shall has no description or empty to delete the
     *          description.
     * @throws StorageConnectorException
     */
    public void setDescription(String value)
            throws StorageConnectorException {
        if (!isDescriptionEditable()) {
            throw new StorageConnectorException("ERR_USERPROFILE_NONEDITABLEFIELD");
        }
        mData.setDescription(value);
    }

    /**
     * Gets a security class.
     *
     * @return Security class.
     * @throws StorageConnectorException
     */
    public String getSecurityClass()
            throws StorageConnectorException {
        // The security class is resolved once and cached. If the archive has no templates it stays
        // null, null is returned, and the next call tries again.
        synchronized(mGuard) {
            if (null == mSecurityClass) {
                // This check runs only while nothing is cached; a cached value is returned without
                // it.
                if (null == mArchive) {
                    throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
                }
                Iterator<ITemplate> enumerator = mArchive.getTemplates().values().iterator();
                if (enumerator.hasNext()) {
                    long securityClass = mData.getSecurityClass();
                    // Only the first template in the map's iteration order is used. It must
                    // implement IInternalTemplate, or the cast throws ClassCastException.
                    IInternalTemplate template = (IInternalTemplate) enumerator.next();
                    IPickListValue pickListValue = template.getPickListValue("sys:SecurityClass",
                            Long.class, securityClass);
                    // A pick-list match yields its key; otherwise the raw number is returned as
                    // decimal text, e.g. 3 becomes "3".
                    if (null != pickListValue) {
                        mSecurityClass = pickListValue.getKey();
                    } else {
                        mSecurityClass = Long.toString(securityClass);
                    }
                }
            }
            return mSecurityClass;
        }
    }

    /**
     * Gets an icon or null if the user profile has no icon.
     *
     * @return An icon or null if the user profile has no icon.
     */
    @Nullable
    @Override
    public IIcon getIcon() {
        synchronized(mGuard) {
            // hasIcon is asked on every call before the cache, so a false flag returns null even
            // when an icon is cached.
            if (!mData.hasIcon()) {
                return null;
            }
            if (null == mIcon) {
                com.renlador.imisarc.client.Icon data = mData.getIcon();
                // A null icon leaves the cache empty, so the next call fetches again. setIconData
                // clears an icon already cached here.
                mIcon = null == data ? null : new Icon(data);
            }
            return mIcon;
        }
    }

    /**
     * Sets an icon data.
     *
     * @param data
     *          A new icon data or null if the user shall has no icon.
     * @throws StorageConnectorException
     */
    public void setIconData(@Nullable byte[] data)
            throws StorageConnectorException {
        if (!isIconEditable()) {
            throw new StorageConnectorException("ERR_USERPROFILE_NONEDITABLEFIELD");
        }
        mData.setIconData(data);
        synchronized(mGuard) {
            mIcon = null;
        }
    }

    /**
     * Check if is first name editable.
     *
     * @return True if is first name editable.
     */
    public boolean isFirstNameEditable() {
        return mData.isFirstNameEditable();
    }

    /**
     * Check if is last name editable.
     *
     * @return True if is last name editable.
     */
    public boolean isLastNameEditable() {
        return mData.isLastNameEditable();
    }

    /**
     * Check if is email editable.
     *
     * @return True if is email editable.
     */
    public boolean isEmailEditable() {
        return mData.isEmailEditable();
    }

    /**
     * Check if is description editable.
     *
     * @return True if is description editable.
     */
    public boolean isDescriptionEditable() {
        return mData.isDescriptionEditable();
    }

    /**
     * Check if is icon editable.
     *
     * @return True if is icon editable.
     */
    public boolean isIconEditable() {
        return mData.isIconEditable();
    }

    /**
     * Changes the user password.
     *
     * @param oldPassword
     *          A current user password. Must be a non-null reference to non-empty String.
     * @param newPassword
     *          A user password to use. Must be a non-null reference to non-empty String.
     * @throws StorageConnectorException
     */
    public void changePassword(@NotNull String oldPassword, @NotNull String newPassword)
            throws StorageConnectorException {
        // Explicit checks, because the annotations do not enforce non-null at run time. Empty
        // passwords are rejected before any call reaches mData.
        if (null == oldPassword) {
            throw new NullPointerException("oldPassword is a null reference.");
        }
        if (null == newPassword) {
            throw new NullPointerException("newPassword is a null reference.");
        }
        if ((0 == oldPassword.length()) || (0 == newPassword.length())) {
            throw new StorageConnectorException("ERR_ARCHIVE_NOPASSWORD");
        }
        synchronized(mGuard) {
            mData.changePassword(oldPassword, newPassword);
        }
    }

    /**
     * Saves changes in the user profile.
     *
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void save()
            throws StorageConnectorException, IOException {
        synchronized(mGuard) {
            // Commits are refused when the archive is missing or already closed.
            if ((null == mArchive) || mArchive.isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
            try {
                mData.commit();
            } catch(IAClientException e) {
                // Only IAClientException is wrapped, with the host; other exceptions from commit
                // propagate unchanged.
                throw new StorageConnectorException("ERR_USERPROFILE_COMMIT", e, mArchive.getHost());
            }
            // Runs only after a successful commit, so the shared directory entry for this host and
            // subject is refreshed from committed data.
            SharedData.getInstance().refreshDirectoryEntity(mArchive.getHost(), mData.getSubject());
        }
    }
};
