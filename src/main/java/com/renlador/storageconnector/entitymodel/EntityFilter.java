package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.util.EnumSet;
import java.util.Set;

/**
 * Base class for entity filter.
 */
public class EntityFilter {
    /**
     * Filter which allows all types.
     */
    public static final EntityFilter ALL = new EntityFilter(EnumSet.allOf(EntityTypeFilter.class), null);
    /**
     * Filter which allows classes only.
     */
    public static final EntityFilter CLASSES = new EntityFilter(EnumSet.of(EntityTypeFilter.CLASSES), null);
    /**
     * Filter which allows folders only.
     */
    public static final EntityFilter FOLDERS = new EntityFilter(EnumSet.of(EntityTypeFilter.FOLDERS), null);
    /**
     * Filter which allows documents only.
     */
    public static final EntityFilter DOCUMENTS = new EntityFilter(EnumSet.of(EntityTypeFilter.DOCUMENTS), null);

    /**
     * The entity type filters.
     */
    private Set<EntityTypeFilter> mEntityTypeFilter;
    /**
     * The entity filter item.
     */
    private EntityFilterItem mEntityFilterItem;

    /**
     * Initializes a new instance of the {@link EntityFilter}.
     * 
     * @param filter
     *            An entity type filter.
     * @param item
     *            The entity filter item.
     */
    public EntityFilter(@NotNull Set<EntityTypeFilter> filter, @Nullable EntityFilterItem item) {
        // The set is stored by reference without a null check, so later changes to the caller's
        // set show through getType and toString. The shared constants above hand the same set
        // instance to every caller of getType, so callers must not modify it.
        mEntityTypeFilter = filter;
        mEntityFilterItem = item;
    }

    /**
     * Gets the entity type filter.
     * 
     * @return The entity type filter.
     */
    @NotNull
    public Set<EntityTypeFilter> getType() {
        return mEntityTypeFilter;
    }

    /**
     * Gets the entity filter item.
     * 
     * @return The entity filter item.
     */
    @Nullable
    public EntityFilterItem getItem() {
        return mEntityFilterItem;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // EnumSet prints its members in declaration order, so FOLDERS and DOCUMENTS render as
        // "[FOLDERS, DOCUMENTS]" whatever order they were added in.
        sb.append(mEntityTypeFilter);

        // Append entity filter item.
        if (null != mEntityFilterItem) {
            // The separator is written only when an item exists, so a type-only filter such as
            // DOCUMENTS prints just "[DOCUMENTS]".
            sb.append(", ");
            sb.append(mEntityFilterItem);
        }
        return sb.toString();
    }
}
