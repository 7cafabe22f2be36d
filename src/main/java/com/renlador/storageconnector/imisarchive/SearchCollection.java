package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;

/**
 * This class is collection of {@link ISearchedEntityStub ISearchedEntityStub}.
 */
class SearchCollection extends BaseCollection<ISearchedEntityStub> {
    /**
     * Constructor for wrapping an entity collection.
     * @param owner reference to the owner of the collection.
     * @param data raw imiscsclient collection.
     */
    SearchCollection(@NotNull final Archive owner,
                     @Nullable final com.renlador.imisarc.client.EntityCollection data)
            throws StorageConnectorException {
        // Unpaged variant. The data may be null and is passed to the base class unchanged.
        super(ISearchedEntityStub.class, owner, data);
    }
    /**
     * Constructor for paged wrapping an entity collection.
     * @param owner reference to the owner of the collection.
     * @param data raw imiscsclient collection.
     * @param pageSize the size of one page.
     * @param pageCount the page count.
     */
    SearchCollection(@NotNull final Archive owner,
                     @Nullable final com.renlador.imisarc.client.EntityCollection data,
                     final int pageSize,
                     final int pageCount)
            throws StorageConnectorException {
        // Paged variant. pageSize and pageCount are passed to the base class without checks here.
        super(ISearchedEntityStub.class, owner, data, pageSize, pageCount);
    }
    /**
     * This method creates an instance of {@link ISearchedEntityStub ISearchedEntityStub}.
     * @param owner reference to the parent collection.
     * @param data raw {@link com.renlador.imisarc.client.EntityStub EntityStub}.
     * @return a new {@link ISearchedEntityStub ISearchedEntityStub} based on
     * the specified data.
     */
    @NotNull
    @Override
    protected ISearchedEntityStub createElement(
            @NotNull final Archive owner,
            @NotNull final com.renlador.imisarc.client.EntityStub data) throws StorageConnectorException {
        // Every raw element becomes a SearchedEntityStub, and getData relies on that.
        return new SearchedEntityStub(owner, data);
    }
    /**
     * This method returns the underlying data of the provided {@link ISearchedEntityStub ISearchedEntityStub}.
     * @param item the {@link ISearchedEntityStub ISearchedEntityStub} instance.
     * @return the data represented by the {@link ISearchedEntityStub ISearchedEntityStub}.
     */
    @NotNull
    @Override
    protected com.renlador.imisarc.client.EntityStub getData(@NotNull final ISearchedEntityStub item) {
        // The cast holds for items made by createElement. An ISearchedEntityStub of any other
        // class would throw ClassCastException here.
        return ((SearchedEntityStub)item).getStubData();
    }
}
