// Stand-in for the remote archive server's client library (internal, not part of the client's
// surface): disposition reviews of the in-memory archive. A review is a sys:ret:Review folder under
// C=sys^C=Retention^C=Reviews; each time it is saved the server selects the entities under its
// scope (sys:ret:rev:Scope, a classification code; none: the whole archive outside C=sys) that one
// of its policies (sys:ret:rev:Schedules) is effective on, or that match its query
// (sys:ret:rev:Query, the text search of EntityStore), and writes them as scheduled items
// (sys:ret:rev:Lists) and as reviewed items with the review's decision (sys:Content), one
// tab-separated line per entity; it sets the state and message, and on the first save copies each
// policy into a sys:ret:ReadOnlyPolicy document under the review. When a review whose action is
// Destroy is closed (sys:Status set to 2 = Closed), the server disposes of its scheduled items: each is
// removed as entityRemove does, but its deletion stub goes under C=sys^C=Trash^C=Disposed; an item that
// a disposition hold lies on (on it, on a parent or under it) is kept.
package com.renlador.imisarc.client;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reviews {

	static final String TEMPLATE = "sys:ret:Review";
	/** The sys:Status value that means Closed. */
	static final int CLOSED = 2;

	private Reviews() {
	}

	/** Selects the review's items and stores them with state and message; returns the summary for the commit report. */
	static String evaluate(IASession session, EntityStore store, EntityStore.Node review, boolean created) throws IAClientException {
		Object scopeCode = review.first("sys:ret:rev:Scope");
		Object query = review.first("sys:ret:rev:Query");
		List<Object> policies = review.own("sys:ret:rev:Schedules");
		EntityStore.Node scope = null == scopeCode ? null : store.find(EntityIdKind.CLASSIFICATION_CODE, scopeCode.toString(), null);
		Map<EntityStore.Node, String> items = new LinkedHashMap<>();
		if (!policies.isEmpty()) {
			List<EntityStore.Node> candidates = new ArrayList<>();
			for (EntityStore.Node root : null == scope ? store.mRoots : List.of(scope)) {
				if (null != scope || !"sys".equals(root.mCode)) {
					candidates.add(root);
					descendants(root, candidates);
				}
			}
			for (EntityStore.Node node : candidates) {
				List<String> reasons = new ArrayList<>();
				for (Object policy : policies) {
					if (RetentionRules.applies(node, policy.toString())) {
						reasons.add(policy.toString());
					}
				}
				if (!reasons.isEmpty()) {
					items.put(node, String.join(",", reasons));
				}
			}
		}
		else if (null != query) {
			EntityCollection found = store.search(session, EntityIdKind.INTERNAL, null == scope ? null : scope.mId, null, null, null,
					EnumSet.of(EntityCollection.Options.RECURSIVE), query.toString(), null, null);
			for (EntityStub stub : found.mItems) {
				items.put(stub.mNode, "query");
			}
		}
		Object action = review.first("sys:ret:rev:Action");
		StringBuilder scheduled = new StringBuilder();
		StringBuilder reviewed = new StringBuilder();
		for (Map.Entry<EntityStore.Node, String> item : items.entrySet()) {
			EntityStore.Node node = item.getKey();
			String line = node.mId + "\t" + node.code() + "\t" + (null == node.first("sys:Title") ? "" : node.first("sys:Title"));
			scheduled.append(line).append('\t').append(item.getValue()).append('\n');
			reviewed.append(line).append('\t').append(null == action ? "" : action).append('\n');
		}
		String state = items.isEmpty() ? "Empty" : null == action ? "Scheduled" : "Decided";
		String message = items.size() + " item(s) scheduled for review";
		review.mValues.put("sys:ret:rev:State", new ArrayList<>(List.of(state)));
		review.mValues.put("sys:ret:rev:Message", new ArrayList<>(List.of(message)));
		review.mValues.put("sys:ret:rev:Lists", new ArrayList<>(List.of(part("Scheduled items", scheduled))));
		review.mValues.put("sys:Content", new ArrayList<>(List.of(part("Reviewed items", reviewed))));
		if (created) {
			for (Object policy : policies) {
				snapshot(session, store, review, policy.toString());
			}
		}
		return "review " + state + ": " + message;
	}

	/** Disposes of the scheduled items of a just closed review whose action is Destroy; returns the summary for the status report. */
	static String dispose(IASession session, EntityStore store, EntityStore.Node review) {
		Object lists = review.first("sys:ret:rev:Lists");
		if (!"Destroy".equals(review.first("sys:ret:rev:Action")) || !(lists instanceof Property.FileValue)) {
			return "nothing disposed";
		}
		Object title = review.first("sys:Title");
		String reason = "Destroyed by disposition review " + review.mId + (null == title ? "" : " (" + title + ")");
		String[] lines = new String(((Property.FileValue) lists).mData, StandardCharsets.UTF_8).split("\n");
		int count = 0;
		// Last first: the items are listed parents before children, so each item leaves a stub of its own.
		for (int i = lines.length - 1; 0 <= i; i--) {
			EntityStore.Node node = store.mNodes.get(lines[i].split("\t")[0]);
			if (null != node && node.mCurrent == node && null == node.mSource && !RetentionRules.held(node)) {
				store.toTrash(node, reason, session.userName(), EntityStore.DISPOSED);
				store.mArchive.record(session, "EntityDispose", node.mId, node.mType.name());
				count++;
			}
		}
		return count + " item(s) disposed";
	}

	private static void descendants(EntityStore.Node node, List<EntityStore.Node> result) {
		for (EntityStore.Node child : node.mChildren) {
			result.add(child);
			descendants(child, result);
		}
	}

	private static Property.FileValue part(String description, StringBuilder text) {
		Property.FileValue result = new Property.FileValue("text/plain");
		result.mData = text.toString().getBytes(StandardCharsets.UTF_8);
		result.mDescription = description;
		return result;
	}

	/** Copies a policy, as it is now, into a sys:ret:ReadOnlyPolicy document under the review. */
	private static void snapshot(IASession session, EntityStore store, EntityStore.Node review, String policyId) throws IAClientException {
		EntityStore.Node policy = store.mNodes.get(policyId);
		if (null == policy || null == policy.mParent || !RetentionRules.POLICIES.equals(policy.mParent.code())) {
			throw new IAClientException("ERR_RETENTION_UNKNOWN", policyId);
		}
		Entity copy = store.create(session, EntityType.DOCUMENT, "sys:ret:ReadOnlyPolicy", review);
		Map<String, List<Object>> values = new HashMap<>();
		for (Map.Entry<String, List<Object>> entry : policy.mValues.entrySet()) {
			values.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		values.remove("sys:CommitLog");
		values.remove("sys:Created");
		values.remove("sys:Creator");
		values.put("sys:ret:pol:Reference", new ArrayList<>(List.of(policyId)));
		copy.mNode.mValues = values;
		store.commit(copy);
	}
}
