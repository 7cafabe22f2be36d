/*
 * Exercises the object store through Storage and Document, with a new host per test so no test
 * sees another's objects. Before each test a Storage is opened as bob, and after it the Storage is
 * closed. The create helper writes DATA through a new Document's output stream, saves, and returns
 * the id that tests use to reopen the object. The tests cover reading back size, type and bytes,
 * storing from a file or a stream, autosave on close, move and delete, external id aliases,
 * argument checks, a refused password, and the source of connect and authenticate events.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The object store through Storage and Document. */
class StorageTest
{
	private static final byte[] DATA = "hello object store".getBytes(StandardCharsets.UTF_8);
	private Storage mStorage;

	@BeforeEach
	void open() throws Exception
	{
		mStorage = StorageConnector.getInstance().openIMiSARCStorage(TestArchives.host(), "profile-a",
			TestArchives.options("bob", "bob-pw"));
	}

	@AfterEach
	void close() throws Exception
	{
		mStorage.close();
	}

	/**
	 * The output stream is closed before save, and the id is read after save, so the returned id
	 * names a stored object.
	 */
	private String create() throws Exception
	{
		Document document = mStorage.createObject("profile-a", "text/plain");
		try (OutputStream out = document.getOutputDataStream())
		{
			out.write(DATA);
		}
		document.save();
		String id = document.getId();
		document.close();
		return id;
	}

	@Test
	void openAndCloseStorage() throws Exception
	{
		assertEquals(StorageType.IMIS_ARC, mStorage.getStoreType());
		assertFalse(mStorage.isClosed());
		mStorage.close();
		assertTrue(mStorage.isClosed());
	}

	@Test
	void createWriteAndReadBack() throws Exception
	{
		String id = create();
		Document document = mStorage.openObject(id, DocumentAccess.READ);
		assertEquals(DATA.length, document.getSize());
		assertEquals("text/plain", document.getDefaultMime());
		try (InputStream in = document.getInputDataStream())
		{
			assertArrayEquals(DATA, in.readAllBytes());
		}
		document.close();
		// An unknown id fails with StorageConnectorException rather than giving a null document.
		assertThrows(StorageConnectorException.class, () -> mStorage.openObject("no-such-object", DocumentAccess.READ));
	}

	@Test
	void storeAndRetrieveInOneCall(@TempDir Path dir) throws Exception
	{
		Path source = Files.write(dir.resolve("note.txt"), DATA);
		// With a null MIME type the store accepts note.txt, while harmlessMistakes shows that it
		// refuses a file whose extension is unknown.
		String id = mStorage.storeObject(source.toString(), "profile-a", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mStorage.retrieveObject(id, out);
		assertArrayEquals(DATA, out.toByteArray());
		// retrieveObject with only an id writes the object to a new file and returns its path. The
		// name is isc, then digits, then the .txt extension that matches text/plain. The test
		// deletes the file itself.
		Path copy = Path.of(mStorage.retrieveObject(mStorage.storeObject(new ByteArrayInputStream(DATA), "profile-a", "text/plain")));
		assertArrayEquals(DATA, Files.readAllBytes(copy));
		assertTrue(copy.getFileName().toString().matches("isc\\d+\\.txt"));
		Files.delete(copy);
	}

	@Test
	void autosaveCommitsWritesToAnOpenedObject() throws Exception
	{
		String id = create();
		// With autosave on, closing the document saves it without an explicit save. The single
		// byte written replaces the 18 bytes of DATA rather than appending to them, so a later
		// read sees size 1.
		Document document = mStorage.openObject(id, DocumentAccess.READ_WRITE);
		document.setAutoSave(true);
		try (OutputStream out = document.getOutputDataStream())
		{
			out.write(1);
		}
		assertTrue(document.isModified());
		document.close();
		assertEquals(1, mStorage.openObject(id, DocumentAccess.READ).getSize());
	}

	@Test
	void moveAndDelete() throws Exception
	{
		String id = create();
		// After the move to profile-b the same id is still valid for the delete that follows.
		mStorage.moveObject(id, "profile-b");
		mStorage.deleteObject(id);
		assertThrows(StorageConnectorException.class, () -> mStorage.openObject(id, DocumentAccess.READ));
		// A second delete of the same id fails rather than passing quietly.
		assertThrows(StorageConnectorException.class, () -> mStorage.deleteObject(id));
	}

	@Test
	void externalIds() throws Exception
	{
		String id = create();
		mStorage.setExternalObjectId(id, "invoice-42");
		assertEquals(id, mStorage.resolveExternalObjectId("invoice-42"));
		assertThrows(StorageConnectorException.class, () -> mStorage.resolveExternalObjectId("unknown"));
	}

	@Test
	void harmlessMistakes(@TempDir Path dir) throws Exception
	{
		StorageConnector connector = StorageConnector.getInstance();
		assertThrows(NullPointerException.class, () -> connector.openIMiSARCStorage(null));
		// Port 70000 is above the largest TCP port, 65535, so it is refused as an illegal
		// argument.
		assertThrows(IllegalArgumentException.class, () -> connector.openIMiSARCStorage("host", 70000));
		Path source = Files.write(dir.resolve("data.unknownext"), DATA);
		assertThrows(StorageConnectorException.class, () -> mStorage.storeObject(source.toString(), "profile-a", null));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception
	{
		// A wrong password does not fail when the storage is opened; the refusal comes with the
		// first operation that needs a login.
		Storage storage = StorageConnector.getInstance().openIMiSARCStorage(TestArchives.host(), "profile-a",
			TestArchives.options("bob", "wrong"));
		assertThrows(StorageConnectorException.class, () -> storage.createObject("profile-a", "text/plain"));
		storage.close();
	}

	@Test
	void listenersSeeTheStorageAsSource() throws Exception
	{
		Storage storage = StorageConnector.getInstance().openIMiSARCStorage(TestArchives.host(), "profile-a",
			TestArchives.options("bob", "bob-pw"));
		List<Object> sources = new ArrayList<>();
		// Both listeners fire during createObject, and both events name the Storage itself as
		// source, which makes the list hold it twice.
		storage.addConnectingListener(e -> sources.add(e.getSource()));
		storage.addAuthenticatingListener(e -> sources.add(e.getSource()));
		storage.createObject("profile-a", "text/plain").close();
		assertEquals(List.of(storage, storage), sources);
		storage.close();
	}
}
