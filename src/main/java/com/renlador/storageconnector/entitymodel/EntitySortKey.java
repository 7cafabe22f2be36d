package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;

/**
 * Represents a sort key for an entity collection.
 */
public class EntitySortKey {
    /**
     * The sort key property name.
     */
    private String mPropertyName = null;
    /**
     * The sort key direction.
     */
    private EntitySortKeyDirection mDirection = EntitySortKeyDirection.ASCENDING;

    /**
     * Creates the entity sort key.
     * 
     * @param propertyName
     *            sort key property name.
     * @param direction
     *            sort key direction.
     * @throws NullPointerException
     *             propertyName is a null reference.
     */
    public EntitySortKey(@NotNull String propertyName, EntitySortKeyDirection direction) {
        if (null == propertyName) {
            throw new NullPointerException("propertyName is a null reference.");
        }

        mPropertyName = propertyName;
        // direction is not checked. The ASCENDING initializer is always overwritten here, so
        // passing null leaves the key with no direction.
        mDirection = direction;
    }

    /**
     * Gets the property name.
     * 
     * @return The property name.
     */
    @NotNull
    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * Sets the property name.
     * 
     * @param value
     *            The property name.
     * @throws NullPointerException
     *             value is a null reference.
     */
    public void setPropertyName(@NotNull String value) {
        // This mirrors the constructor's check, so getPropertyName never returns null.
        if (null == value) {
            throw new NullPointerException("value is a null reference.");
        }

        mPropertyName = value;
    }

    /**
     * Gets the sort key direction.
     * 
     * @return The sort key direction.
     */
    public EntitySortKeyDirection getDirection() {
        return mDirection;
    }

    /**
     * Sets the sort key direction.
     * 
     * @param value
     *            The sort key direction.
     */
    public void setDirection(EntitySortKeyDirection value) {
        // Unlike setPropertyName, this setter accepts null.
        mDirection = value;
    }
}
