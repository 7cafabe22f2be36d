package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IReviewStub;

/**
 * Represents a collection of {@link IReviewStub} objects.
 */
class ReviewCollection extends BaseCollection<IReviewStub> {

    /**
     * Initialises a new instance of the {@link ReviewCollection} class.
     *
     * @param owner The owner object. Cannot be {@code null}.
     * @param data The data object.
     * @throws StorageConnectorException  if an error occurred while initialising the base object.
     */
    ReviewCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection data)
            throws StorageConnectorException {
        // Passes IReviewStub.class so the base collection knows its element type.
        super(IReviewStub.class, owner, data);
    }

    /**
     * Initialises a new instance of the {@link ReviewCollection} class.
     *
     * @param owner      The owner object. Cannot be {@code null}.
     * @param data       The data object.
     * @param pageSize   The number of items each page of the collection is to contain.
     * @param pageCount  The page count passed on to the base object.
     * @throws StorageConnectorException  if an error occurred while initialising the base object.
     */
    ReviewCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection data,
                    int pageSize, int pageCount) throws StorageConnectorException {
        super(IReviewStub.class, owner, data, pageSize, pageCount);
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.imisarchive.BaseCollection#createElement(com.renlador.storageconnector.imisarchive.Archive, com.renlador.imisarc.client.EntityStub)
     */
    @NotNull
    @Override
    protected IReviewStub createElement(@NotNull Archive owner, @NotNull com.renlador.imisarc.client.EntityStub data)
            throws StorageConnectorException {
        // Each back-end stub is wrapped in a new ReviewStub bound to the archive.
        return new ReviewStub(owner, data);
    }

    /* (non-Javadoc)
     * @see com.renlador.storageconnector.imisarchive.BaseCollection#getData
     */
    @NotNull
    @Override
    protected com.renlador.imisarc.client.EntityStub getData(@NotNull IReviewStub item) {
        // Only items created by createElement can be unwrapped. Any other IReviewStub
        // implementation raises ClassCastException.
        return ((ReviewStub)item).getStubData();
    }
}
