// Stand-in for the remote archive server's client library (internal, not part of the client's
// surface): access control lists of the in-memory archive. Each stored entity keeps its explicit
// entries (EntityStore.Node.mAcl); propagated entries of its parents, and the archive root's entries
// of the data file (acl.root.* lines), are inherited. Effective rights of a subject (a user with its
// groups) are ((inherited allow & ~inherited deny) | explicit allow) & ~explicit deny, counting
// only the entries valid now; property entries refine the rights of their entity the same way.
package com.renlador.imisarc.client;

import com.renlador.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class AccessRights {

	/** Read access: the first bit of the rights (the bit layout of the client). */
	static final long READ = 1L;

	private AccessRights() {
	}

	/** The root entries of the data file: acl.root.N=subject|EXPLICIT_ALLOW or EXPLICIT_DENY|rights. */
	static List<ReadOnlyACLEntry> rootEntries(ServerArchive archive) {
		List<ReadOnlyACLEntry> result = new ArrayList<>();
		for (String key : new TreeSet<>(archive.data().stringPropertyNames())) {
			if (key.startsWith("acl.root.")) {
				String[] f = archive.data().getProperty(key).split("\\|");
				ReadOnlyACLEntry entry = new ReadOnlyACLEntry(null, ACLEntrySubjectType.DIRECTORY_ENTITY, f[0].trim(),
						ACLEntryScope.valueOf(f[1].trim()), Long.parseLong(f[2].trim()));
				entry.mPropagated = true;
				result.add(entry);
			}
		}
		return result;
	}

	/** Entries a node inherits: the propagated explicit entries of its parents and the root's, as INHERITED_*. */
	static List<ReadOnlyACLEntry> inherited(EntityStore.Node node) {
		List<ReadOnlyACLEntry> result = new ArrayList<>();
		for (EntityStore.Node parent = node.mParent; null != parent; parent = parent.mParent) {
			for (ReadOnlyACLEntry entry : parent.mAcl) {
				if (entry.mPropagated) {
					result.add(new ReadOnlyACLEntry(entry, inheritedScope(entry.mScope)));
				}
			}
		}
		for (ReadOnlyACLEntry entry : rootEntries(node.store().mArchive)) {
			result.add(new ReadOnlyACLEntry(entry, inheritedScope(entry.mScope)));
		}
		return result;
	}

	private static ACLEntryScope inheritedScope(ACLEntryScope scope) {
		return ACLEntryScope.EXPLICIT_DENY == scope ? ACLEntryScope.INHERITED_DENY : ACLEntryScope.INHERITED_ALLOW;
	}

	/** The working copies of a node's explicit entries for an open entity. */
	static List<ACLEntry> open(EntityStore.Node node, boolean writable) {
		List<ACLEntry> result = new ArrayList<>();
		for (ReadOnlyACLEntry entry : node.mAcl) {
			result.add(new ACLEntry(entry, entry.mScope, writable ? result : null));
		}
		return result;
	}

	/** What Entity.getACLEntries answers: inherited entries (read-only) and the explicit working copies, by subject. */
	static Map<Pair<ACLEntrySubjectType, String>, List<ACLEntry>> entries(EntityStore.Node node, List<ACLEntry> explicit) {
		Map<Pair<ACLEntrySubjectType, String>, List<ACLEntry>> result = new TreeMap<>();
		List<ACLEntry> all = new ArrayList<>();
		for (ReadOnlyACLEntry entry : inherited(node)) {
			all.add(new ACLEntry(entry, entry.mScope, null));
		}
		all.addAll(explicit);
		for (ACLEntry entry : all) {
			result.computeIfAbsent(new Pair<>(entry.mSubjectType, entry.mSubject), key -> new ArrayList<>()).add(entry);
		}
		return result;
	}

	/** Adds an explicit entry to the working copies; one per subject, scope and property. */
	static ACLEntry add(List<ACLEntry> explicit, String propertyName, ACLEntrySubjectType subjectType, String subject, ACLEntryScope scope, long rights)
			throws IAClientException {
		if (ACLEntryScope.EXPLICIT_ALLOW != scope && ACLEntryScope.EXPLICIT_DENY != scope) {
			throw new IAClientException("ERR_ACL_SCOPE", scope);
		}
		for (ACLEntry entry : explicit) {
			if (entry.mSubjectType == subjectType && entry.mSubject.equals(subject) && entry.mScope == scope
					&& (null == propertyName ? null == entry.mPropertyName : propertyName.equals(entry.mPropertyName))) {
				throw new IAClientException("ERR_ACL_ENTRYEXISTS", subject, scope);
			}
		}
		ACLEntry result = new ACLEntry(propertyName, subjectType, subject, scope, rights, explicit);
		explicit.add(result);
		return result;
	}

	/** Stores the working copies as the node's explicit entries. */
	static void store(EntityStore.Node node, List<ACLEntry> explicit) {
		List<ReadOnlyACLEntry> stored = new ArrayList<>();
		for (ACLEntry entry : explicit) {
			stored.add(new ReadOnlyACLEntry(entry, entry.mScope));
		}
		node.mAcl = stored;
	}

	/** Effective rights of a subject (user or group; null: nobody) on a node (null: the root), entity-level or of one property. */
	static ReadOnlyACLEntry effective(ServerArchive archive, EntityStore.Node node, String subject, String propertyName) {
		Set<String> subjects = new TreeSet<>();
		if (null != subject) {
			subjects.add(subject);
			subjects.addAll(archive.groupsOf(subject));
		}
		List<ReadOnlyACLEntry> entries = new ArrayList<>();
		if (null == node) {
			entries.addAll(rootEntries(archive));
		}
		else {
			entries.addAll(inherited(node));
			entries.addAll(node.mAcl);
		}
		long rights = combine(entries, subjects, null, 0L);
		if (null != propertyName) {
			rights = combine(entries, subjects, propertyName, rights);
		}
		return new ReadOnlyACLEntry(propertyName, subject, rights);
	}

	/** true when the subject has every one of the rights on the node. */
	static boolean has(EntityStore.Node node, String subject, long rights) {
		return (effective(node.store().mArchive, node, subject, null).mRights & rights) == rights;
	}

	private static long combine(List<ReadOnlyACLEntry> entries, Set<String> subjects, String propertyName, long base) {
		long[] masks = new long[ACLEntryScope.values().length];
		for (ReadOnlyACLEntry entry : entries) {
			if (ACLEntrySubjectType.DIRECTORY_ENTITY == entry.mSubjectType && subjects.contains(entry.mSubject) && entry.isValid()
					&& (null == propertyName ? null == entry.mPropertyName : propertyName.equals(entry.mPropertyName))) {
				masks[entry.mScope.ordinal()] |= entry.mRights;
			}
		}
		long inherited = (base | masks[ACLEntryScope.INHERITED_ALLOW.ordinal()]) & ~masks[ACLEntryScope.INHERITED_DENY.ordinal()];
		return (inherited | masks[ACLEntryScope.EXPLICIT_ALLOW.ordinal()]) & ~masks[ACLEntryScope.EXPLICIT_DENY.ordinal()];
	}

	/** Sets the effective rights of the subject on each of the properties of a node. */
	static void properties(ServerArchive archive, EntityStore.Node node, String subject, Iterable<? extends ReadOnlyProperty> properties) {
		if (null == subject) {
			return;
		}
		Set<String> subjects = new TreeSet<>(archive.groupsOf(subject));
		subjects.add(subject);
		List<ReadOnlyACLEntry> entries = inherited(node);
		entries.addAll(node.mAcl);
		long rights = combine(entries, subjects, null, 0L);
		for (ReadOnlyProperty property : properties) {
			property.mEffectiveRights = new ReadOnlyACLEntry(property.getName(), subject, combine(entries, subjects, property.getName(), rights));
		}
	}
}
