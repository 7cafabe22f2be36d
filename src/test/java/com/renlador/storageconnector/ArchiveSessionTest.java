/*
 * Tests an archive session's life cycle against the TestArchives host. They cover open,
 * authenticate and close, and which credentials each AuthType accepts or refuses. They also check
 * that connecting and authenticating listeners run inside authenticate, where they can change the
 * password or cancel the login. Finally they read the server and session values from
 * getProperties. Each test opens its own archives and closes them before it ends.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlador.util.IReadOnlyMap;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Callbacks, authentication, who am I, archive properties. */
class ArchiveSessionTest
{
	/**
	 * Unlike TestArchives.open(), this takes the caller's options, so a test can vary user,
	 * password and auth type.
	 */
	private static IArchive open(Map<String, Object> options) throws Exception
	{
		return StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, TestArchives.host(), options);
	}

	@Test
	void openAuthenticateAndClose() throws Exception
	{
		IArchive archive = TestArchives.open();
		archive.authenticate();
		assertEquals("alice", archive.getUser());
		assertTrue(archive.getHost().startsWith("test-host-"));
		assertFalse(archive.isClosed());
		archive.close();
		assertTrue(archive.isClosed());
		// Once the archive is closed, getProperties throws instead of reconnecting.
		assertThrows(StorageConnectorException.class, archive::getProperties);
	}

	@Test
	void everyAuthenticationTypeChecksItsCredentials() throws Exception
	{
		Map<String, Object> psk = TestArchives.options("bob", null);
		// With the password removed, a successful login can only come from the pre-shared key; the
		// second call with another key must then fail.
		psk.remove(StorageConnector.OPTION_USER_PASSWORD);
		psk.put(StorageConnector.OPTION_AUTH_TYPE, AuthType.PRE_SHARED_KEY);
		psk.put(StorageConnector.OPTION_AUTH_KEY, "demo-psk");
		assertEquals("bob", authenticatedUser(psk));
		psk.put(StorageConnector.OPTION_AUTH_KEY, "other-psk");
		assertEquals(null, authenticatedUser(psk));

		Map<String, Object> ldap = TestArchives.options("admin", "admin-pw");
		ldap.put(StorageConnector.OPTION_AUTH_TYPE, AuthType.LDAP_CREDENTIALS);
		assertEquals("admin", authenticatedUser(ldap));
		// The first call pairs a user with another account's password; the second uses an account
		// that DirectoryTest shows as disabled and deleted.
		assertEquals(null, authenticatedUser(TestArchives.options("alice", "bob-pw")));
		assertEquals(null, authenticatedUser(TestArchives.options("carol", "carol-pw")));

		Map<String, Object> kerberos = TestArchives.options("alice", "alice-pw");
		kerberos.put(StorageConnector.OPTION_AUTH_TYPE, AuthType.KERBEROS5_SERVICE_TICKET);
		// The password is removed here too, so only the ticket bytes decide the outcome.
		kerberos.remove(StorageConnector.OPTION_USER_PASSWORD);
		kerberos.put(StorageConnector.OPTION_KERBEROS_TICKET, "alice-kerberos-ticket".getBytes(StandardCharsets.UTF_8));
		assertEquals("alice", authenticatedUser(kerberos));
		kerberos.put(StorageConnector.OPTION_KERBEROS_TICKET, "forged".getBytes(StandardCharsets.UTF_8));
		assertEquals(null, authenticatedUser(kerberos));

		Map<String, Object> none = TestArchives.options("alice", "alice-pw");
		// With no auth type in the options, authentication fails even with a correct user and
		// password.
		none.remove(StorageConnector.OPTION_AUTH_TYPE);
		assertEquals(null, authenticatedUser(none));
	}

	/** The user an archive with these options logs in as; null when authentication fails. */
	private static String authenticatedUser(Map<String, Object> options) throws Exception
	{
		IArchive archive = open(options);
		try
		{
			archive.authenticate();
			return archive.getUser();
		}
		catch (StorageConnectorException | javax.security.auth.login.LoginException e)
		{
			// Either failure type maps to null, so callers compare one value whatever the reason
			// the login was refused.
			return null;
		}
		finally
		{
			// The archive is closed on success and on failure alike, so no attempt leaves a
			// session open.
			archive.close();
		}
	}

	@Test
	void listenersSeeAndChangeTheConnection() throws Exception
	{
		// The password is wrong on purpose. The login succeeds only because the authenticating
		// listener writes the right one into the options before the credentials are checked.
		IArchive archive = open(TestArchives.options("alice", "typo"));
		List<ConnectingStage> stages = new ArrayList<>();
		archive.addConnectingListener(e -> {
			stages.add(e.getStage());
			e.getPasswordCallback().setPassword("key-pw".toCharArray());
		});
		archive.addAuthenticatingListener(e -> {
			assertEquals(AuthType.LOCAL_CREDENTIALS, e.getType());
			e.getOptions().put(StorageConnector.OPTION_USER_PASSWORD, "alice-pw");
		});
		archive.authenticate();
		// Only the session-initialization stage is reported; the certificate stages never fire for
		// this connection, so the password callback set there is not needed.
		assertEquals(List.of(ConnectingStage.SESSION_INITIALIZATION), stages);
		assertEquals("alice", archive.getUser());
		archive.close();

		IArchive refused = TestArchives.open();
		// Cancelling in the connecting listener makes authenticate throw; the next block shows the
		// same for the authenticating listener.
		refused.addConnectingListener(e -> e.setCancel(true));
		assertThrows(StorageConnectorException.class, refused::authenticate);
		refused.close();

		IArchive cancelled = TestArchives.open();
		cancelled.addAuthenticatingListener(e -> e.setCancel(true));
		assertThrows(StorageConnectorException.class, cancelled::authenticate);
		cancelled.close();
	}

	@Test
	void propertiesDescribeServerAndSession() throws Exception
	{
		IArchive archive = TestArchives.open();
		// No explicit authenticate comes first, yet the properties report the logged-in account.
		IReadOnlyMap<String, Object> properties = archive.getProperties();
		assertEquals(695L, properties.get("ServiceVersion"));
		assertEquals(EnumSet.allOf(ArchiveCapabilities.class), properties.get("Capabilities"));
		assertEquals("alice", properties.get("AuthenticatedUserAccount"));
		assertEquals(Boolean.FALSE, properties.get("TrafficEncrypted"));
		assertNotNull(properties.get("ServiceName"));
		assertNotNull(properties.get("RootEffectiveRights"));
		assertArrayEquals(new Object[] {".", "/", "-"}, new Object[] {properties.get("ClassHierarchyDelimiter"),
			properties.get("FolderHierarchyDelimiter"), properties.get("DocumentHierarchyDelimiter")});
		// Each segment contributes its value, and each later segment is preceded by the delimiter
		// of its own kind: a, then class b adds ".b", folder c adds "/c", document d adds "-d",
		// giving "a.b/c-d".
		assertEquals("a.b/c-d", archive.getPublicClassificationCode("C=a^C=b^F=c^D=d"));
		archive.close();
	}
}
