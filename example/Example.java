/*
 * Runs two sessions against one host with the same login options. The first is a Storage session
 * that stores a short text object, reads it back and deletes it. The second is an IArchive session
 * that authenticates and prints the user, server properties and templates. It then builds a class,
 * folder and document chain with one text content part, searches for the document by title and
 * deletes it. Each session is closed in a finally block, so its connection is released even when a
 * step in between throws.
 */
import com.renlador.storageconnector.ArchiveType;
import com.renlador.storageconnector.AuthType;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.Storage;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.ISearchedEntityStub;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller of the library: stores, reads and deletes an object, then works with an archive.
 * Arguments: [host [user [password]]]; without them it uses a user of the stand-in server's data file.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		// Each positional argument is optional and falls back to its default on its own, so
		// passing only a host keeps the default user and password.
		String host = args.length > 0 ? args[0] : "example-host";
		String user = args.length > 1 ? args[1] : "alice";
		String password = args.length > 2 ? args[2] : "alice-pw";
		Map<String, Object> options = new HashMap<>();
		options.put(StorageConnector.OPTION_USER_NAME, user);
		options.put(StorageConnector.OPTION_USER_PASSWORD, password);
		// The auth type is the AuthType constant itself; ConnectorTest shows that passing its name
		// as a String makes authenticate throw IllegalArgumentException.
		options.put(StorageConnector.OPTION_AUTH_TYPE, AuthType.LOCAL_CREDENTIALS);
		StorageConnector connector = StorageConnector.getInstance();

		Storage storage = connector.openIMiSARCStorage(host, options);
		try {
			// The returned id is the only handle to the stored bytes; the retrieve and delete
			// calls below both use it.
			String id = storage.storeObject(new ByteArrayInputStream("Hello, archive".getBytes(StandardCharsets.UTF_8)), "default", "text/plain");
			System.out.println("Stored object: " + id);
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			// The content is written into the given stream rather than returned, so it is decoded
			// as UTF-8 afterwards.
			storage.retrieveObject(id, read);
			System.out.println("Retrieved: " + read.toString(StandardCharsets.UTF_8));
			storage.deleteObject(id, null);
			System.out.println("Deleted object: " + id);
		}
		finally {
			storage.close();
		}

		// The same options map opens a second, separate session, so the archive logs in again
		// rather than reusing the storage connection.
		IArchive archive = connector.openArchive(ArchiveType.IMIS_ARCHIVE, host, options);
		try {
			archive.authenticate();
			System.out.println("User: " + archive.getUser());
			for (Map.Entry<String, Object> property : archive.getProperties().entrySet()) {
				System.out.println("Server property " + property.getKey() + ": " + property.getValue());
			}
			System.out.println("Templates: " + archive.getTemplates().keySet());

			IClass root = archive.createClass("sys:Class");
			root.setTitle("Example class");
			root.save();
			// The class is saved before its id is used as the folder's parent, given as an
			// INTERNAL id; the document is placed under the saved folder the same way.
			IFolder folder = archive.createFolder("sys:Folder", EntityIdKind.INTERNAL, root.getId());
			folder.setTitle("Example folder");
			folder.save();
			IDocument document = archive.createDocument("sys:Document", EntityIdKind.INTERNAL, folder.getId());
			document.setTitle("Example report 2026");
			IContentPart part = document.createContentPart("text/plain");
			// Try-with-resources closes the part's stream before the part is attached and the
			// document saved.
			try (OutputStream out = part.openDataOutputStream(true)) {
				out.write("The report's text".getBytes(StandardCharsets.UTF_8));
			}
			// The content's part list is replaced by a one-element list holding the part just
			// written.
			document.getContent().setParts(Collections.singletonList(part));
			document.save();
			String documentId = document.getId();
			System.out.println("Created class " + root.getId() + ", folder " + folder.getId() + ", document " + documentId);

			// Only the RECURSIVE option and the search text are given; the document created above
			// has a title that begins with this text.
			for (ISearchedEntityStub found : archive.search(null, null, EnumSet.of(SearchOptions.RECURSIVE), "Example report", null, null)) {
				System.out.println("Found: " + found.getId() + " \"" + found.getTitle() + "\"");
			}
			// Only the document is deleted; the class and folder created above stay in the
			// archive.
			archive.deleteEntity(EntityIdKind.INTERNAL, documentId);
			System.out.println("Deleted document: " + documentId);
		}
		finally {
			archive.close();
		}
	}
}
