package com.renlador.storageconnector.entitymodel;

/**
 * Base class for all filterable item.
 */
public abstract class EntityFilterItem {   
    /**
     * Subclasses must supply their filter text, because EntityFilter.toString appends the item's
     * toString directly.
     */
    @Override
    public abstract String toString();
}
