package com.renlador.storageconnector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Options and archives for the tests; every call names a new host, so tests share no server state. */
public final class TestArchives
{
	private static final AtomicInteger HOSTS = new AtomicInteger();

	private TestArchives()
	{
	}

	/** A host name no other test uses. */
	public static String host()
	{
		return "test-host-" + HOSTS.incrementAndGet();
	}

	/** Options that log in with local credentials. */
	public static Map<String, Object> options(String user, String password)
	{
		Map<String, Object> result = new HashMap<>();
		result.put(StorageConnector.OPTION_USER_NAME, user);
		result.put(StorageConnector.OPTION_USER_PASSWORD, password);
		result.put(StorageConnector.OPTION_AUTH_TYPE, AuthType.LOCAL_CREDENTIALS);
		return result;
	}

	/** A new archive on a new host, as user alice. */
	public static IArchive open() throws StorageConnectorException
	{
		return StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, host(), options("alice", "alice-pw"));
	}
}
