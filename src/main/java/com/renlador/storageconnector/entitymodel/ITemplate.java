/*
 * Describes an entity template: id, label, entity type, entity count, capability flags, and
 * property definitions both as a list and as a map keyed by string. It also holds default content,
 * custom contents and system properties keyed by SystemProperty. Only getContent,
 * getSystemProperty and getPickListValues declare StorageConnectorException; the other getters
 * declare none.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

public interface ITemplate
{
    public String getId();

    public String getDescription();

    public String getLabel();

    public EntityType getEntityType();

    public long entityCount();

    public boolean isEmailArchivalCapable();

    public boolean isVersionable();

    @NotNull
    public IReadOnlyList<IReadOnlyProperty> getPropertyList();

    @NotNull
    public IReadOnlyMap<String, IReadOnlyProperty> getProperties();

    @NotNull
    public IReadOnlyContent getContent()
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyMap<String, IReadOnlyContent> getCustomContents();

    @NotNull
    public IReadOnlyMap<SystemProperty, IReadOnlyProperty> getSystemProperties();

    @NotNull
    public IReadOnlyProperty getSystemProperty(SystemProperty systemProperty)
            throws StorageConnectorException;

    @NotNull
    public IReadOnlyList<IPickListValue> getPickListValues(SystemProperty systemProperty)
            throws StorageConnectorException;
}
