/*
 * Adapts a back-end entity collection into a collection of IEntityStub by giving BaseCollection
 * the two conversions it needs: createElement wraps each back-end stub in an EntityStub, and
 * getData unwraps it again.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IEntityStub;

class EntityCollection extends BaseCollection<IEntityStub> {

    EntityCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection collection) throws StorageConnectorException {
        super(IEntityStub.class, owner, collection);
    }
    
    EntityCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection collection, int pageSize, int pageCount) throws StorageConnectorException {
        super(IEntityStub.class, owner, collection, pageSize, pageCount);
    }

    @Override
    @NotNull
    protected IEntityStub createElement(@NotNull Archive owner, @NotNull com.renlador.imisarc.client.EntityStub data) throws StorageConnectorException {
        return new EntityStub(owner, data);
    }

    @Override
    @NotNull
    protected com.renlador.imisarc.client.EntityStub getData(@NotNull IEntityStub item) {
        // The cast requires items built by createElement, and any other IEntityStub implementation
        // throws ClassCastException here.
        return ((EntityStub)item).getStubData();
    }
}
