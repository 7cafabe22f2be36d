/*
 * Tests full-text search and the paged entity collections returned by search and getSubEntities.
 * The folder helper adds three receipts, created in the order C, A, B so that sorting shows, to
 * the folder that already holds the EntityModelTest document Invoice 17. Only Receipt B is
 * categorised paid and has a text content part. The titles helper walks any collection through its
 * iterator, so iteration crosses page boundaries when the page size is set low.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.ACLEntrySubjectType;
import com.renlador.storageconnector.entitymodel.ACLFilterItem;
import com.renlador.storageconnector.entitymodel.EntityFilter;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityRightsFilter;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.services.IDirectoryEntity;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Search and paged collections with categories. */
class SearchTest
{
	/** A folder with three documents titled A, B and C (B has a content part mentioning "total"). */
	private static IFolder folder(IArchive archive) throws Exception
	{
		IDocument first = EntityModelTest.document(archive);
		IFolder folder = archive.openFolder(EntityIdKind.INTERNAL, archive.getEntityInfo(EntityIdKind.INTERNAL, first.getId()).getParent().getId(), AccessMode.READ_WRITE);
		for (String title : List.of("Receipt C", "Receipt A", "Receipt B"))
		{
			IDocument document = folder.createDocument("sys:Document");
			document.setTitle(title);
			document.setCategories(List.of(title.endsWith("B") ? "paid" : "open"));
			if (title.endsWith("B"))
			{
				var part = document.createContentPart("text/plain");
				try (var out = part.openDataOutputStream(false)) { out.write("Total 42".getBytes()); }
				part.setDescription("Page 1");
				// The bytes are written, and the stream closed by try-with-resources, before the
				// part is attached to the content and the document saved.
				document.getContent().setParts(List.of(part));
			}
			document.save();
		}
		return folder;
	}

	private static List<String> titles(Iterable<? extends IEntityStub> collection) throws Exception
	{
		List<String> result = new ArrayList<>();
		for (IEntityStub stub : collection) { result.add(stub.getTitle()); }
		return result;
	}

	/** Archive-wide and under a parent, sorted, capped, with content descriptions. */
	@Test
	void searches() throws Exception
	{
		IArchive archive = TestArchives.open();
		IFolder folder = folder(archive);
		List<EntitySortKey> byTitle = List.of(new EntitySortKey("sys:Title", EntitySortKeyDirection.DESCENDING));
		// The lowercase query receipt matches titles written Receipt, and the descending sort key
		// on sys:Title gives C, B, A.
		IEntityCollection<ISearchedEntityStub> found = archive.search(EntityFilter.DOCUMENTS, byTitle, EnumSet.noneOf(SearchOptions.class), "receipt", null, null);
		assertEquals(List.of("Receipt C", "Receipt B", "Receipt A"), titles(found));
		// The last argument, 2, caps the result: two matches come back, and isTruncated reports
		// that more existed.
		IEntityCollection<ISearchedEntityStub> capped = archive.search(EntityFilter.ALL, null, EnumSet.noneOf(SearchOptions.class), "receipt", null, 2L);
		assertEquals(2, capped.size());
		assertTrue(capped.isTruncated());
		// The query TOTAL finds the text Total 42 in Receipt B's content part, and the hit carries
		// that part's description.
		IEntityCollection<ISearchedEntityStub> inContent = archive.search(EntityIdKind.INTERNAL, folder.getId(), null, null, EnumSet.of(SearchOptions.RECURSIVE), "TOTAL", null, null);
		assertEquals(List.of("Receipt B"), titles(inContent));
		assertEquals("Page 1", inContent.iterator().next().getContentDescriptions().get(0));
		// An empty query under the folder with the DOCUMENTS filter returns all four documents
		// there: Invoice 17 and the three receipts.
		assertEquals(4, archive.search(EntityIdKind.INTERNAL, folder.getId(), EntityFilter.DOCUMENTS, null, EnumSet.noneOf(SearchOptions.class), "", null, null).size());
		archive.close();
	}

