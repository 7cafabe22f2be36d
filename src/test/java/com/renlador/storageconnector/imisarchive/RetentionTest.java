/*
 * Checks the retention catalogue of a test archive and how retention entries set on a class reach
 * a folder beneath it. The policy and hold helpers look up catalogue entries by display name and
 * throw an AssertionError when none matches, so later steps never receive null. Retention is
 * edited through an IRetention opened read-write and saved, then re-read through a fresh read-only
 * IRetention from getEntityInfo to see what was stored.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IRetentionPolicyEntry;
import com.renlador.storageconnector.entitymodel.RetentionPolicyFilter;
import com.renlador.storageconnector.entitymodel.RetentionPolicyScope;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;

import static org.junit.jupiter.api.Assertions.*;

/** The retention catalogue and the retention of entities. */
class RetentionTest
{
	/**
	 * Linear scan over all policies; the first with an equal name wins, so with duplicate names
	 * the result depends on the iteration order of values().
	 */
	static IRetentionPolicy policy(IArchive archive, String name) throws Exception
	{
		for (IRetentionPolicy policy : archive.getRetentionPolicies().values()) { if (name.equals(policy.getName())) { return policy; } }
		throw new AssertionError("No policy " + name);
	}

	static IDispositionHold hold(IArchive archive, String name) throws Exception
	{
		for (IDispositionHold hold : archive.getDispositionHolds().values()) { if (name.equals(hold.getName())) { return hold; } }
		throw new AssertionError("No hold " + name);
	}

	@Test
	void readsPoliciesAndHolds() throws Exception
	{
		IArchive archive = TestArchives.open();
		// A policy created as a caller would takes the action its template marks as default.
		IDocument created = archive.createDocument("sys:ret:Policy", EntityIdKind.CLASSIFICATION_CODE, "C=sys^C=Retention^C=Policies");
		created.setTitle("Created policy");
		created.save();
		assertEquals(3, archive.getRetentionPolicies().size());
		assertEquals("Destroy", policy(archive, "Created policy").getAction());
		IRetentionPolicy invoices = policy(archive, "Invoices, 10 years");
		assertEquals("sys:Closed+P10Y", invoices.getTrigger());
		assertEquals("Destroy", invoices.getAction());
		assertEquals("Commercial code", invoices.getReason());
		assertTrue(invoices.getDetailedDescription().startsWith("Invoices are kept ten years"));
		assertEquals("Court order of 2024-03-01", hold(archive, "Litigation 2024").getReason());
		archive.close();
	}

	/** Entries set on a class are inherited by its folder, refined there, and deleted again. */
	@Test
	void editsRetentionOfEntities() throws Exception
	{
		IArchive archive = TestArchives.open();
		IRetentionPolicy invoices = policy(archive, "Invoices, 10 years");
		IDispositionHold litigation = hold(archive, "Litigation 2024");
		IClass cls = archive.createClass("sys:Class");
		cls.setTitle("Accounting");
		cls.save();
		IFolder folder = cls.createFolder("sys:Folder");
		folder.setTitle("2024");
		folder.save();
		String folderId = folder.getId();
		folder.close();

		IRetention retention = cls.getRetention(AccessMode.READ_WRITE);
		// The ALLOW entry is limited to folders by the FOLDERS filter; the hold is added in the
		// same edit, so one save writes both.
		retention.addPolicyEntry(invoices, RetentionPolicyScope.ALLOW, EnumSet.of(RetentionPolicyFilter.FOLDERS));
		retention.addDispositionHoldEntry(litigation);
		retention.save(true);

		// Read back from the folder, the policy entry has no explicit context there, only an
		// effective inherited context from the class.
		IRetention inherited = archive.getEntityInfo(EntityIdKind.INTERNAL, folderId).getRetention(AccessMode.READ);
		IRetentionPolicyEntry entry = inherited.getPolicyEntries().get(invoices.getId());
		assertNull(entry.getExplicitContext());
		assertTrue(entry.getInheritedContext().get(0).isEffective());
		assertTrue(inherited.getDispositionHoldEntries().get(litigation.getId()).isInherited());
		inherited.close();

		IRetention own = archive.getEntityInfo(EntityIdKind.INTERNAL, folderId).getRetention(AccessMode.READ_WRITE);
		// addPolicyEntry on the folder returns the entry, whose explicit context is set to DENY;
		// after saving, both the explicit and the inherited context report not effective, so the
		// folder's deny overrides the allow inherited from the class.
		own.addPolicyEntry(invoices).getExplicitContext().setScope(RetentionPolicyScope.DENY);
		own.save(true);
		IRetentionPolicyEntry denied = archive.getEntityInfo(EntityIdKind.INTERNAL, folderId).getRetention(AccessMode.READ)
			.getPolicyEntries().get(invoices.getId());
		assertEquals(RetentionPolicyScope.DENY, denied.getExplicitContext().getScope());
		assertFalse(denied.getExplicitContext().isEffective());
		assertFalse(denied.getInheritedContext().get(0).isEffective());

		// A fresh read-write IRetention of the class is used for the deletion; after saving, the
		// folder still lists the policy entry it was given explicitly, but with an empty inherited
		// context and no hold entries left.
		IRetention again = cls.getRetention(AccessMode.READ_WRITE);
		again.getPolicyEntries().get(invoices.getId()).delete();
		again.getDispositionHoldEntries().get(litigation.getId()).delete();
		again.save(true);
		IRetention left = archive.getEntityInfo(EntityIdKind.INTERNAL, folderId).getRetention(AccessMode.READ);
		assertTrue(left.getPolicyEntries().get(invoices.getId()).getInheritedContext().isEmpty());
		assertTrue(left.getDispositionHoldEntries().isEmpty());
		cls.close();
		archive.close();
	}
}
