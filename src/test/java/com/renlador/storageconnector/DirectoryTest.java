/*
 * Tests an archive's directory. It lists users and groups with their attributes, flags and icons,
 * group membership and name search. It also edits the logged-in user's own profile and changes the
 * password, which later sessions must then use.
 */
package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlador.storageconnector.services.DirectoryEntityType;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IUserProfile;
import com.renlador.util.IReadOnlyMap;
import org.junit.jupiter.api.Test;

/** The directory and one's own profile. */
class DirectoryTest
{
	@Test
	void browseMembersAndGroups() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDirectory directory = archive.getDirectory();
		IReadOnlyMap<String, IDirectoryEntity> members = directory.getMembers();
		// The count covers groups as well as users, including an account that is disabled and
		// deleted.
		assertEquals(6, members.size());
		IDirectoryEntity alice = members.get("alice");
		assertEquals(DirectoryEntityType.USER, alice.getType());
		assertEquals("Archer", alice.getLastName());
		assertEquals("alice@example.org", alice.getEmail());
		assertEquals("image/png", alice.getIcon().getContentType());
		assertNull(members.get("bob").getIcon());
		assertFalse(members.get("carol").isEnabled());
		assertTrue(members.get("carol").isDeleted());
		assertEquals(DirectoryEntityType.GROUP, members.get("staff").getType());
		assertEquals("Public", members.get("bob").getSecurityClass());
		assertEquals(java.util.Set.of("alice", "bob"), directory.getGroupMembers("staff").keySet());
		assertEquals(1, directory.search("Baker").size());
		// Each word of the search text matches on its own. The double space adds no empty term
		// that would match every member, so the result stays at two.
		assertEquals(2, directory.search("Baker  Archer").size());
		// An unknown group yields an empty map rather than an exception.
		assertTrue(directory.getGroupMembers("no-such-group").isEmpty());
		archive.close();
	}

	@Test
	void editProfileAndChangePassword() throws Exception
	{
		String host = TestArchives.host();
		IArchive archive = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, host, TestArchives.options("bob", "bob-pw"));
		IUserProfile profile = archive.getDirectory().getUserProfile();
		assertEquals("bob", profile.getSubject());
		assertTrue(profile.isLastNameEditable() && profile.isIconEditable());
		profile.setLastName("Brewer");
		profile.setIconData(new byte[] {1, 2, 3});
		profile.save();
		IUserProfile again = archive.getDirectory().getUserProfile();
		// A profile fetched again after save shows the new name and icon, so save stores them on
		// the server.
		assertEquals("Brewer", again.getLastName());
		assertArrayEquals(new byte[] {1, 2, 3}, again.getIcon().getData());
		again.setIconData(new byte[] {4, 5});
		// setIconData changes the icon read back at once, before any save.
		assertArrayEquals(new byte[] {4, 5}, again.getIcon().getData());

		// A wrong current password throws and leaves the password unchanged; the next call still
		// authenticates with the old one.
		assertThrows(SecurityException.class, () -> profile.changePassword("wrong", "new-pw"));
		profile.changePassword("bob-pw", "new-pw");
		archive.close();
		IArchive withOld = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, host, TestArchives.options("bob", "bob-pw"));
		// The change persists past the session that made it: a new session refuses the old
		// password and accepts the new one.
		assertThrows(StorageConnectorException.class, withOld::authenticate);
		withOld.close();
		IArchive withNew = StorageConnector.getInstance().openArchive(ArchiveType.IMIS_ARCHIVE, host, TestArchives.options("bob", "new-pw"));
		withNew.authenticate();
		assertEquals("bob", withNew.getUser());
		withNew.close();
	}
}
