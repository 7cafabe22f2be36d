package com.renlador.storageconnector.services;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Directory Interface.
 *
 */
public interface IDirectory {

    /**
     * Gets a reference to the invalid (null object pattern) directory entity
     * that is used within the directory.
     *
     * @return Invalid directory entity.
     */
    @NotNull
    IDirectoryEntity getInvalidDirectoryEntity();

    /**
     * Gets a list of directory entities that are members of the directory.
     * @return A collection of directory entities.
     * @throws StorageConnectorException
     */
    @NotNull
    IReadOnlyMap<String, IDirectoryEntity> getMembers()
            throws StorageConnectorException;

    /**
     * Performs the directory search.
     *
     * @param query
     *          A value to search in a directory. E.g. first name, last name,
     *          phrase to search inside a subject.
     * @return A collection of directory entities matching the query.
     * @throws StorageConnectorException
     */
    @NotNull
    IReadOnlyList<IDirectoryEntity> search(String query)
            throws StorageConnectorException;

    /**
     * Gets a list of directory entities matching the specific group.
     *
     * @param groupSubject
     *          A group subject.
     * @return A collection of directory entities matching the group.
     * @throws StorageConnectorException
     */
    @NotNull
    IReadOnlyMap<String, IDirectoryEntity> getGroupMembers(@NotNull String groupSubject)
            throws StorageConnectorException;

    /**
     * Gets a user profile of the current authenticated user.
     *
     * @return An user profile or null if user profile can not be read.
     */
    @Nullable
    IUserProfile getUserProfile()
            throws LoginException, StorageConnectorException, IOException;
};
