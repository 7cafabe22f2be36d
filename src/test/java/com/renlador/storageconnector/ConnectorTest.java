/*
 * Tests the StorageConnector singleton. optionsToString must leave out secret values. A malformed
 * auth type must pass open but fail at authenticate. Session log records must reach a handler
 * added through the connector only while it is registered.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

/** The connector, its options and its logging. */
class ConnectorTest
{
	@Test
	void connectorIsOneInstance()
	{
		assertSame(StorageConnector.getInstance(), StorageConnector.getInstance());
	}

	@Test
	void optionsAreLoggedWithoutSecretsAndCheckedOnFirstUse() throws Exception
	{
		Map<String, Object> options = TestArchives.options("alice", "alice-pw");
		options.put(StorageConnector.OPTION_AUTH_KEY, "secret-key");
		options.put(StorageConnector.OPTION_LOCAL_CERTIFICATE_KEY, "private-key");
		String text = StorageConnector.optionsToString(options);
		assertTrue(text.contains("UserName=alice"));
		// The password, auth key and certificate key values are all hidden, while the user name is
		// still shown.
		assertFalse(text.contains("alice-pw") || text.contains("secret-key") || text.contains("private-key"));
		options.remove(StorageConnector.OPTION_LOCAL_CERTIFICATE_KEY);

		options.put(StorageConnector.OPTION_AUTH_TYPE, "LOCAL_CREDENTIALS");
		IArchive archive = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, TestArchives.host(), options);
		// Opening accepts the String auth type; the options are only checked when authenticate
		// uses them.
		assertThrows(IllegalArgumentException.class, archive::authenticate);
		archive.close();
	}

	@Test
	void sessionsLogToTheConnectorsHandlers() throws Exception
	{
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				records.add(record);
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		StorageConnector connector = StorageConnector.getInstance();
		// The connector is one shared instance, so its level is saved here and restored in
		// finally; otherwise other tests would keep logging at ALL into this handler.
		Level level = connector.logGetLevel();
		connector.logAddHandler(handler);
		connector.logSetLevel(Level.ALL);
		try
		{
			IArchive archive = TestArchives.open();
			archive.authenticate();
			archive.close();
		}
		finally
		{
			connector.logRemoveHandler(handler);
			connector.logSetLevel(level);
		}
		// getMessage returns the pattern with its {0} placeholder, not the formatted text.
		assertTrue(records.stream().anyMatch(r -> r.getMessage().startsWith("Session {0} authenticated")));
		int seen = records.size();
		IArchive unlogged = TestArchives.open();
		unlogged.authenticate();
		unlogged.close();
		// After the handler is removed, a full open, authenticate and close adds no records to the
		// list.
		assertEquals(seen, records.size());
	}
}
