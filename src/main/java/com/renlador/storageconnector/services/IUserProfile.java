package com.renlador.storageconnector.services;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * An user profile for IMIS.Archive.
 *
 */
public interface IUserProfile {

    /**
     * Gets the subject.
     *
     * @return User subject.
     */
    @NotNull
    String getSubject();

    /**
     * Gets the first name.
     *
     * @return First name or null if the user has no first name.
     */
    String getFirstName();

    /**
     * Sets the first name.
     *
     * @param value
     *          A new first name or null if the user shall has no first name or empty to delete first name.
     */
    void setFirstName(String value)
            throws StorageConnectorException;

    /**
     * Gets the last name.
     *
     * @return Last name or null if the user has no last name.
     */
    String getLastName();

    /**
     * Sets the last name.
     *
     * @param value
     *          A new last name or null if the user shall has no last name or empty to delete the last name.
     */
    void setLastName(String value)
            throws StorageConnectorException;

    /**
     * Gets the email.
     *
     * @return Email or null if the user has no email.
     */
    String getEmail();

    /**
     * Sets the email.
     *
     * @param value
     *          A new email or null if null if the user shall has no email or empty to delete the email.
     */
    void setEmail(String value)
            throws StorageConnectorException;

    /**
     * Gets the description.
     *
     * @return Description or null if the user has no description.
     */
    String getDescription();

    /**
     * Sets the description.
     *
     * @param value
     *          A new description or null if the user shall has no description or empty to delete the description.
     */
    void setDescription(String value)
            throws StorageConnectorException;

    /**
     * Gets a security class.
     *
     * @return Security class.
     * @throws StorageConnectorException
     */
    String getSecurityClass()
            throws StorageConnectorException;

    /**
     * Gets an icon or null if the user profile has no icon.
     *
     * @return An icon or null if the user profile has no icon.
     */
    @Nullable
    IIcon getIcon();

    /**
     * Sets an icon data.
     *
     * @param data
     *          A new icon data or null if the user shall has no icon data.
     * @throws StorageConnectorException
     */
    void setIconData(@Nullable byte[] data)
            throws StorageConnectorException;

    /**
     * Check if is first name editable.
     *
     * @return True if is first name editable.
     */
    boolean isFirstNameEditable();

    /**
     * Check if is last name editable.
     *
     * @return True if is last name editable.
     */
    boolean isLastNameEditable();

    /**
     * Check if is email editable.
     *
     * @return True if is email editable.
     */
    boolean isEmailEditable();

    /**
     * Check if is description editable.
     *
     * @return True if is description editable.
     */
    boolean isDescriptionEditable();

    /**
     * Check if is icon editable.
     *
     * @return True if is icon editable.
     */
    boolean isIconEditable();

    /**
     * Change user password.
     *
     * @param oldPassword
     *          A current user password. Must be a non-null reference to non-empty String.
     * @param newPassword
     *          A user password to use. Must be a non-null reference to non-empty String.
     */
    void changePassword(@NotNull String oldPassword, @NotNull String newPassword)
            throws StorageConnectorException;

    /**
     * Saves changes in the user profile.
     *
     * @throws LoginException
     * @throws StorageConnectorException
     * @throws IOException
     */
    void save()
            throws LoginException, StorageConnectorException, IOException;
};
