/*
 * Checks that discovery, given a host as hint, lists that host's archives by name with their ids
 * and host, and that a descriptor opens a session that logs in. The second test shows that the
 * archive id option sends a Storage to one archive. An object stored through archive 2 cannot be
 * opened through the default storage, and an id with no archive fails at the first operation.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renlador.storageconnector.services.Discovery;
import com.renlador.storageconnector.services.IArchiveDescriptor;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Discover the archives of a host and open one; the archive id selects the archive. */
class DiscoveryTest
{
	@Test
	void discoverAndOpenAnArchive() throws Exception
	{
		String host = TestArchives.host();
		// List.copyOf gives indexed access to the result; entry 1 is Records, whose id is 2.
		List<IArchiveDescriptor> found = List.copyOf(Discovery.findArchives(Map.of(StorageConnector.OPTION_DISCOVERY_HINT, host)));
		assertEquals(List.of("Main", "Records"), found.stream().map(IArchiveDescriptor::getName).collect(Collectors.toList()));
		assertEquals("2", found.get(1).getId());
		assertEquals(host, found.get(1).getHost());
		IArchive archive = found.get(1).open(TestArchives.options("alice", "alice-pw"));
		archive.authenticate();
		assertEquals("alice", archive.getUser());
		archive.close();
	}

	@Test
	void archiveIdSelectsTheArchive() throws Exception
	{
		String host = TestArchives.host();
		Map<String, Object> records = TestArchives.options("alice", "alice-pw");
		records.put(StorageConnector.OPTION_ARCHIVE_ID, 2);
		Storage second = StorageConnector.getInstance().openIMiSARCStorage(host, "p", records);
		Storage first = StorageConnector.getInstance().openIMiSARCStorage(host, "p", TestArchives.options("alice", "alice-pw"));
		String id = second.storeObject(new ByteArrayInputStream(new byte[] {7}), "p", "text/plain");
		assertEquals(1, second.openObject(id, DocumentAccess.READ).getSize());
		// The id from archive 2 is unknown to the storage opened without an archive id, so each
		// archive keeps its own objects.
		assertThrows(StorageConnectorException.class, () -> first.openObject(id, DocumentAccess.READ));
		records.put(StorageConnector.OPTION_ARCHIVE_ID, 9);
		// Opening with an archive id that has no archive does not fail; the error comes with the
		// first operation below.
		Storage missing = StorageConnector.getInstance().openIMiSARCStorage(host, "p", records);
		assertThrows(StorageConnectorException.class, () -> missing.createObject("p", "text/plain"));
		first.close();
		second.close();
		missing.close();
	}
}
