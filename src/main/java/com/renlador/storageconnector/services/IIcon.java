package com.renlador.storageconnector.services;

import com.renlador.annotation.NotNull;

/**
 * Icon interface.
 *
 */
public interface IIcon {

    /**
     * Gets the content type associated with the data.
     *
     * @return Content type or null if content type is not known.
     */
    String getContentType();

    /**
     * Gets the data.
     *
     * @return Data.
     */
    @NotNull
    byte[] getData();
};
