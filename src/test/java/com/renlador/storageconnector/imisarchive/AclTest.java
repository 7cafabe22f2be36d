/*
 * Tests access control lists on classes: explicit allow and deny rights for directory subjects,
 * with propagation and validity dates, and entries per property. Entry maps are keyed by a pair of
 * subject type and name, which the key helper builds. One test saves entries, reopens the class to
 * read them back with an inherited entry, then deletes them. Another shows that a subject may hold
 * only one entry. A third checks the effective rights a folder gets from its class's propagated
 * and dated entries, both for another user and for the session user.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.ACLEntrySubjectType;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IEntityACLEntry;
import com.renlador.storageconnector.entitymodel.IEntityRights;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.IPropertyACLEntry;
import com.renlador.storageconnector.entitymodel.IReadOnlyEntityRights;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.Pair;
import org.junit.jupiter.api.Test;

import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.*;

/** Access control lists and effective rights. */
class AclTest
{
	/**
	 * Lookups in getEntries need this pair of subject type and name, not the bare subject name.
	 */
	private static Pair<ACLEntrySubjectType, String> key(String subject)
	{
		return new Pair<>(ACLEntrySubjectType.DIRECTORY_ENTITY, subject);
	}

	/** Entity and property entries are saved, read back with their dates, and deleted. */
	@Test
	void editsEntityAndPropertyEntries() throws Exception
	{
		IArchive archive = TestArchives.open();
		IClass cls = archive.createClass("sys:Class");
		cls.setTitle("Contracts");
		Calendar until = Calendar.getInstance();
		until.add(Calendar.YEAR, 1);
		// The rights are edited in place on the new entry; they are written by cls.save below.
		IEntityRights allow = cls.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "bob").getExplicitAllowRights();
		allow.setReadAccess(true);
		allow.setPropagated(true);
		allow.setValidTo(until);
		cls.getACL().addPropertyEntry("sys:Title", ACLEntrySubjectType.DIRECTORY_ENTITY, "bob").getExplicitDenyRights().setWriteAccess(true);
		cls.save();
		String id = cls.getId();
		cls.close();

		IClass read = archive.openClass(EntityIdKind.INTERNAL, id, AccessMode.READ_WRITE);
		IEntityACLEntry bob = read.getACL().getEntries().get(key("bob"));
		assertTrue(bob.getExplicitAllowRights().readAccess());
		assertFalse(bob.getExplicitAllowRights().writeAccess());
		assertTrue(bob.getExplicitAllowRights().isPropagated());
		// The valid-to date survives the save and the reopen to the millisecond.
		assertEquals(until.getTimeInMillis(), bob.getExplicitAllowRights().validTo().getTimeInMillis());
		// staff was never added in this test, yet it appears in the entries, with a write right
		// that is inherited rather than explicit.
		assertTrue(read.getACL().getEntries().get(key("staff")).getInheritedAllowRights().writeAccess());
		IPropertyACLEntry title = read.getACL().getPropertyEntries().get("sys:Title").get(key("bob"));
		assertTrue(title.getExplicitDenyRights().writeAccess());
		// Both deletions take effect through read.save, as the reopened class below shows.
		bob.delete();
		title.delete();
		read.save();
		read.close();

		IClass again = archive.openClass(EntityIdKind.INTERNAL, id, AccessMode.READ);
		assertNull(again.getACL().getEntries().get(key("bob")));
		// Once its only entry is removed, sys:Title is missing from the property map altogether
		// rather than mapping to an empty map.
		assertNull(again.getACL().getPropertyEntries().get("sys:Title"));
		again.close();
		archive.close();
	}

	/** Harmless mistake: a second entry for the same subject. */
	@Test
	void refusesSecondEntryForSubject() throws Exception
	{
		IArchive archive = TestArchives.open();
		IClass cls = archive.createClass("sys:Class");
		cls.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "bob");
		StorageConnectorException e = assertThrows(StorageConnectorException.class,
				() -> cls.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "bob"));
		// Comparing with a freshly built exception checks the message key and its argument without
		// repeating the bundle text.
		assertEquals(new StorageConnectorException("ERR_ACL_ACLENTRYEXISTS", "bob").getMessage(), e.getMessage());
		cls.close();
		archive.close();
	}

	/** Rights from the root and from propagated, dated entries of the parents, per user and group. */
	@Test
	void computesEffectiveRights() throws Exception
	{
		IArchive archive = TestArchives.open();
		// This archive property gives the root rights; for alice they include write and
		// change-rights.
		IReadOnlyEntityRights root = (IReadOnlyEntityRights) archive.getProperties().get(StorageConnector.PROPERTY_ROOT_EFFECTIVE_RIGHTS);
		assertTrue(root.writeAccess() && root.changeRights());
		IClass cls = archive.createClass("sys:Class");
		cls.setTitle("Personnel");
		IEntityRights deny = cls.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "bob").getExplicitDenyRights();
		deny.setWriteAccess(true);
		deny.setPropagated(true);
		Calendar tomorrow = Calendar.getInstance();
		// alice's read denial only starts tomorrow, so despite propagation it does not hold yet
		// when the folder is checked.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		IEntityRights notYet = cls.getACL().addEntry(ACLEntrySubjectType.DIRECTORY_ENTITY, "alice").getExplicitDenyRights();
		notYet.setReadAccess(true);
		notYet.setPropagated(true);
		notYet.setValidFrom(tomorrow);
		cls.save();
		IFolder folder = cls.createFolder("sys:Folder");
		folder.setTitle("2024");
		folder.save();

		IDirectoryEntity bob = archive.getDirectory().getMembers().get("bob");
		// bob's propagated write denial reaches the folder from its class, while read stays
		// allowed.
		IReadOnlyEntityRights bobs = archive.getEffectiveRights(EntityIdKind.INTERNAL, folder.getId(), bob);
		assertTrue(bobs.readAccess());
		assertFalse(bobs.writeAccess());
		// The stub gives the rights of the session user, alice, whose dated denial has not begun,
		// so she can both read and write.
		IReadOnlyEntityRights alices = archive.getEntityInfo(EntityIdKind.INTERNAL, folder.getId()).getEffectiveRights();
		assertTrue(alices.readAccess() && alices.writeAccess());
		folder.close();
		cls.close();
		archive.close();
	}
}
