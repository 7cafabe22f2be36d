/*
 * Tests the life of classes, folders and documents, and supplies the document and read helpers
 * that the other test classes in this package use. document creates the class Finance, the folder
 * 2024 under it and the document Invoice 17 under that, saving each level before making its child.
 * read drains a stream to UTF-8 text and closes it. The tests open entities by several kinds of
 * id, read stubs, edit metadata and facets, change templates, and move entities with an audit
 * reason. They also set status and security class, walk the hierarchy, and read provenance such as
 * save logs, evidence records and the archival information package.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityQueryScope;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.ReportType;
import org.junit.jupiter.api.Test;

import com.renlador.util.ReadOnlyArrayList;

import java.io.InputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Life cycle of classes, folders and documents. */
class EntityModelTest
{
	/** Class, folder under it, document under that; the document is saved and closed. */
	static IDocument document(IArchive archive) throws Exception
	{
		IClass cls = archive.createClass("sys:Class");
		cls.setTitle("Finance");
		cls.save();
		IFolder folder = cls.createFolder("sys:Folder");
		folder.setTitle("2024");
		folder.save();
		IDocument document = folder.createDocument("sys:Document");
		document.setTitle("Invoice 17");
		document.save();
		return document;
	}

	static String read(InputStream in) throws Exception
	{
		// try (in) closes the stream it was given, so callers pass report and part streams
		// straight in without closing them.
		try (in) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	@Test
	void createsClassFolderAndDocument() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		assertEquals(EntityType.DOCUMENT, document.getType());
		// The public code 2/1-1 carries the same class, folder and document numbers as the
		// internal code above it.
		assertEquals("C=2^F=1^D=1", document.getClassificationCode());
		assertEquals("2/1-1", document.getPublicClassificationCode());
		assertEquals("alice", document.getCreator().getSubject());
		assertNotNull(document.getId());
		archive.close();
	}

	/** Harmless mistake: an unknown template id. */
	@Test
	void refusesUnknownTemplate() throws Exception
	{
		IArchive archive = TestArchives.open();
		assertThrows(StorageConnectorException.class, () -> archive.createClass("no:SuchTemplate"));
		archive.close();
	}

