/*
 * Checks, against the archive TestArchives.open gives, that deleting a document or a folder moves
 * it into the deleted entities and that the seeded import and export logs can be listed. A deleted
 * entity is expected to keep its title, reason, agent, reference and public classification code.
 * Each test opens its own archive and closes it at the end.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.LogType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Deletion, the recycle bin, import and export logs. */
class TrashLogsTest
{
	/** A deleted document leaves its folder and shows up as a deletion stub. */
	@Test
	void deletesIntoTrash() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		String id = document.getId();
		// The parent is fetched before the delete because afterwards the document's id no longer
		// resolves, as the assertion below expects.
		IEntityStub folder = archive.getEntityInfo(EntityIdKind.INTERNAL, id).getParent();
		archive.getEntityInfo(EntityIdKind.INTERNAL, id).delete("Duplicate");
		// A count of 0 expects the document to have been the folder's only child.
		assertEquals(0, archive.getEntityInfo(EntityIdKind.INTERNAL, folder.getId()).subEntityCount());
		assertThrows(StorageConnectorException.class, () -> archive.getEntityInfo(EntityIdKind.INTERNAL, id));
		IEntityCollection<IDeletionStub> deleted = archive.getDeletedEntities(DeletionKind.DELETED, null);
		assertEquals(1, deleted.size());
		IDeletionStub stub = deleted.iterator().next();
		assertFalse(stub.isContainer());
		assertEquals("Invoice 17", stub.getTitle());
		assertEquals("Duplicate", stub.getReason());
		assertEquals("alice", stub.getAgent().getSubject());
		// The stub keeps the deleted entity's old internal id as its reference, while its own id
		// is looked up separately below.
		assertEquals(id, stub.getReference());
		assertEquals("2/1-1", stub.getPublicClassificationCode());
		assertEquals(stub.getId(), archive.getDeletedEntity(EntityIdKind.INTERNAL, stub.getId()).getId());
		// A plain delete lands under DELETED, so the DISPOSED list stays empty.
		assertEquals(0, archive.getDeletedEntities(DeletionKind.DISPOSED, null).size());
		// Deleting an id that is already in the trash throws instead of being ignored.
		assertThrows(StorageConnectorException.class, () -> archive.deleteEntity(EntityIdKind.INTERNAL, id));

		// A deleted folder leaves one stub in the trash, with the stubs of what was in it below it.
		IDocument other = ((IFolder) folder.open(AccessMode.READ_WRITE)).createDocument("sys:Document");
		other.setTitle("Invoice 18");
		other.save();
		// This deletes the folder together with the new document inside it.
		archive.deleteEntity(EntityIdKind.INTERNAL, folder.getId());
		// Index 1 takes the folder's stub, which the test expects to follow the stub of the
		// document deleted first.
		IDeletionStub folderStub = archive.getDeletedEntities(DeletionKind.DELETED, null).get(1);
		assertEquals(folder.getId(), folderStub.getReference());
		// The second document is reached through the folder's stub and not as an entry of its own.
		assertEquals("Invoice 18", folderStub.getSubEntities(null, null, null).get(0).getTitle());
		archive.close();
	}

	/** The seeded import and export logs. */
	@Test
	void listsLogs() throws Exception
	{
		IArchive archive = TestArchives.open();
		IEntityCollection<IEntityStub> imports = archive.getLogEntities(LogType.IMPORT, null, null);
		// The seeded archive is expected to hold exactly one import log.
		assertEquals(1, imports.size());
		assertEquals("Initial import", imports.iterator().next().getTitle());
		assertEquals("First export", archive.getLogEntities(LogType.EXPORT, null, null).iterator().next().getTitle());
		archive.close();
	}
}
