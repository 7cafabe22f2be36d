/*
 * Tests content parts of documents, large property values, and the transfer of stored objects into
 * an archive. The withPart helper builds a document through EntityModelTest.document, reopens it
 * for writing, adds one text part with a description, saves, and returns that open document. Other
 * tests reopen the document by id from it. The tests replace or append part data, clone and move
 * parts between documents on the server, and store string and binary values after a template
 * change. The last test moves an object from the object store into a document's content, after
 * which it no longer opens from the store.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.Document;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.ArchiveType;
import com.renlador.storageconnector.Storage;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Content parts, large values, transfer of stored objects. */
class ContentTest
{
	/** A saved document with one text part. */
	private static IDocument withPart(IArchive archive, String text) throws Exception
	{
		IDocument document = EntityModelTest.document(archive);
		// The document from EntityModelTest.document has already been saved, so it is reopened by
		// id in READ_WRITE mode to take content.
		IDocument open = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE);
		IContentPart part = open.createContentPart("text/plain");
		// The new part is empty, so appending with false leaves it holding just the text.
		try (OutputStream out = part.openDataOutputStream(false)) { out.write(text.getBytes(StandardCharsets.UTF_8)); }
		part.setDescription("Scan of page 1");
		// setParts makes this one part the document's part list, which save then stores.
		open.getContent().setParts(List.of(part));
		open.save();
		return open;
	}

	/** Add a part, save, read it back from the entity and from its stub. */
	@Test
	void addsAndReadsParts() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = withPart(archive, "Total: 42 EUR");
		IDocument read = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ);
		IContentPart part = read.getContent().getParts().get(0);
		assertEquals("text/plain", part.getContentType());
		assertEquals("Scan of page 1", part.getDescription());
		// 13 is the UTF-8 byte count of Total: 42 EUR.
		assertEquals(13, part.getSize());
		assertEquals("Total: 42 EUR", EntityModelTest.read(part.openDataInputStream()));
		// The stub reports the part count without the document being opened.
		assertEquals(1, archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getContent().partsCount());
		archive.close();
	}

	/** openDataOutputStream(true) replaces the data of a stored part, false appends to it. */
	@Test
	void truncatesOrAppendsPartData() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = withPart(archive, "old");
		IDocument open = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE);
		IContentPart part = open.getContent().getParts().get(0);
		// true replaces old with new, then false appends +1 to it, so the read below gives new+1.
		try (OutputStream out = part.openDataOutputStream(true)) { out.write("new".getBytes(StandardCharsets.UTF_8)); }
		try (OutputStream out = part.openDataOutputStream(false)) { out.write("+1".getBytes(StandardCharsets.UTF_8)); }
		open.save();
		IDocument read = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ);
		assertEquals("new+1", EntityModelTest.read(read.getContent().getParts().get(0).openDataInputStream()));
		archive.close();
	}

	/** Clone a part into another document, move one by id, index it. */
	@Test
	void operatesOnPartsOnTheServer() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument source = withPart(archive, "original");
		IDocument target = archive.openDocument(EntityIdKind.INTERNAL, withPart(archive, "other").getId(), null, AccessMode.READ_WRITE);
		IDocument open = archive.openDocument(EntityIdKind.INTERNAL, source.getId(), null, AccessMode.READ_WRITE);
		IContentPart part = open.getContent().getParts().get(0);
		// clone adds a copy of the part to the target's sys:Content, which then holds its own part
		// and the copy, 2 in all after target.save.
		part.clone(target, "sys:Content");
		target.save();
		assertEquals(2, archive.getEntityInfo(EntityIdKind.INTERNAL, target.getId()).getContent().partsCount());
		part.queueForIndex();
		// After this save the source has 0 parts and the target has 3: its own part, the clone and
		// the moved original. The moved original is last, at index 2, and it keeps the index
		// request made by queueForIndex.
		open.getContent().moveParts(EntityIdKind.INTERNAL, target.getId(), "sys:Content", List.of(part.getId()));
		open.save();
		assertEquals(0, archive.getEntityInfo(EntityIdKind.INTERNAL, source.getId()).getContent().partsCount());
		IDocument moved = archive.openDocument(EntityIdKind.INTERNAL, target.getId(), null, AccessMode.READ);
		assertEquals(3, moved.getContent().partsCount());
		assertTrue(moved.getContent().getParts().get(2).isIndexed());
		archive.close();
	}

	/** Large string and binary values. */
	@Test
	void storesLargeValues() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		// The template change keeps the document's id, which openEntity uses below, and gives it
		// the inv: properties set here.
		IEntity invoice = archive.changeEntityTemplate(EntityIdKind.INTERNAL, document.getId(), "demo:Invoice", null);
		IStringMaxValue notes = invoice.createStringMaxValue();
		notes.setValue("Long notes");
		invoice.getProperties().get("inv:Notes").setValue(IStringMaxValue.class, notes);
		IBinaryValue thumbnail = invoice.createBinaryValue("image/png");
		thumbnail.setValue(new byte[] { 1, 2 });
		// setValue stores 1, 2, and the stream opened with false appends 3, so the value read back
		// is 1, 2, 3.
		try (OutputStream out = thumbnail.openDataOutputStream(false)) { out.write(3); }
		invoice.getProperties().get("inv:Thumbnail").setValue(IBinaryValue.class, thumbnail);
		invoice.getProperties().get("inv:Number").setValue("1");
		invoice.save();
		IEntity read = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null);
		assertEquals("Long notes", read.getProperties().get("inv:Notes").getValue(IStringMaxValue.class).getValue());
		IBinaryValue bytes = read.getProperties().get("inv:Thumbnail").getValue(IBinaryValue.class);
		assertEquals("image/png", bytes.getContentType());
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes.getValue());
		archive.close();
	}

	/** Stored objects become content parts of an entity and leave the object store. */
	@Test
	void transfersObjects() throws Exception
	{
		String host = TestArchives.host();
		Storage storage = StorageConnector.getInstance().openIMiSARCStorage(host, "profile-a", TestArchives.options("alice", "alice-pw"));
		Document object = storage.createObject("profile-a", "text/plain");
		try (OutputStream out = object.getOutputDataStream()) { out.write("scanned".getBytes(StandardCharsets.UTF_8)); }
		object.save();
		String objectId = object.getId();
		object.close();
		// The archive is opened on the same host as the storage, so the transfer can find
		// objectId.
		IArchive archive = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, host, 16807, TestArchives.options("alice", "alice-pw"));
		IDocument document = EntityModelTest.document(archive);
		// Object ids and descriptions are paired by position, so objectId becomes a part described
		// as Scan.
		StorageConnector.getInstance().objectTransfer(archive, EntityIdKind.INTERNAL, List.of(objectId), EntityIdKind.INTERNAL, document.getId(), "sys:Content", List.of("Scan"));
		IDocument read = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ);
		assertEquals("Scan", read.getContent().getParts().get(0).getDescription());
		assertEquals("scanned", EntityModelTest.read(read.getContent().getParts().get(0).openDataInputStream()));
		// Transfer details are set on the receiving entity; readsProvenance shows them as null on
		// an entity made only by saving.
		assertNotNull(read.getTransferDetails());
		// After the transfer the object no longer opens from the store.
		assertThrows(Exception.class, () -> storage.openObject(objectId, com.renlador.storageconnector.DocumentAccess.READ));
		archive.close();
		storage.close();
	}
}
