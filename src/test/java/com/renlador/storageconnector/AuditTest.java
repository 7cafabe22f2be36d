/*
 * Tests the audit trail through both Storage and IArchive. The first test stages a message with
 * arguments that should attach only to the next operation. The others query by user, object id,
 * event id range, date and result filter, and run a recursive archive query. Query results arrive
 * as a stream of tab-separated lines. The helpers split each line into fields and pick one column:
 * 1 is the event id, 2 the event name, 3 the user, 6 the object id, and 7 and 8 the message and
 * its arguments.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IFolder;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Audit messages staged for the next operation, and the audit trail query. */
class AuditTest
{
	/** The records of the stream, each split into its tab-separated fields (time, event id, event, user, ...). */
	private static List<String[]> records(InputStream in) throws Exception
	{
		// The query's stream is closed here even if reading fails, so callers pass it straight in.
		try (in)
		{
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The limit of -1 keeps trailing empty fields. Without it, a record ending in an empty
			// message would be shorter, and index 7 below would be out of bounds.
			return text.lines().map(line -> line.split("\t", -1)).collect(Collectors.toList());
		}
	}

	private static List<String> column(List<String[]> records, int index)
	{
		// Throws ArrayIndexOutOfBoundsException if any record has fewer fields than index + 1.
		return records.stream().map(fields -> fields[index]).collect(Collectors.toList());
	}

	@Test
	void stagedMessageGoesWithTheNextOperationOnly() throws Exception
	{
		String host = TestArchives.host();
		Storage bob = StorageConnector.getInstance().openIMiSARCStorage(host, "p", TestArchives.options("bob", "bob-pw"));
		bob.getAuditLog().setMessage("Invoice {0}");
		bob.getAuditLog().setArguments(List.of("42"));
		Document document = bob.createObject("p", "text/plain");
		try (OutputStream out = document.getOutputDataStream())
		{
			out.write(1);
		}
		document.save();
		String id = document.getId();
		document.close();

		List<String[]> records = records(bob.auditLogQuery(new AuditQuery()));
		// The create record carries the staged message and argument with an empty object id. The
		// commit record has the id and an empty message, showing the staging was used once.
		assertEquals(List.of("Authenticate", "ObjectCreate", "ObjectCommit"), column(records, 2));
		assertEquals(Arrays.asList("", "Invoice {0}", "42"), Arrays.asList(records.get(1)[6], records.get(1)[7], records.get(1)[8]));
		assertEquals(Arrays.asList(id, ""), Arrays.asList(records.get(2)[6], records.get(2)[7]));
		assertEquals("bob", records.get(2)[3]);
		bob.close();
	}

	@Test
	void queryTheObjectStoreTrail() throws Exception
	{
		String host = TestArchives.host();
		Storage bob = StorageConnector.getInstance().openIMiSARCStorage(host, "p", TestArchives.options("bob", "bob-pw"));
		Storage alice = StorageConnector.getInstance().openIMiSARCStorage(host, "p", TestArchives.options("alice", "alice-pw"));
		String id = bob.storeObject(new ByteArrayInputStream(new byte[] {1}), "p", "text/plain");
		alice.storeObject(new ByteArrayInputStream(new byte[] {2}), "p", "text/plain");
		bob.deleteObject(id);

		AuditQuery byUser = new AuditQuery();
		// Scoping sessions by user name lets bob's session read records written by another user's
		// session.
		byUser.setSessionScope(AuditQuery.SessionParamsScope.USER_NAMES);
		byUser.getUserNames().add("alice");
		assertEquals(List.of("alice"), column(records(bob.auditLogQuery(byUser)), 3).stream().distinct().collect(Collectors.toList()));

		AuditQuery byObject = new AuditQuery();
		byObject.setObjectScope(AuditQuery.ObjectParamsScope.OBJECT_IDS);
		byObject.getObjectIds().add(id);
		byObject.setSortOrder(AuditQuery.ResultSortOrder.OBJECT_TIMESTAMP_SESSION);
		List<String[]> ofObject = records(bob.auditLogQuery(byObject));
		// Only bob's object is in scope, and OBJECT_TIMESTAMP_SESSION orders its records by time
		// within it: the commit and then the removal.
		assertEquals(List.of("ObjectCommit", "ObjectRemove"), column(ofObject, 2));

		AuditQuery byEvent = new AuditQuery();
		byEvent.setObjectScope(AuditQuery.ObjectParamsScope.EVENT_IDS);
		byEvent.setEventIdQueryType(AuditQuery.QueryParamsType.RANGE);
		// A range whose ends are both the removal's event id returns just that record, even when
		// asked from a different user's session.
		byEvent.setEventIdFrom(Integer.valueOf(ofObject.get(1)[1]));
		byEvent.setEventIdTo(Integer.valueOf(ofObject.get(1)[1]));
		assertEquals(List.of("ObjectRemove"), column(records(alice.auditLogQuery(byEvent)), 2));

		AuditQuery later = new AuditQuery();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		later.setDateFrom(tomorrow);
		assertTrue(records(bob.auditLogQuery(later)).isEmpty());
		later.setDateTo(Calendar.getInstance());
		// A from-date of tomorrow gives no records. Adding a to-date of now makes the range end
		// before it starts, which the query rejects.
		assertThrows(StorageConnectorException.class, () -> bob.auditLogQuery(later));

		AuditQuery classes = new AuditQuery();
		classes.setFilter(EnumSet.of(AuditQuery.ResultFilter.CLASSES));
		// The object store holds no classes, so the CLASSES filter leaves nothing.
		assertTrue(records(bob.auditLogQuery(classes)).isEmpty());
		bob.close();
		alice.close();
	}

	@Test
	void queryTheArchiveTrailRecursively() throws Exception
	{
		IArchive archive = TestArchives.open();
		IClass finance = archive.createClass("sys:Class");
		finance.save();
		IFolder folder = finance.createFolder("sys:Folder");
		folder.save();

		AuditQuery query = new AuditQuery();
		query.getObjectIds().add(finance.getId());
		// Without recursion, only records of the listed class come back, although the folder was
		// saved under it.
		assertEquals(List.of(finance.getId()), column(records(archive.auditLogQuery(query)), 6).stream().distinct().collect(Collectors.toList()));
		query.setRecursive(true);
		assertTrue(column(records(archive.auditLogQuery(query)), 6).contains(folder.getId()));
		query.setFilter(EnumSet.of(AuditQuery.ResultFilter.CLASSES));
		// The CLASSES filter drops the folder's records again even though recursion stays on.
		assertEquals(List.of(finance.getId()), column(records(archive.auditLogQuery(query)), 6).stream().distinct().collect(Collectors.toList()));
		archive.close();
	}
}
