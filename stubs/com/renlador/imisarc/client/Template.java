// Stand-in: replaces the client library's Template (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An entity template with its property definitions (read from the data file). */
public class Template
{
	final String mId, mLabel, mDescription;
	final EntityType mEntityType;
	final boolean mEmailArchivalCapable, mVersionable;
	final List<ReadOnlyProperty> mProperties;
	final List<String> mSubTemplateIds;
	final EntityStore mStore;

	Template(EntityStore store, String id, EntityType entityType, String label, String description, boolean emailArchivalCapable, boolean versionable, List<ReadOnlyProperty> properties, List<String> subTemplateIds)
	{
		mStore = store; mId = id; mEntityType = entityType; mLabel = label; mDescription = description;
		mEmailArchivalCapable = emailArchivalCapable; mVersionable = versionable; mProperties = properties; mSubTemplateIds = subTemplateIds;
	}

	public String getId() { return mId; }
	public String getLabel() { return mLabel; }
	public String getDescription() { return mDescription; }
	public EntityType getEntityType() { return mEntityType; }
	public long entityCount() { return mStore.countTemplateUse(mId); }
	public boolean isEmailArchivalCapable() { return mEmailArchivalCapable; }
	public boolean isVersionable() { return mVersionable; }
	public List<ReadOnlyProperty> getPropertyList() { return mProperties; }

	public IReadOnlyMap<String, ReadOnlyProperty> getProperties()
	{
		final Map<String, ReadOnlyProperty> result = new LinkedHashMap<>();
		for (ReadOnlyProperty property : mProperties) { result.put(property.getName(), property); }
		return new ReadOnlyTreeMap<>(result);
	}

	/** Definition of the named property, or null. */
	ReadOnlyProperty.Def def(String name)
	{
		for (ReadOnlyProperty property : mProperties) { if (property.getName().equals(name)) { return property.mDef; } }
		return null;
	}
}
