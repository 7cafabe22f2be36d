// Stand-in for the remote archive server's client library (internal, not part of the client's
// surface): retention of the in-memory archive. Each stored entity keeps its explicit retention
// entries (EntityStore.Node.mRetention): policies with a scope (ALLOW/DENY) and a filter (the entity
// types they apply to) and disposition holds. Entries of the parents are inherited. A policy is
// effective on an entity when the nearest entry of that policy (the entity's own first, then the
// parents' upwards) whose filter names the entity's type has the scope ALLOW; holds always are.
package com.renlador.imisarc.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class RetentionRules {

	static final String POLICIES = "C=sys^C=Retention^C=Policies";
	static final String HOLDS = "C=sys^C=Retention^C=Holds";

	private RetentionRules() {
	}

	static void open(EntityStore.Node node, RetentionTransaction transaction, RetentionAccess mode) {
		synchronized (node.store()) {
			if (null == transaction.mMode) {
				transaction.mEntries.clear();
				for (RetentionEntry entry : node.mRetention) {
					transaction.mEntries.add(new RetentionEntry(entry.mId, entry.mType, entry.mScope, entry.mFilter, false, false, transaction));
				}
			}
			transaction.mMode = mode;
		}
	}

	static void close(EntityStore.Node node, RetentionTransaction transaction, RetentionOperation operation) throws IAClientException {
		synchronized (node.store()) {
			if (null == transaction.mMode) {
				throw new IAClientException("ERR_RETENTION_NOTOPEN");
			}
			if (RetentionOperation.COMMIT == operation && RetentionAccess.OPEN_READ_WRITE == transaction.mMode) {
				List<RetentionEntry> stored = new ArrayList<>();
				for (RetentionEntry entry : transaction.mEntries) {
					stored.add(new RetentionEntry(entry.mId, entry.mType, entry.mScope, entry.mFilter, false, false, null));
				}
				node.mRetention = stored;
			}
			transaction.mMode = null;
			transaction.mEntries.clear();
		}
	}

	static RetentionEntry add(EntityStore.Node node, RetentionTransaction transaction, String id, RetentionEntryType type, RetentionEntryScope scope,
			Set<RetentionEntryFilter> filter) throws IAClientException {
		synchronized (node.store()) {
			transaction.checkWritable(null);
			EntityStore.Node definition = node.store().mNodes.get(id);
			String container = RetentionEntryType.POLICY == type ? POLICIES : HOLDS;
			if (null == definition || null == definition.mParent || !container.equals(definition.mParent.code())) {
				throw new IAClientException("ERR_RETENTION_UNKNOWN", id);
			}
			for (RetentionEntry entry : transaction.mEntries) {
				if (entry.mId.equals(id)) {
					throw new IAClientException("ERR_RETENTION_ENTRYEXISTS", id);
				}
			}
			RetentionEntry result = new RetentionEntry(id, type, scope, filter, false, false, transaction);
			transaction.mEntries.add(result);
			return result;
		}
	}

	/** Inherited entries (of the parents) and explicit ones (the open working copies, else the stored ones) by policy or hold id. */
	static Map<String, List<RetentionEntry>> entries(EntityStore.Node node, RetentionTransaction transaction) {
		synchronized (node.store()) {
			Map<String, List<RetentionEntry>> result = new TreeMap<>();
			List<RetentionEntry> own = null == transaction.mMode ? node.mRetention : transaction.mEntries;
			for (RetentionEntry entry : own) {
				entry.mEffective = RetentionEntryType.HOLD == entry.mType || entry == decisive(node, own, entry.mId);
			}
			for (EntityStore.Node parent = node.mParent; null != parent; parent = parent.mParent) {
				for (RetentionEntry entry : parent.mRetention) {
					RetentionEntry copy = new RetentionEntry(entry.mId, entry.mType, entry.mScope, entry.mFilter, true, false, null);
					copy.mEffective = RetentionEntryType.HOLD == entry.mType || entry == decisive(node, own, entry.mId);
					result.computeIfAbsent(entry.mId, key -> new ArrayList<>()).add(copy);
				}
			}
			for (RetentionEntry entry : own) {
				result.computeIfAbsent(entry.mId, key -> new ArrayList<>()).add(entry);
			}
			return result;
		}
	}

	/** The entry of the policy that decides for the node (see the top), or null; the node's own entries are given. */
	private static RetentionEntry decisive(EntityStore.Node node, List<RetentionEntry> own, String policyId) {
		RetentionEntryFilter type = EntityType.CLASS == node.mType ? RetentionEntryFilter.CLASSES
				: EntityType.FOLDER == node.mType ? RetentionEntryFilter.FOLDERS : RetentionEntryFilter.DOCUMENTS;
		List<RetentionEntry> entries = own;
		for (EntityStore.Node level = node; null != level; level = level.mParent, entries = null == level ? null : level.mRetention) {
			for (RetentionEntry entry : entries) {
				if (RetentionEntryType.POLICY == entry.mType && entry.mId.equals(policyId) && entry.mFilter.contains(type)) {
					return RetentionEntryScope.ALLOW == entry.mScope ? entry : null;
				}
			}
		}
		return null;
	}

	/** true when the stored retention makes the policy effective on the node. */
	static boolean applies(EntityStore.Node node, String policyId) {
		return null != decisive(node, node.mRetention, policyId);
	}

	/** true when a disposition hold lies on the node, on a parent (holds are inherited) or on an entity under it. */
	static boolean held(EntityStore.Node node) {
		for (EntityStore.Node level = node.mParent; null != level; level = level.mParent) {
			if (level.mRetention.stream().anyMatch(entry -> RetentionEntryType.HOLD == entry.mType)) {
				return true;
			}
		}
		return heldBelow(node);
	}

	private static boolean heldBelow(EntityStore.Node node) {
		return node.mRetention.stream().anyMatch(entry -> RetentionEntryType.HOLD == entry.mType)
				|| node.mChildren.stream().anyMatch(RetentionRules::heldBelow);
	}
}
