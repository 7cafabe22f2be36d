package com.renlador.storageconnector.services;

import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Directory entity interface.
 *
 */
public interface IDirectoryEntity {

    /**
     * Gets a directory entity type.
     *
     * @return Directory entity type.
     */
    DirectoryEntityType getType();

    /**
     * Gets a subject.
     *
     * @return Subject of directory entity.
     */
    String getSubject();

    /**
     * Gets a directory entity first name.
     *
     * @return First name of user.
     */
    String getFirstName();

    /**
     * Gets a directory entity last name.
     *
     * @return Last name of user.
     */
    String getLastName();

    /**
     * Gets an email.
     *
     * @return Email or null if directory entity has no email.
     */
    String getEmail();

    /**
     * Gets a description (for a user or group).
     *
     * @return Description of the directory entity or null if no description is set.
     */
    String getDescription();

    /**
     * Gets a security class.
     *
     * @return Security class.
     * @throws StorageConnectorException
     */
    String getSecurityClass()
            throws StorageConnectorException;

    /**
     * Gets an icon or null if user has no icon.
     *
     * @return An icon or null if user has no icon.
     */
    @Nullable
    IIcon getIcon()
            throws LoginException, StorageConnectorException, IOException;

    /**
     * Checks if the user is active.
     *
     * @return True if user is active.
     */
    boolean isEnabled();

    /**
     * Checks if the user is deleted.
     *
     * @return True if the user is marked as deleted.
     */
    boolean isDeleted();
};