	/** Open by internal id, classification code and external id; unknown ids fail. */
	@Test
	void opensByAnyIdKind() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		// The external id is stored by this second save; the entity opened below by the EXTERNAL
		// kind is the same one.
		document.setExternalIds(List.of("INV-17"));
		document.save();
		String id = document.getId();
		// The document gets the same classification code on every run because each test starts on
		// a new host.
		IDocument byCode = archive.openDocument(EntityIdKind.CLASSIFICATION_CODE, "C=2^F=1^D=1", null, AccessMode.READ);
		assertEquals(id, byCode.getId());
		// The entity keeps the access mode it was opened with.
		assertEquals(AccessMode.READ, byCode.getMode());
		IEntity byExternal = archive.openEntity(EntityIdKind.EXTERNAL, "INV-17", null, AccessMode.READ_WRITE, null);
		assertEquals(id, byExternal.getId());
		assertEquals("Invoice 17", byExternal.getTitle());
		assertThrows(StorageConnectorException.class, () -> archive.openEntity(EntityIdKind.INTERNAL, "0000", null, AccessMode.READ, null));
		archive.close();
	}

	/** Stubs without opening; unknown ids are left out. */
	@Test
	void looksUpEntityInfo() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		// allOf asks for every optional scope, so the stub carries template, parent and owner
		// data.
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId(), EnumSet.allOf(EntityQueryScope.class));
		assertEquals("Invoice 17", stub.getTitle());
		assertEquals("sys:Document", stub.getTemplate().getId());
		assertEquals("2024", stub.getParent().getTitle());
		assertEquals("alice", stub.getOwner().getSubject());
		assertNotNull(stub.created());
		assertEquals(1, archive.getEntityInfo(EntityIdKind.INTERNAL, List.of(document.getId(), "0".repeat(document.getId().length()))).size());
		archive.close();
	}

	/** The stub of an open entity reads its properties. */
	@Test
	void readsStubOfOpenEntity() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		IEntity entity = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null);
		// An open entity also gives its stub, with the same title as the stored document.
		assertEquals("Invoice 17", entity.getStub().getTitle());
		archive.close();
	}

	/** Edit metadata, save, read back; a read-only entity refuses changes. */
	@Test
	void editsMetadata() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		String id = document.getId();
		IEntity entity = archive.openEntity(EntityIdKind.INTERNAL, id, null, AccessMode.READ_WRITE, null);
		entity.setDescription("Paid in March");
		entity.setKeywords(List.of("invoice", "paid"));
		entity.setSignificance("High");
		entity.save();
		entity.close();
		IEntityStub stub = archive.getEntityInfo(EntityIdKind.INTERNAL, id);
		assertEquals("Paid in March", stub.getDescription());
		// The keywords come back in the order they were set; copying them into an ArrayList lets
		// assertEquals compare them with List.of.
		assertEquals(List.of("invoice", "paid"), new ArrayList<>(new ReadOnlyArrayList<>(stub.getKeywords())));
		assertEquals("High", stub.getSignificance());
		IEntity readOnly = archive.openEntity(EntityIdKind.INTERNAL, id, null, AccessMode.READ, null);
		// An entity opened with READ refuses a setter at once, with the read-only bundle text
		// rather than waiting for a save.
		StorageConnectorException e = assertThrows(StorageConnectorException.class, () -> readOnly.setTitle("Other"));
		assertEquals("The entity is read-only.", e.getMessage());
		archive.close();
	}

	/** Change the template of a stored entity. */
	@Test
	void changesTemplate() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		IEntity changed = archive.changeEntityTemplate(EntityIdKind.INTERNAL, document.getId(), "demo:Invoice", null);
		assertEquals("demo:Invoice", changed.getTemplate().getId());
		// inv:Number comes with the demo:Invoice template, and the change is stored by the save
		// that follows.
		changed.getProperties().get("inv:Number").setValue("4711");
		changed.save();
		assertEquals("demo:Invoice", archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getTemplate().getId());
		archive.close();
	}

	/** Move an entity, read the move report and the move details. */
	@Test
	void movesEntity() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		IClass other = archive.createClass("sys:Class");
		other.setTitle("Archive");
		other.save();
		// The audit log message set before the move becomes the reason recorded in the move
		// details.
		archive.getAuditLog().setMessage("Reorganised");
		archive.moveEntity(EntityIdKind.INTERNAL, document.getId(), EntityIdKind.INTERNAL, other.getId());
		// The move report names the document's code from before the move.
		assertTrue(read(archive.getReport(ReportType.ENTITY_MOVE)).contains("C=2^F=1^D=1"));
		IEntity moved = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null);
		// Moved directly under the class Archive, the document gets a code with no folder part,
		// and its earlier code is kept in the move details.
		assertEquals("C=3^D=1", moved.getClassificationCode());
		assertEquals("C=2^F=1^D=1", moved.getMoveDetails().get(0).getClassificationCode());
		assertEquals("Reorganised", moved.getMoveDetails().get(0).getReason());
		archive.close();
	}

	/** Status and security class of a stored entity, with reports and change details. */
	@Test
	void setsStatusAndSecurityClass() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		archive.setEntityStatus(EntityIdKind.INTERNAL, document.getId(), "Closed");
		// Status and security class changes each have their own report type, and each report is
		// read after its change.
		assertTrue(read(archive.getReport(ReportType.ENTITY_STATUS)).contains("to 2"));
		archive.setEntitySecurityClass(EntityIdKind.INTERNAL, document.getId(), "Confidential");
		assertNotNull(archive.getReport(ReportType.ENTITY_SECURITY_CLASS));
		IEntity entity = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null);
		assertEquals("Closed", entity.getStatus());
		assertEquals("Confidential", entity.getSecurityClass());
		// The change details record the security class the entity was changed to.
		assertEquals("Confidential", entity.getSecurityClassChangeDetails().get(0).getSecurityClassTo());
		archive.close();
	}

	/** Root classes, sub-entities, parents and allowed sub-templates. */
	@Test
	void navigatesHierarchy() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		IEntityStub folder = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getParent();
		IEntityStub cls = folder.getParent();
		// A class created at the top has no parent.
		assertNull(cls.getParent());
		// The class holds one folder and no documents directly; with a null filter the folder
		// lists the invoice.
		assertEquals(1, cls.getSubEntities(EntityFilter.FOLDERS, null, null).size());
		assertEquals(0, cls.getSubEntities(EntityFilter.DOCUMENTS, null, null).size());
		assertEquals("Invoice 17", folder.getSubEntities(null, null, null).iterator().next().getTitle());
		assertTrue(archive.getRootClasses(null, null).size() >= 1);
		// getSubEntityTemplates lists the templates that may be created under the folder, and
		// sys:Document is one of them.
		assertTrue(new ReadOnlyArrayList<>(folder.getSubEntityTemplates()).stream().anyMatch(t -> "sys:Document".equals(t.getId())));
		archive.close();
	}

	/** E-mail and physical-record facets. */
	@Test
	void editsEmailAndPhysicalFacets() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		// The folder is reopened READ_WRITE from the parent id in the document's stub, so the mail
		// is created beside the invoice.
		IFolder folder = archive.openFolder(EntityIdKind.INTERNAL, archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getParent().getId(), AccessMode.READ_WRITE);
		IDocument mail = folder.createDocument("sys:EMail");
		mail.setTitle("Reminder");
		// A sys:EMail document carries an e-mail facet whose subject and list of two recipients
		// survive the save.
		mail.getEmailEntity().setSubject("Please pay");
		mail.getEmailEntity().setTo(List.of("a@example.org", "b@example.org"));
		mail.save();
		IEntity stored = archive.openEntity(EntityIdKind.INTERNAL, mail.getId(), null, AccessMode.READ_WRITE, null);
		assertEquals("Please pay", stored.getEmailEntity().getSubject());
		assertEquals(2, stored.getEmailEntity().getTo().size());
		IEntity paper = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE, null);
		// The physical facet is set on the ordinary invoice document, not on the mail.
		paper.getPhysicalEntity().setHomeLocation("Basement, shelf 4");
		paper.save();
		assertEquals("Basement, shelf 4", archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null).getPhysicalEntity().getHomeLocation());
		archive.close();
	}

	/** Save log, preservation flags, archival information package and evidence records. */
	@Test
	void readsProvenance() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = document(archive);
		IEntity entity = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ, null);
		// The first save is the only entry in the save log so far, and it names the user alice.
		assertEquals(1, entity.getSaveLog().size());
		assertTrue(entity.getSaveLog().get(0).contains("alice"));
		assertFalse(entity.isPermanent());
		// A saved entity already has an archival information package, unlike the unsaved document
		// at the end of this test.
		assertTrue(entity.hasAIP());
		assertNull(entity.getTransferDetails());
		IDocument changed = archive.openDocument(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE);
		changed.setTitle("Invoice 17b");
		var part = changed.createContentPart("text/plain");
		try (var out = part.openDataOutputStream(false)) { out.write("Total 42".getBytes()); }
		changed.getContent().setParts(List.of(part));
		changed.save();
		List<String> records = new ArrayList<>();
		// read closes each evidence record stream. After the second save there are two records,
		// one for each save.
		for (InputStream record : changed.getEvidenceRecords()) { records.add(read(record)); }
		assertEquals(2, records.size());
		assertTrue(records.get(1).contains("alice") && records.get(1).contains("SHA-256"));
		// The text from SHA-256 onward differs between the two records, because the title and
		// content changed between the saves.
		assertNotEquals(records.get(0).substring(records.get(0).indexOf("SHA-256")), records.get(1).substring(records.get(1).indexOf("SHA-256")));
		String aip = read(changed.getArchivalInformationalPackage());
		// The package lists the current title and each part's type and size: Total 42 is 8 bytes.
		// The aip text is the message if the check fails.
		assertTrue(aip.contains("sys:Title: Invoice 17b") && aip.contains("text/plain 8 bytes"), aip);
		IDocument unsaved = archive.openFolder(EntityIdKind.INTERNAL, archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getParent().getId(), AccessMode.READ_WRITE).createDocument("sys:Document");
		// A document that was never saved has no package, and asking for it gives null rather than
		// an exception.
		assertFalse(unsaved.hasAIP());
		assertNull(unsaved.getArchivalInformationalPackage());
		archive.close();
	}

	/** The report of a save. */
	@Test
	void reportsSave() throws Exception
	{
		IArchive archive = TestArchives.open();
		IClass cls = archive.createClass("sys:Class");
		cls.setTitle("Reports");
		cls.save();
		// The save report names the sys:Title property that was set before the save.
		assertTrue(read(cls.getReport(ReportType.ENTITY_SAVE)).contains("sys:Title"));
		archive.close();
	}
}
