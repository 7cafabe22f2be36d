// Stand-in: replaces the maker's com.renlador.util.IReadOnlyMap, which no registry serves.
package com.renlador.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A read-only map from keys to values.
 *
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public interface IReadOnlyMap<K, V>
{
	/** Returns the number of entries. */
	int size();

	/** Returns true if the map has no entries. */
	boolean isEmpty();

	/** Returns true if the map holds the given key. */
	boolean containsKey(Object key);

	/** Returns true if the map holds the given value. */
	boolean containsValue(Object value);

	/** Returns the value of the given key, or null if there is none. */
	V get(Object key);

	/** Returns a read-only view of the keys. */
	Set<K> keySet();

	/** Returns a read-only view of the values. */
	Collection<V> values();

	/** Returns a read-only view of the entries. */
	Set<Map.Entry<K, V>> entrySet();
}
