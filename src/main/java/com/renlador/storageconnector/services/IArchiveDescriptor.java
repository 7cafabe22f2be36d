package com.renlador.storageconnector.services;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.ArchiveType;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Map;

/**
 * Archive Descriptor Interface.
 *
 */
public interface IArchiveDescriptor {

    /**
     * Gets the identifier.
     *
     * @return A string that identifies the archive.
     */
    @NotNull
    String getId();

    /**
     * Gets the type.
     *
     * @return Type of the archive.
     */
    ArchiveType getType();

    /**
     * Gets the name of the archive.
     *
     * @return Name of the archive or null if no name is set.
     */
    String getName();

    /**
     * Gets the description of the archive.
     *
     * @return Description of the archive or null if no description is set.
     */
    String getDescription();

    /**
     * Gets the host.
     *
     * @return Host of the archive.
     */
    @NotNull
    String getHost();

    /**
     * Opens the archive.
     *
     * @param options
     * A map of options or null if options are used with default values.
     * @return Archive instance.
     * @throws StorageConnectorException
     */
    IArchive open(@Nullable Map options)
            throws StorageConnectorException;
};