	/** An ACL filter item keeps the entities on which its subject has the rights asked for; the accessible count. */
	@Test
	void filtersByRights() throws Exception
	{
		IArchive archive = TestArchives.open();
		IFolder folder = folder(archive);
		IDocument hidden = folder.createDocument("sys:Document");
		hidden.setTitle("Receipt D");
		// Receipt D explicitly denies one directory member read access, so that member finds three
		// receipts and the other finds four.
		hidden.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "alice").getExplicitDenyRights().setReadAccess(true);
		hidden.save();
		List<EntitySortKey> byTitle = List.of(new EntitySortKey("sys:Title", EntitySortKeyDirection.ASCENDING));
		for (String subject : List.of("alice", "bob"))
		{
			IDirectoryEntity member = archive.getDirectory().getMembers().get(subject);
			EntityFilter readable = new EntityFilter(EnumSet.of(EntityTypeFilter.DOCUMENTS), new ACLFilterItem(member, EnumSet.of(EntityRightsFilter.READ_ACCESS)));
			assertEquals("alice".equals(subject) ? 3 : 4, titles(archive.search(readable, byTitle, EnumSet.noneOf(SearchOptions.class), "receipt", null, null)).size());
		}
		// size counts all five children, while getAccessibleCount reports four, one fewer.
		IEntityCollection<IEntityStub> children = archive.getSubEntities(EntityIdKind.INTERNAL, folder.getId(), null, null, null);
		assertEquals(5, children.size());
		assertEquals(4, children.getAccessibleCount());
		archive.close();
	}

	/** Harmless mistake: a parent that does not exist. */
	@Test
	void refusesSearchUnderUnknownParent() throws Exception
	{
		IArchive archive = TestArchives.open();
		assertThrows(StorageConnectorException.class, () -> archive.search(EntityIdKind.CLASSIFICATION_CODE, "C=none", null, null, EnumSet.noneOf(SearchOptions.class), "x", null, null));
		archive.close();
	}

	/** Paging, categories, templates and positions of a collection. */
	@Test
	void pagesCollections() throws Exception
	{
		IArchive archive = TestArchives.open();
		// With a page size of two, the four children fill two pages, so iteration, get(3) and the
		// sublists below reach past the first page.
		archive.setEntityCollectionPageSize(2);
		IFolder folder = folder(archive);
		IEntityCollection<IEntityStub> children = archive.getSubEntities(EntityIdKind.INTERNAL, folder.getId(), null,
			List.of(new EntitySortKey("sys:Title", EntitySortKeyDirection.ASCENDING)), List.of("sys:Category"));
		assertEquals(List.of("Invoice 17", "Receipt A", "Receipt B", "Receipt C"), titles(children));
		assertEquals(Long.valueOf(2), children.getCategories().get("open"));
		assertEquals(List.of("sys:Document"), new ArrayList<>(new com.renlador.util.ReadOnlyArrayList<>(children.getTemplates())));
		assertEquals(4, children.getAccessibleCount());
		assertEquals("Receipt C", children.get(3).getTitle());
		assertEquals(2, children.indexOf(children.get(2)));
		// subList(1, 3) takes positions 1 and 2, end excluded; its own indexOf counts from the
		// sublist's start, so its second element is at 1, and the parent's element at 0 lies
		// outside it.
		com.renlador.util.ILargeReadOnlyList<IEntityStub> sub = children.subList(1, 3);
		assertEquals(List.of("Receipt A", "Receipt B"), titles(sub));
		assertFalse(sub.isEmpty());
		assertEquals(1, sub.indexOf(sub.get(1)));
		assertFalse(sub.contains(children.get(0)));
		assertEquals(List.of("Receipt B"), titles(sub.subList(1, 2)));
		// Selecting the paid category narrows the same collection, which now yields only Receipt
		// B.
		children.setCategory("paid");
		assertEquals(List.of("Receipt B"), titles(children));
		archive.close();
	}
}
