/*
 * Tests the check-out cycle of documents. checkOutEntity makes a draft and returns its id; after
 * that the document's stub reports the draft and its creator, and the archive lists the draft and
 * describes it by id. A draft is opened, edited and saved, then either checked in or discarded.
 * Check-in makes the draft the current content and keeps the earlier state as version 1; discard
 * leaves the document as it was. A second check-out, a check-out of a folder and a second check-in
 * each fail, and a reference list that names a document shows up on that document's stub.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IDraft;
import com.renlador.storageconnector.entitymodel.IEntityReference;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Check-out, drafts, check-in and discard, versions, references. */
class DraftsVersionsTest
{
	/** Check out; the document tells about its draft; the draft is listed. */
	@Test
	void checksOutDocument() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		String draftId = archive.checkOutEntity(EntityIdKind.INTERNAL, document.getId(), null);
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId());
		assertTrue(stub.hasDraft());
		assertEquals(draftId, stub.getDraftId());
		assertEquals("alice", stub.getDraftCreator().getSubject());
		// Each test runs on a new host, so the single draft counted here is the one just made.
		assertEquals(1, archive.getDrafts(null, null).size());
		assertEquals(document.getId(), archive.getDraftInfo(draftId).getSourceId());
		assertEquals("Invoice 17", archive.getDraftInfo(draftId).getTitle());
		// A document that already has a draft cannot be checked out a second time.
		assertThrows(StorageConnectorException.class, () -> archive.checkOutEntity(EntityIdKind.INTERNAL, document.getId(), null));
		archive.close();
	}

	/** Harmless mistake: only documents can be checked out. */
	@Test
	void refusesToCheckOutFolder() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		// The document's parent is the folder that EntityModelTest.document creates, so this id
		// names a folder.
		String folderId = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getParent().getId();
		assertThrows(StorageConnectorException.class, () -> archive.checkOutEntity(EntityIdKind.INTERNAL, folderId, null));
		archive.close();
	}

	/** Edit the draft, check it in as a new version, open the older version. */
	@Test
	void checksInDraftAsNewVersion() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		String draftId = archive.checkOutEntity(EntityIdKind.INTERNAL, document.getId(), null);
		IDraft draft = archive.openDraft(draftId, AccessMode.READ_WRITE);
		draft.setTitle("Invoice 17 (corrected)");
		draft.save();
		draft.close();
		draft.close();
		// checkInDraft returns the document's own id; the document keeps that id across versions.
		assertEquals(document.getId(), archive.checkInDraft(draftId, null, "corrected total"));
		// The VERSIONS scope is passed so that the stub carries the version list read below.
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId(), EnumSet.of(EntityQueryScope.VERSIONS));
		assertEquals("Invoice 17 (corrected)", stub.getTitle());
		assertFalse(stub.hasDraft());
		assertTrue(stub.hasVersions());
		// After the check-in the current version is number 2, one older version is listed, and
		// opening version 1 gives the title from before the edit.
		assertEquals(Integer.valueOf(2), stub.getVersionSequence());
		assertEquals("corrected total", stub.getVersionComment());
		assertEquals(1, stub.getVersions().size());
		assertEquals("Invoice 17", archive.openDocument(EntityIdKind.INTERNAL, document.getId(), 1, AccessMode.READ).getTitle());
		assertEquals(0, archive.getDrafts(null, null).size());
		// Once checked in, the draft id no longer names a draft, so a second check-in fails.
		assertThrows(StorageConnectorException.class, () -> archive.checkInDraft(draftId, null, null));
		archive.close();
	}

	/** Discard a draft; the document stays as it was. */
	@Test
	void discardsDraft() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		String draftId = archive.checkOutEntity(EntityIdKind.INTERNAL, document.getId(), null);
		archive.discardDraft(draftId);
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId());
		assertFalse(stub.hasDraft());
		// Discarding the draft adds no version to the document.
		assertFalse(stub.hasVersions());
		archive.close();
	}

	/** A reference list names entities; they report it. */
	@Test
	void keepsReferences() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		IEntityReference reference = archive.createEntityReference();
		reference.setTitle("Related to the audit");
		reference.setReferenceIds(List.of(document.getId()));
		reference.save();
		// The REFERENCES scope makes the stub carry the reference lists that name the document.
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId(), EnumSet.of(EntityQueryScope.REFERENCES));
		assertTrue(stub.hasReferences());
		assertEquals("Related to the audit", stub.getReferences().get(0).getTitle());
		assertEquals(List.of(document.getId()), List.of(stub.getReferences().get(0).getReferenceIds().get(0)));
		archive.close();
	}
}
