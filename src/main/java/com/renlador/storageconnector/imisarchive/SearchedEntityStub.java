package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

/**
 * This class represents a Searched Result
 * {@link EntityStub EntityStub}.
 */
class SearchedEntityStub extends EntityStub
                         implements ISearchedEntityStub {
    /**
     * Sync field to preserve contentDescription.
     * @see #getContentDescriptions()
     */
    private IReadOnlyList<String> mContentDescriptions = null;
    /**
     * Constructor.
     * @param archive Referene to the archive.
     * @param data Raw {@link com.renlador.imisarc.client.EntityStub EntityStub}.
     */
    SearchedEntityStub(final Archive archive,
                       final com.renlador.imisarc.client.EntityStub data)
            throws StorageConnectorException {
        super(archive, data);
    }
    /**
     * Obtains an immutable list of the full-text search Content descriptions.
     * @return an immutable list of the full-text search content description,
     * or an empty list. Item will never return {@code null}.
     * @throws StorageConnectorException from called methods.
     */
    @NotNull
    @Override
    public IReadOnlyList<String> getContentDescriptions()
            throws StorageConnectorException {
        // The finalized check and the cache fill share one guard, so the list is filled at most
        // once.
        synchronized (getGuard()) {
            // Check if EntityStub is finalized.
            if (isFinalized()) {
                throw new IllegalStateException("Entity stub is finalized.");
            }
            if (null == mContentDescriptions) {
                // Call stub to get the property.
               IReadOnlyProperty rop = getAllProperties().get("sys:ContentDescription");
               // A missing property yields an empty list, which is cached as well, so this method
               // never returns null.
               if(null != rop) {
                   // Get values.
                   mContentDescriptions = new ReadOnlyArrayList<>(
                           rop.getValues(String.class));
               } else {
                   // Empty...
                   mContentDescriptions = new ReadOnlyArrayList<>();
               }
            }
            // Later calls return the same cached list, and nothing in this class clears it.
            return mContentDescriptions;
        }
    }
}
