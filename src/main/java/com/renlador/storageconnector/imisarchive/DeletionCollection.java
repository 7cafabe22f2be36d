/*
 * Specializes BaseCollection for deletion stubs: createElement wraps each back-end EntityStub in a
 * DeletionStub, and getData unwraps it again by casting. Items handed back to getData must
 * therefore be DeletionStub instances, or the cast throws ClassCastException.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IDeletionStub;

class DeletionCollection extends BaseCollection<IDeletionStub> {

	DeletionCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection data)
			throws StorageConnectorException {
		super(IDeletionStub.class, owner, data);
	}

	DeletionCollection(@NotNull Archive owner, @Nullable com.renlador.imisarc.client.EntityCollection data, int pageSize,
			int pageCount) throws StorageConnectorException {
		// Page size and count go to the base collection unchanged.
		super(IDeletionStub.class, owner, data, pageSize, pageCount);
	}

	@Override
	@NotNull
	protected IDeletionStub createElement(@NotNull Archive owner, @NotNull com.renlador.imisarc.client.EntityStub data)
			throws StorageConnectorException {
		return new DeletionStub(owner, data);
	}

	@Override
	@NotNull
	protected com.renlador.imisarc.client.EntityStub getData(@NotNull IDeletionStub item) {
		return ((DeletionStub) item).getData();
	}

}
