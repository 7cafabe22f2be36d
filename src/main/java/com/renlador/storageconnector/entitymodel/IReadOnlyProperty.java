/*
 * Describes one property without allowing changes: its name, label, type and constraint flags such
 * as required, unique or pick list, its rights, and its values. Values come singly or as lists, as
 * plain strings, as strings shaped by an optional java.text.Format, as XML strings, or as objects
 * of a requested class. The string and XML getters declare LoginException and IOException besides
 * StorageConnectorException, while the class-typed getters and getPickListValues declare only
 * StorageConnectorException.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.text.Format;

import javax.security.auth.login.LoginException;

public interface IReadOnlyProperty
{
    public String getName();

    public String getDescription();

    public String getLabel();

    public PropertyType getType();

    public boolean isPublic();

    public boolean isMultiValue();

    public boolean isRequired();

    public boolean isNonEmpty();

    public boolean isReadOnly();

    public boolean isReadOnlyAfterCreate();

    public boolean isReadOnlyAfterCheckIn();

    public boolean isVersionable();

    public boolean isInherited();

    public boolean isAppendOnly();

    public boolean isIncludedInAIP();

    public boolean isSearchable();

    public boolean isUnique();

    public boolean isPickList();

    public boolean areValuesInherited();

    @NotNull
    public <T> IReadOnlyList<IPickListValue> getPickListValues()
            throws StorageConnectorException;

    /**
     * Nullable, unlike the non-null rights on IReadOnlyEntityReference, so callers must check for
     * null before reading any flag.
     */
    @Nullable
    public IReadOnlyPropertyRights getEffectiveRights();

    public int valueCount();

    public String getValue()
            throws LoginException, StorageConnectorException, IOException;

    /**
     * format is marked nullable, so callers may pass null instead of supplying a Format.
     */
    public String getValue(@Nullable Format format)
            throws LoginException, StorageConnectorException, IOException;

    public String getXmlValue()
            throws LoginException, StorageConnectorException, IOException;

    public <T> T getValue(@NotNull Class<T> convertTo)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<String> getValues()
            throws LoginException, StorageConnectorException, IOException;


    @NotNull
    public IReadOnlyList<String> getValues(@Nullable Format format)
            throws LoginException, StorageConnectorException, IOException;

    @NotNull
    public IReadOnlyList<String> getXmlValues()
            throws LoginException, StorageConnectorException, IOException;

    /**
     * Returns a non-null list whose element type is fixed by convertTo, which must not be null.
     */
    @NotNull
    public <T> IReadOnlyList<T> getValues(@NotNull Class<T> convertTo)
            throws StorageConnectorException;
}
