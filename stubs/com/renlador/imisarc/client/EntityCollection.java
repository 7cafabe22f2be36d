// Stand-in: replaces the client library's EntityCollection (in-memory stand-in of the archive server's client).
package com.renlador.imisarc.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Result of getSubEntities or search: a list of stubs, read in pages and grouped by category. */
public class EntityCollection
{
	public enum Filter { CLASSES, FOLDERS, DOCUMENTS }

	public enum SortDirection { ASCENDING, DESCENDING }

	public enum Options { RECURSIVE, INCLUDE_INHERITED }

	/** Sort by the values of a property. */
	public static class SortKey
	{
		final String mPropertyName;
		final SortDirection mDirection;

		public SortKey(String propertyName, SortDirection direction) { mPropertyName = propertyName; mDirection = direction; }
	}

	final List<EntityStub> mItems;
	final Collection<String> mCategoryNames;
	final boolean mTruncated;
	boolean mClosed;

	EntityCollection(List<EntityStub> items, Collection<String> categoryNames, boolean truncated)
	{
		mItems = items; mCategoryNames = categoryNames; mTruncated = truncated;
	}

	public long count() { return mItems.size(); }
	public boolean isTruncated() { return mTruncated; }
	public long getAccessibleCount() throws IAClientException, IOException
	{
		long result = 0;
		for (EntityStub item : mItems) { if (AccessRights.has(item.mNode, item.mSession.userName(), AccessRights.READ)) { result++; } }
		return result;
	}

	public List<String> getTemplates()
	{
		final Set<String> result = new LinkedHashSet<>();
		for (EntityStub item : mItems) { result.add(item.getTemplateId()); }
		return new ArrayList<>(result);
	}

	public Map<String, Long> getCategories()
	{
		final Map<String, Long> result = new TreeMap<>();
		for (EntityStub item : mItems) { for (String category : categories(item)) { result.merge(category, 1L, Long::sum); } }
		return result;
	}

	public List<EntityStub> getPage(String category, long startIndex, int pageSize) throws IAClientException, IOException
	{
		if (mClosed) { throw EntityStore.error("ERR_COLLECTION_CLOSED"); }
		final List<EntityStub> result = new ArrayList<>();
		long index = 0;
		for (EntityStub item : mItems)
		{
			if (null != category && !categories(item).contains(category)) { continue; }
			if (index++ >= startIndex && result.size() < pageSize) { result.add(item); }
		}
		return result;
	}

	public long indexOf(EntityStub item) throws IAClientException, IOException
	{
		for (int i = 0; i < mItems.size(); i++)
		{ if (mItems.get(i).mNode == item.mNode) { return i; } }
		return -1;
	}

	public void close() { mClosed = true; }

	/** Category names of a stub: the values of the categorization properties. */
	private Set<String> categories(EntityStub item)
	{
		final Set<String> result = new LinkedHashSet<>();
		if (null == mCategoryNames) { return result; }
		for (String name : mCategoryNames)
		{
			final ReadOnlyProperty property = item.mProperties.get(name);
			if (null != property) { for (String value : property.getValues(String.class)) { result.add(value); } }
		}
		return result;
	}
}
