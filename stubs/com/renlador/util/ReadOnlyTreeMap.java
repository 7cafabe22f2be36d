// Stand-in: replaces the maker's com.renlador.util.ReadOnlyTreeMap, which no registry serves.
package com.renlador.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A read-only map holding a copy of its source, sorted by the natural order of the keys.
 *
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public class ReadOnlyTreeMap<K, V> implements IReadOnlyMap<K, V>
{
	private final SortedMap<K, V> mElements;

	/** Creates an empty map. */
	public ReadOnlyTreeMap()
	{
		mElements = Collections.unmodifiableSortedMap(new TreeMap<K, V>());
	}

	/** Creates a map holding a sorted copy of the entries of the given map. */
	public ReadOnlyTreeMap(Map<? extends K, ? extends V> source)
	{
		mElements = Collections.unmodifiableSortedMap(new TreeMap<K, V>(source));
	}

	@Override
	public int size()
	{
		return mElements.size();
	}

	@Override
	public boolean isEmpty()
	{
		return mElements.isEmpty();
	}

	@Override
	public boolean containsKey(Object key)
	{
		return mElements.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value)
	{
		return mElements.containsValue(value);
	}

	@Override
	public V get(Object key)
	{
		return mElements.get(key);
	}

	@Override
	public Set<K> keySet()
	{
		return mElements.keySet();
	}

	@Override
	public Collection<V> values()
	{
		return mElements.values();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		return mElements.entrySet();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ReadOnlyTreeMap && mElements.equals(((ReadOnlyTreeMap<?, ?>) o).mElements);
	}

	@Override
	public int hashCode()
	{
		return mElements.hashCode();
	}

	@Override
	public String toString()
	{
		return mElements.toString();
	}
}
