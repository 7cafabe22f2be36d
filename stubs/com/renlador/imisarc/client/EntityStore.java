// Stand-in: internal part of the in-memory stand-in of the archive server (not part of the client library's surface):
// the entity tree of one archive with its templates, drafts, versions, references, trash and logs, seeded from
// the template.* / property.* / propertyset.* / entity.* lines of ServerData.properties.
package com.renlador.imisarc.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EntityStore
{
	static final String DRAFTS = "C=sys^C=Drafts";
	static final String DELETED = "C=sys^C=Trash^C=Deleted";
	static final String DISPOSED = "C=sys^C=Trash^C=Disposed";
	static final String REFERENCE_TEMPLATE = "sys:Reference";
	/** The ACL filter item of getSubEntities and search: acl:er={"subject",rights}. */
	private static final Pattern ACL_ITEM = Pattern.compile("acl:er=\\{\"(.*)\",(\\d+)\\}");

	/** One stored entity (or a frozen older version of one). */
	static final class Node
	{
		final EntityStore mStore;
		String mId;
		EntityType mType;
		String mTemplateId;
		Node mParent;
		final List<Node> mChildren = new ArrayList<>();
		String mCode;
		Map<String, List<Object>> mValues = new HashMap<>();
		Calendar mCreated, mModified, mAccessed;
		boolean mChildCodeGenerated, mReviewed;
		Node mSource, mDraft;
		String mDraftCreator;
		Node mCurrent = this;
		final List<Node> mVersions = new ArrayList<>();
		Integer mVersionSequence;
		List<ReadOnlyACLEntry> mAcl = new ArrayList<>();
		List<RetentionEntry> mRetention = new ArrayList<>();

		Node(EntityStore store) { mStore = store; }

		EntityStore store() { return mStore; }

		/** Classification code: the parent's code and this entity's own part. */
		String code()
		{
			if (null == mCode) { return null; }
			final String own = (EntityType.CLASS == mType ? "C=" : EntityType.FOLDER == mType ? "F=" : "D=") + mCode;
			return null == mParent ? own : mParent.code() + "^" + own;
		}

		/** All versions of the entity, oldest first. */
		List<Node> versions()
		{
			final List<Node> result = new ArrayList<>(mCurrent.mVersions);
			result.add(mCurrent);
			return result;
		}

		List<Object> own(String name) { return mValues.getOrDefault(name, Collections.emptyList()); }

		Object first(String name) { final List<Object> values = own(name); return values.isEmpty() ? null : values.get(0); }
	}

	final ServerArchive mArchive;
	final Map<String, ReadOnlyProperty.Def> mDefs = new LinkedHashMap<>();
	final Map<String, Template> mTemplates = new TreeMap<>();
	final Map<String, Node> mNodes = new LinkedHashMap<>();
	final List<Node> mRoots = new ArrayList<>();

	EntityStore(ServerArchive archive)
	{
		mArchive = archive;
		load(archive.data());
	}

	static IAClientException error(String key, Object... args) { return new IAClientException(key, args); }

	static String newId() { return ServerArchive.newId(24, "BASE16"); }

	// ---- data file ----

	private void load(Properties data)
	{
		for (String key : new TreeSet<>(data.stringPropertyNames()))
		{
			if (!key.startsWith("property.")) { continue; }
			final String[] f = (data.getProperty(key) + "|||||||").split("\\|", -1);
			final List<Object> pickList = new ArrayList<>();
			for (String value : f[6].split(";")) { if (!value.isBlank()) { pickList.add(value.trim()); } }
			mDefs.put(f[0], new ReadOnlyProperty.Def(f[0], PropertyType.valueOf(f[1]), f[2], f[3], new HashSet<>(Arrays.asList(f[4].split(","))),
				f[5].isEmpty() ? PropertyReadOnlyKind.NONE : PropertyReadOnlyKind.valueOf(f[5]), pickList));
		}
		for (String key : new TreeSet<>(data.stringPropertyNames()))
		{
			if (!key.startsWith("template.")) { continue; }
			final String[] f = (data.getProperty(key) + "|||||||").split("\\|", -1);
			final List<ReadOnlyProperty> properties = new ArrayList<>();
			for (String name : names(f[5]))
			{
				for (String member : name.startsWith("@") ? names(data.getProperty("propertyset." + name.substring(1), "")) : List.of(name))
				{
					final ReadOnlyProperty.Def def = mDefs.get(member);
					if (null == def) { throw new IllegalStateException("Property " + member + " of template " + f[0] + " is not defined."); }
					properties.add(new ReadOnlyProperty(def, def.mPickList, false));
				}
			}
			final List<String> flags = names(f[4]);
			mTemplates.put(f[0], new Template(this, f[0], EntityType.valueOf(f[1]), f[2], f[3], flags.contains("email"), flags.contains("versionable"), properties, names(f[6])));
		}
		final Map<String, String> entities = new TreeMap<>();
		for (String key : data.stringPropertyNames()) { if (key.startsWith("entity.") && 2 == key.split("\\.").length) { entities.put(key, data.getProperty(key)); } }
		for (Map.Entry<String, String> entity : entities.entrySet())
		{
			final String[] f = (entity.getValue() + "||||").split("\\|", -1);
			final Node node = seed(EntityType.valueOf(f[0]), f[1], f[2]);
			if (!f[3].isEmpty()) { node.mValues.put("sys:Title", List.of(f[3])); }
			final String values = data.getProperty(entity.getKey() + ".values");
			if (null != values)
			{
				for (String pair : values.split("\\|"))
				{
					final String name = pair.substring(0, pair.indexOf('='));
					final List<Object> list = new ArrayList<>();
					for (String value : pair.substring(pair.indexOf('=') + 1).split(";"))
					{ list.add(ReadOnlyProperty.convert(value, ReadOnlyProperty.valueClass(mDefs.get(name).mType))); }
					node.mValues.put(name, list);
				}
				if (null != node.first("sys:Created")) { node.mCreated = (Calendar) node.first("sys:Created"); }
			}
		}
	}

	private static List<String> names(String list)
	{
		final List<String> result = new ArrayList<>();
		for (String name : list.split(",")) { if (!name.isBlank()) { result.add(name.trim()); } }
		return result;
	}

	/** Seeds an entity (and the containers above it) at a classification code. */
	private Node seed(EntityType type, String templateId, String code)
	{
		Node node = find(code);
		if (null != node) { return node; }
		final int last = code.lastIndexOf('^');
		final Node parent = 0 > last ? null : seed(EntityType.CLASS, "sys:EntityContainer", code.substring(0, last));
		node = new Node(this);
		node.mType = type;
		node.mTemplateId = templateId;
		node.mParent = parent;
		node.mCode = code.substring(code.indexOf('=', last + 1) + 1);
		stamp(node, "admin");
		attach(node);
		return node;
	}

	// ---- lookup ----

	Template template(String id) { return mTemplates.get(id); }

	synchronized long countTemplateUse(String templateId)
	{
		long result = 0;
		for (Node node : mNodes.values()) { if (templateId.equals(node.mTemplateId)) { result++; } }
		return result;
	}

	private Node find(String code)
	{
		for (Node node : mNodes.values()) { if (code.equals(node.code())) { return node; } }
		return null;
	}

	/** The entity addressed by id kind and id; null for the root (NONE or no id). */
	synchronized Node find(EntityIdKind kind, String id, Integer sequence) throws IAClientException
	{
		if (null == kind || EntityIdKind.NONE == kind || null == id) { return null; }
		Node result = null;
		if (EntityIdKind.INTERNAL == kind) { result = mNodes.get(id); }
		else if (EntityIdKind.CLASSIFICATION_CODE == kind) { result = find(id); }
		else { for (Node node : mNodes.values()) { if (node.own("sys:ExternalIds").contains(id)) { result = node; } } }
		if (null == result) { throw error("ERR_ENTITY_NOTFOUND", id); }
		if (null == sequence || sequence.equals(result.mVersionSequence)) { return result; }
		for (Node version : result.mVersions) { if (sequence.equals(version.mVersionSequence)) { return version; } }
		throw error("ERR_ENTITY_VERSIONNOTFOUND", id, sequence);
	}

	private Node required(EntityIdKind kind, String id, Integer sequence) throws IAClientException
	{
		final Node result = find(kind, id, sequence);
		if (null == result) { throw error("ERR_ENTITY_NOTFOUND", id); }
		return result;
	}

	/** Values of a property: the entity's own, else (for an inherited property) the parent's. */
	List<Object> values(Node node, String name)
	{
		if (node.mValues.containsKey(name) || null == node.mParent || !inherits(node, name)) { return node.own(name); }
		return values(node.mParent, name);
	}

	/** true when the property takes its values from the parent. */
	boolean inherits(Node node, String name)
	{
		final ReadOnlyProperty.Def def = mDefs.get(name);
		return null != def && def.is("inherited") && !node.mValues.containsKey(name) && null != node.mParent;
	}

	/** Read-only properties of an entity: every property of its template, and values it holds beyond them. */
	synchronized Map<String, ReadOnlyProperty> readOnlyProperties(Node node)
	{
		final Map<String, ReadOnlyProperty> result = new TreeMap<>();
		final Template template = template(node.mTemplateId);
		final Set<String> names = new LinkedHashSet<>();
		if (null != template) { for (ReadOnlyProperty property : template.getPropertyList()) { names.add(property.getName()); } }
		names.addAll(node.mValues.keySet());
		for (String name : names)
		{
			final ReadOnlyProperty.Def def = mDefs.get(name);
			if (null != def) { result.put(name, new ReadOnlyProperty(def, new ArrayList<>(values(node, name)), inherits(node, name))); }
		}
		return result;
	}

	List<String> subTemplateIds(Node node)
	{
		final Template template = template(node.mTemplateId);
		return null == template ? new ArrayList<>() : new ArrayList<>(template.mSubTemplateIds);
	}

	/** Ids of the reference entities that name this entity. */
	synchronized List<String> referenceIds(Node node)
	{
		final List<String> result = new ArrayList<>();
		for (Node reference : mNodes.values())
		{ if (REFERENCE_TEMPLATE.equals(reference.mTemplateId) && reference.own(REFERENCE_TEMPLATE).contains(node.mId)) { result.add(reference.mId); } }
		return result;
	}

	// ---- changes ----

	private static void set(Node node, String name, Object value)
	{ node.mValues.put(name, null == value ? new ArrayList<>() : new ArrayList<>(List.of(value))); }

	private static void append(Node node, String name, Object value)
	{
		final List<Object> values = new ArrayList<>(node.own(name));
		values.add(null == value ? "" : value);
		node.mValues.put(name, values);
	}

	/** Records creation and change time and agent. */
	private static void stamp(Node node, String user)
	{
		final Calendar now = Calendar.getInstance();
		if (null == node.mCreated)
		{
			node.mCreated = now;
			set(node, "sys:Created", now);
			set(node, "sys:Creator", user);
			if (node.own("sys:Owner").isEmpty()) { set(node, "sys:Owner", user); }
		}
		node.mModified = now;
		node.mAccessed = now;
		set(node, "sys:Modified", now);
		set(node, "sys:ModifiedBy", user);
	}

	/** Gives the entity an id and a free classification code part and puts it under its parent. */
	private void attach(Node node)
	{
		if (null == node.mId) { node.mId = newId(); }
		final List<Node> siblings = null == node.mParent ? mRoots : node.mParent.mChildren;
		if (null == node.mCode || node.mCode.isEmpty() || taken(siblings, node))
		{
			int number = siblings.size() + 1;
			do { node.mCode = String.valueOf(number++); } while (taken(siblings, node));
		}
		siblings.add(node);
		mNodes.put(node.mId, node);
	}

	private static boolean taken(List<Node> siblings, Node node)
	{
		for (Node sibling : siblings) { if (sibling != node && sibling.mType == node.mType && node.mCode.equals(sibling.mCode)) { return true; } }
		return false;
	}

	private void detach(Node node)
	{
		(null == node.mParent ? mRoots : node.mParent.mChildren).remove(node);
		mNodes.remove(node.mId);
	}

	synchronized Entity create(IASession session, EntityType type, String templateId, Node parent) throws IAClientException
	{
		final Template template = template(templateId);
		if (null == template) { throw error("ERR_TEMPLATE_NOTFOUND", templateId); }
		if (type != template.getEntityType()) { throw error("ERR_TEMPLATE_ENTITYTYPE", templateId, type); }
		if (null != parent && (EntityType.DOCUMENT == parent.mType || (EntityType.CLASS == type && EntityType.CLASS != parent.mType)))
		{ throw error("ERR_ENTITY_PARENTTYPE", type, parent.mType); }
		if (null == parent && EntityType.CLASS != type) { throw error("ERR_ENTITY_PARENTTYPE", type, null); }
		final Node node = new Node(this);
		node.mType = type;
		node.mTemplateId = templateId;
		node.mParent = parent;
		// Pick-list defaults ("key:{alias=...,default}") of properties that inherit no value; a value the caller sets replaces them.
		for (ReadOnlyProperty property : template.getPropertyList())
		{
			for (Object entry : property.mDef.mPickList)
			{
				final String text = entry.toString();
				if (text.matches(".*[{,]default[,}].*") && values(node, property.getName()).isEmpty())
				{ set(node, property.getName(), ReadOnlyProperty.convert(text.substring(0, text.indexOf(':')), ReadOnlyProperty.valueClass(property.getType()))); }
			}
		}
		return new Entity(session, this, node, EntityAccess.CREATE);
	}

	synchronized Entity open(IASession session, EntityIdKind kind, String id, Integer sequence, EntityAccess mode, String templateId) throws IAClientException
	{
		final Node node = required(kind, id, sequence);
		if (EntityAccess.CREATE == mode) { throw error("ERR_ENTITY_ACCESS", mode); }
		if (EntityAccess.OPEN_READ_WRITE == mode && node.mCurrent != node) { throw error("ERR_ENTITY_READONLY", id); }
		final Entity result = new Entity(session, this, node, mode);
		if (null != templateId)
		{
			final Template template = template(templateId);
			if (null == template || template.getEntityType() != node.mType) { throw error("ERR_TEMPLATE_NOTFOUND", templateId); }
			if (EntityAccess.OPEN_READ_WRITE != mode) { throw error("ERR_ENTITY_READONLY", id); }
			result.mTemplateId = templateId;
		}
		node.mAccessed = Calendar.getInstance();
		return result;
	}

	/** Stores the pending changes of an open entity and writes the report of that commit. */
	synchronized void commit(Entity entity) throws IAClientException
	{
		final Node node = entity.mNode;
		final boolean created = EntityAccess.CREATE == entity.mMode;
		final List<String> changed = new ArrayList<>();
		if (null != entity.mProperties)
		{
			for (Property property : entity.mProperties.values())
			{
				if (!property.mChanged) { continue; }
				changed.add(property.getName());
				if (property.mValuesInherited) { node.mValues.remove(property.getName()); }
				else { node.mValues.put(property.getName(), new ArrayList<>(property.mValues)); }
			}
		}
		node.mTemplateId = entity.mTemplateId;
		if (changed.contains("sys:prm:Status") && null != template(node.mTemplateId).def("sys:prm:StatusChange")) { set(node, "sys:prm:StatusChange", Calendar.getInstance()); }
		final String user = entity.mSession.userName();
		stamp(node, user);
		if (created)
		{
			attach(node);
			if (template(node.mTemplateId).isVersionable()) { node.mVersionSequence = 1; }
			if (null != template(node.mTemplateId).def("sys:ver:SeriesId")) { set(node, "sys:ver:SeriesId", node.mId); }
		}
		final String review = Reviews.TEMPLATE.equals(node.mTemplateId) ? "; " + Reviews.evaluate(entity.mSession, this, node, created) : "";
		final String report = (created ? "Created " : "Committed ") + node.mType + " " + node.mId + " (" + node.code() + ") by " + user
			+ " at " + ReadOnlyProperty.toText(node.mModified) + "; changed properties: " + String.join(", ", changed) + review;
		if (null != mDefs.get("sys:CommitLog"))
		{
			final Property.StringMaxValue log = new Property.StringMaxValue();
			log.mData = (report + "; SHA-256 of the values: " + digest(node)).getBytes(StandardCharsets.UTF_8);
			append(node, "sys:CommitLog", log);
		}
		entity.mReport = report.getBytes(StandardCharsets.UTF_8);
		entity.mMode = EntityAccess.OPEN_READ_WRITE;
		if (null != entity.mProperties)
		{
			for (Property property : entity.mProperties.values())
			{
				property.mCommitted = values(node, property.getName());
				property.mValues = working(property.mCommitted);
				for (Object value : property.mValues) { if (value instanceof Property.FileValue) { ((Property.FileValue) value).mOwner = property; } }
				property.mValuesInherited = inherits(node, property.getName());
				property.mChanged = false;
			}
		}
		mArchive.record(entity.mSession, created ? "EntityCreate" : "EntityCommit", node.mId, node.mType.name());
	}

	/** SHA-256 (hex) of the stored values of an entity but its commit log: names in order, values as text, data of content parts. */
	private static String digest(Node node)
	{
		final MessageDigest digest;
		try { digest = MessageDigest.getInstance("SHA-256"); }
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
		for (Map.Entry<String, List<Object>> entry : new TreeMap<>(node.mValues).entrySet())
		{
			if ("sys:CommitLog".equals(entry.getKey())) { continue; }
			digest.update((entry.getKey() + "=").getBytes(StandardCharsets.UTF_8));
			for (Object value : entry.getValue())
			{
				digest.update(((null == value ? "" : ReadOnlyProperty.toText(value)) + ";").getBytes(StandardCharsets.UTF_8));
				if (value instanceof Property.FileValue) { digest.update(((Property.FileValue) value).mData); }
			}
		}
		return HexFormat.of().formatHex(digest.digest());
	}

	/** Archival information package of a stored entity: a text listing of its AIP properties, values as text, content parts by id, type and size. */
	synchronized byte[] archivalPackage(Node node)
	{
		final StringBuilder result = new StringBuilder("AIP " + node.mType + " " + node.mId + " (" + node.code() + ") template " + node.mTemplateId + "\n");
		final Template template = template(node.mTemplateId);
		for (ReadOnlyProperty property : null == template ? List.<ReadOnlyProperty>of() : template.getPropertyList())
		{
			if (!property.isIncludedInAIP()) { continue; }
			for (Object value : values(node, property.getName()))
			{
				result.append(property.getName()).append(": ");
				if (value instanceof Property.FileValue)
				{
					final Property.FileValue part = (Property.FileValue) value;
					result.append("part ").append(part.mId).append(' ').append(part.mContentType).append(' ').append(part.getSize()).append(" bytes");
				}
				else { result.append(ReadOnlyProperty.toText(value)); }
				result.append('\n');
			}
		}
		return result.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Appends a content part to a content of a stored entity. */
	synchronized void addPart(EntityIdKind kind, String id, String contentName, Property.FileValue value) throws IAClientException
	{
		final Node node = required(kind, id, null);
		final ReadOnlyProperty.Def def = mDefs.get(contentName);
		if (null == def || PropertyType.FILE != def.mType || null == template(node.mTemplateId).def(contentName)) { throw error("ERR_CONTENT_NOTFOUND", contentName); }
		append(node, contentName, value);
		value.mOwner = null;
		node.mModified = Calendar.getInstance();
	}

	/** Id of the entity with this value of sys:ExternalIds, or null. */
	synchronized String resolveExternalId(String externalId)
	{
		try { final Node node = find(EntityIdKind.EXTERNAL, externalId, null); return node.mId; }
		catch (IAClientException e) { return null; }
	}

	/** Moves stored objects into a content of an entity as new content parts (the objects leave the object store). */
	synchronized void transfer(IASession session, EntityIdKind sourceIdKind, List<String> sourceIds, EntityIdKind targetIdKind, String targetId, String contentName, List<String> descriptions) throws IAClientException
	{
		final Node target = required(targetIdKind, targetId, null);
		if (null != descriptions && descriptions.size() != sourceIds.size()) { throw error("ERR_TRANSFER_DESCRIPTIONS", sourceIds.size(), descriptions.size()); }
		for (int i = 0; i < sourceIds.size(); i++)
		{
			final String objectId = EntityIdKind.EXTERNAL == sourceIdKind ? mArchive.resolveExternalId(sourceIds.get(i)) : sourceIds.get(i);
			final ServerArchive.StoredObject object = mArchive.object(objectId);
			final Property.FileValue part = new Property.FileValue(object.mime);
			part.mData = object.data;
			part.mDescription = null == descriptions ? null : descriptions.get(i);
			addPart(EntityIdKind.INTERNAL, target.mId, contentName, part);
			mArchive.removeObject(objectId);
		}
		set(target, "sys:trf:SystemId", mArchive.host);
		set(target, "sys:trf:ClassificationCode", target.code());
		set(target, "sys:trf:Imported", Calendar.getInstance());
		mArchive.record(session, "ObjectTransfer", target.mId, target.mType.name());
	}

	synchronized List<EntityStub> info(IASession session, EntityIdKind kind, Collection<String> ids)
	{
		final List<EntityStub> result = new ArrayList<>();
		for (String id : ids)
		{
			try { result.add(new EntityStub(session, required(kind, id, null), null)); }
			catch (IAClientException e) { /* unknown ids are left out */ }
		}
		return result;
	}

	synchronized EntityCollection children(IASession session, EntityIdKind kind, String id, Set<EntityCollection.Filter> filter, String item, Collection<EntityCollection.SortKey> sortKeys, Collection<String> names) throws IAClientException
	{
		final Node parent = find(kind, id, null);
		final Matcher acl = aclItem(item);
		final List<EntityStub> items = new ArrayList<>();
		for (Node node : null == parent ? mRoots : parent.mChildren) { if (accepts(filter, node) && permits(acl, node)) { items.add(new EntityStub(session, node, null)); } }
		sort(items, sortKeys);
		return new EntityCollection(items, names, false);
	}

	private static boolean accepts(Set<EntityCollection.Filter> filter, Node node)
	{
		if (null == filter || filter.isEmpty()) { return true; }
		switch (node.mType)
		{
			case CLASS: return filter.contains(EntityCollection.Filter.CLASSES);
			case FOLDER: return filter.contains(EntityCollection.Filter.FOLDERS);
			default: return filter.contains(EntityCollection.Filter.DOCUMENTS);
		}
	}

	/** The parsed ACL filter item; null for no item. */
	private static Matcher aclItem(String item) throws IAClientException
	{
		if (null == item) { return null; }
		final Matcher result = ACL_ITEM.matcher(item);
		if (!result.matches()) { throw error("ERR_FILTER_ITEM", item); }
		return result;
	}

	/** true without an ACL filter item, or when its subject has every right it asks for on the node. */
	private static boolean permits(Matcher acl, Node node)
	{ return null == acl || AccessRights.has(node, acl.group(1), Long.parseLong(acl.group(2))); }

	private static void sort(List<EntityStub> items, Collection<EntityCollection.SortKey> sortKeys)
	{
		if (null == sortKeys) { return; }
		Comparator<EntityStub> order = (a, b) -> 0;
		for (EntityCollection.SortKey key : sortKeys)
		{
			Comparator<EntityStub> byKey = (a, b) -> compare(a.mProperties.get(key.mPropertyName), b.mProperties.get(key.mPropertyName));
			order = order.thenComparing(EntityCollection.SortDirection.DESCENDING == key.mDirection ? byKey.reversed() : byKey);
		}
		items.sort(order);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(ReadOnlyProperty a, ReadOnlyProperty b)
	{
		final Object x = null == a || a.mValues.isEmpty() ? null : a.mValues.get(0);
		final Object y = null == b || b.mValues.isEmpty() ? null : b.mValues.get(0);
		if (null == x || null == y) { return null == x ? (null == y ? 0 : -1) : 1; }
		if (x instanceof Comparable && x.getClass() == y.getClass()) { return ((Comparable) x).compareTo(y); }
		return ReadOnlyProperty.toText(x).compareToIgnoreCase(ReadOnlyProperty.toText(y));
	}

	/** Entities under a parent (or anywhere outside the system tree) that match types, text and order. */
	synchronized EntityCollection search(IASession session, EntityIdKind kind, String id, Set<EntityCollection.Filter> filter, String item, Collection<EntityCollection.SortKey> sortKeys,
		Set<EntityCollection.Options> options, String text, Collection<String> names, Long maxElements) throws IAClientException
	{
		final List<Node> candidates = new ArrayList<>();
		if (null == id) { for (Node root : mRoots) { if (!"sys".equals(root.mCode)) { candidates.add(root); descendants(root, candidates); } } }
		else
		{
			final Node parent = required(kind, id, null);
			if (null != options && options.contains(EntityCollection.Options.RECURSIVE)) { descendants(parent, candidates); }
			else { candidates.addAll(parent.mChildren); }
		}
		final String needle = null == text ? "" : text.trim().toLowerCase();
		final Matcher acl = aclItem(item);
		final List<EntityStub> items = new ArrayList<>();
		for (Node node : candidates)
		{
			if (!accepts(filter, node) || !permits(acl, node)) { continue; }
			final List<Object> descriptions = new ArrayList<>();
			boolean match = needle.isEmpty();
			for (List<Object> values : node.mValues.values())
			{
				for (Object value : values)
				{
					if (value instanceof Property.FileValue)
					{
						final Property.FileValue part = (Property.FileValue) value;
						final String content = new String(part.mData, StandardCharsets.UTF_8) + " " + (null == part.mDescription ? "" : part.mDescription);
						if (!needle.isEmpty() && content.toLowerCase().contains(needle))
						{ match = true; descriptions.add(null == part.mDescription ? part.mId : part.mDescription); }
					}
					else if ((value instanceof String || value instanceof Property.StringMaxValue) && ReadOnlyProperty.toText(value).toLowerCase().contains(needle)) { match = true; }
				}
			}
			if (!match) { continue; }
			final ReadOnlyProperty.Def def = mDefs.get("sys:ContentDescription");
			items.add(new EntityStub(session, node, null == def ? null : Map.of(def.mName, new ReadOnlyProperty(def, descriptions, false))));
		}
		sort(items, sortKeys);
		final boolean truncated = null != maxElements && items.size() > maxElements;
		return new EntityCollection(truncated ? new ArrayList<>(items.subList(0, maxElements.intValue())) : items, names, truncated);
	}

	private static void descendants(Node node, List<Node> result)
	{
		for (Node child : node.mChildren) { result.add(child); descendants(child, result); }
	}

	/** Moves an entity under another parent; returns the report. */
	synchronized byte[] move(IASession session, EntityIdKind kind, String id, EntityIdKind parentKind, String parentId) throws IAClientException
	{
		final Node node = required(kind, id, null);
		final Node parent = find(parentKind, parentId, null);
		for (Node above = parent; null != above; above = above.mParent) { if (above == node) { throw error("ERR_ENTITY_MOVEINTOITSELF", id); } }
		if ((null == parent && EntityType.CLASS != node.mType) || (null != parent && (EntityType.DOCUMENT == parent.mType || (EntityType.CLASS == node.mType && EntityType.CLASS != parent.mType))))
		{ throw error("ERR_ENTITY_PARENTTYPE", node.mType, null == parent ? null : parent.mType); }
		final String oldCode = node.code();
		final String reason = session.getAuditLog().getMessage();
		detach(node);
		node.mParent = parent;
		attach(node);
		append(node, "sys:move:Reason", reason);
		append(node, "sys:move:Agent", session.userName());
		append(node, "sys:move:DateTime", Calendar.getInstance());
		append(node, "sys:move:ClassificationCode", oldCode);
		node.mModified = Calendar.getInstance();
		mArchive.record(session, "EntityMove", node.mId, node.mType.name());
		return ("Moved " + node.mType + " " + node.mId + " from " + oldCode + " to " + node.code() + " by " + session.userName()).getBytes(StandardCharsets.UTF_8);
	}

	/** Sets sys:Status (0 = none); returns the report. */
	synchronized byte[] setStatus(IASession session, EntityIdKind kind, String id, int status) throws IAClientException
	{
		final Node node = required(kind, id, null);
		final Object old = node.first("sys:Status");
		set(node, "sys:Status", 0 == status ? null : Long.valueOf(status));
		node.mModified = Calendar.getInstance();
		mArchive.record(session, "EntitySetStatus", node.mId, node.mType.name());
		final String disposal = Reviews.TEMPLATE.equals(node.mTemplateId) && Reviews.CLOSED == status && !Long.valueOf(status).equals(old) ? "; " + Reviews.dispose(session, this, node) : "";
		return ("Status of " + node.mType + " " + node.mId + " changed from " + (null == old ? 0 : old) + " to " + status + " by " + session.userName() + disposal).getBytes(StandardCharsets.UTF_8);
	}

	/** Sets sys:SecurityClass (0 = none) and records the change details; returns the report. */
	synchronized byte[] setSecurityClass(IASession session, EntityIdKind kind, String id, int securityClass) throws IAClientException
	{
		final Node node = required(kind, id, null);
		final Object old = values(node, "sys:SecurityClass").isEmpty() ? 0L : values(node, "sys:SecurityClass").get(0);
		append(node, "sys:scc:Reason", session.getAuditLog().getMessage());
		append(node, "sys:scc:Agent", session.userName());
		append(node, "sys:scc:DateTime", Calendar.getInstance());
		append(node, "sys:scc:From", old);
		append(node, "sys:scc:To", Long.valueOf(securityClass));
		set(node, "sys:SecurityClass", 0 == securityClass ? null : Long.valueOf(securityClass));
		node.mModified = Calendar.getInstance();
		mArchive.record(session, "EntitySetSecurityClass", node.mId, node.mType.name());
		return ("Security class of " + node.mType + " " + node.mId + " changed from " + old + " to " + securityClass + " by " + session.userName()).getBytes(StandardCharsets.UTF_8);
	}

	/** Removes an entity (or one older version); a deletion stub takes its place in the trash. */
	synchronized void remove(IASession session, EntityIdKind kind, String id, String description, Integer sequence) throws IAClientException
	{
		final Node node = required(kind, id, sequence);
		if (node.mCurrent != node) { node.mCurrent.mVersions.remove(node); }
		else if (null != node.mSource) { discard(node); }
		else { toTrash(node, description, session.userName(), DELETED); }
		mArchive.record(session, "EntityRemove", node.mId, node.mType.name());
	}

	/**
	 * Takes an entity with everything below it out of the tree and leaves a deletion stub in the given trash container,
	 * with the stubs of the entities below it under it.
	 */
	Node toTrash(Node node, String reason, String agent, String trash)
	{
		final List<Node> gone = new ArrayList<>(List.of(node));
		descendants(node, gone);
		for (Node entity : gone) { if (null != entity.mDraft) { discard(entity.mDraft); } mNodes.remove(entity.mId); }
		detach(node);
		return deletionStub(node, find(trash), reason, agent);
	}

	private Node deletionStub(Node node, Node parent, String reason, String agent)
	{
		final Node stub = new Node(this);
		stub.mType = node.mType;
		stub.mTemplateId = "sys:DeletionStub";
		stub.mParent = parent;
		set(stub, "sys:Title", node.first("sys:Title"));
		set(stub, "sys:Description", node.first("sys:Description"));
		set(stub, "sys:del:Reason", reason);
		set(stub, "sys:del:Agent", agent);
		set(stub, "sys:del:DateTime", Calendar.getInstance());
		set(stub, "sys:del:ClassificationCode", node.code());
		set(stub, "sys:del:Reference", node.mId);
		stamp(stub, agent);
		attach(stub);
		for (Node child : node.mChildren) { deletionStub(child, stub, reason, agent); }
		return stub;
	}

	// ---- drafts and versions ----

	synchronized String checkOut(IASession session, EntityIdKind kind, String id, Integer sequence) throws IAClientException
	{
		final Node node = required(kind, id, sequence);
		if (EntityType.DOCUMENT != node.mType || null != node.mSource) { throw error("ERR_ENTITY_NOTDOCUMENT", id); }
		if (null != node.mCurrent.mDraft) { throw error("ERR_ENTITY_CHECKEDOUT", id, node.mCurrent.mDraft.mId); }
		final Node draft = new Node(this);
		draft.mType = EntityType.DOCUMENT;
		draft.mTemplateId = node.mTemplateId;
		draft.mParent = find(DRAFTS);
		draft.mValues = copy(node.mValues);
		draft.mSource = node.mCurrent;
		draft.mVersionSequence = node.mVersionSequence;
		stamp(draft, session.userName());
		attach(draft);
		node.mCurrent.mDraft = draft;
		node.mCurrent.mDraftCreator = session.userName();
		mArchive.record(session, "EntityCheckOut", node.mId, node.mType.name());
		return draft.mId;
	}

	synchronized String checkIn(IASession session, EntityIdKind kind, String id, Set<EntityCheckInFlags> flags, short position, String comment) throws IAClientException
	{
		final Node draft = required(kind, id, null);
		if (null == draft.mSource) { throw error("ERR_ENTITY_NOTDRAFT", id); }
		final Node document = draft.mSource;
		if (!flags.contains(EntityCheckInFlags.DISCARD))
		{
			if (template(document.mTemplateId).isVersionable())
			{
				final Node version = new Node(this);
				version.mId = document.mId;
				version.mType = document.mType;
				version.mTemplateId = document.mTemplateId;
				version.mParent = document.mParent;
				version.mCode = document.mCode;
				version.mValues = document.mValues;
				version.mCreated = document.mCreated;
				version.mModified = document.mModified;
				version.mAccessed = document.mAccessed;
				version.mVersionSequence = document.mVersionSequence;
				version.mCurrent = document;
				document.mVersions.add(version);
				document.mVersionSequence = null == document.mVersionSequence ? 1 : document.mVersionSequence + 1;
			}
			document.mValues = draft.mValues;
			draft.mValues = new HashMap<>();
			if (null != mDefs.get("sys:ver:Comment")) { set(document, "sys:ver:Comment", comment); }
			if (null != mDefs.get("sys:ver:Label") && null != document.mVersionSequence)
			{ set(document, "sys:ver:Label", document.mVersionSequence + (0 == position ? "" : "." + position)); }
			stamp(document, session.userName());
		}
		discard(draft);
		mArchive.record(session, flags.contains(EntityCheckInFlags.DISCARD) ? "EntityDiscard" : "EntityCheckIn", document.mId, document.mType.name());
		return document.mId;
	}

	private void discard(Node draft)
	{
		detach(draft);
		draft.mSource.mDraft = null;
		draft.mSource.mDraftCreator = null;
	}

	/** Working copy of stored values for an open entity: content parts are copied (ids, dates and tree kept), so their changes wait for commit. */
	static List<Object> working(List<Object> values)
	{
		final List<Object> result = new ArrayList<>(values);
		final Map<Object, Property.FileValue> parts = new HashMap<>();
		for (int i = 0; i < result.size(); i++)
		{
			if (!(result.get(i) instanceof Property.FileValue)) { continue; }
			final Property.FileValue part = (Property.FileValue) result.get(i), partCopy = (Property.FileValue) part.copy();
			partCopy.mId = part.mId;
			partCopy.mDescription = part.mDescription;
			partCopy.mIndexed = part.mIndexed;
			partCopy.mCreated = part.mCreated;
			partCopy.mModified = part.mModified;
			partCopy.mAccessed = part.mAccessed;
			partCopy.mStored = part;
			parts.put(part, partCopy);
			result.set(i, partCopy);
		}
		for (Map.Entry<Object, Property.FileValue> part : parts.entrySet())
		{ final Property.FileValue parent = ((Property.FileValue) part.getKey()).mParent; part.getValue().mParent = parts.getOrDefault(parent, parent); }
		return result;
	}

	/** Copy of property values; large values and content parts are copied too (parts keep ids and tree). */
	private static Map<String, List<Object>> copy(Map<String, List<Object>> values)
	{
		final Map<String, List<Object>> result = new HashMap<>();
		final Map<Object, Property.FileValue> parts = new HashMap<>();
		for (Map.Entry<String, List<Object>> entry : values.entrySet())
		{
			final List<Object> list = new ArrayList<>();
			for (Object value : entry.getValue())
			{
				if (value instanceof Property.ComplexValue)
				{
					final Property.ComplexValue copy = ((Property.ComplexValue) value).copy();
					if (value instanceof Property.FileValue)
					{
						final Property.FileValue part = (Property.FileValue) value, partCopy = (Property.FileValue) copy;
						partCopy.mId = part.mId;
						partCopy.mDescription = part.mDescription;
						partCopy.mIndexed = part.mIndexed;
						parts.put(part, partCopy);
					}
					list.add(copy);
				}
				else { list.add(value); }
			}
			result.put(entry.getKey(), list);
		}
		for (Map.Entry<Object, Property.FileValue> part : parts.entrySet())
		{ part.getValue().mParent = parts.get(((Property.FileValue) part.getKey()).mParent); }
		return result;
	}
}
