// Stand-in: replaces the maker's com.renlador.util.ReadOnlyTreeSet, which no registry serves.
package com.renlador.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A read-only sorted set holding a copy of its source. Every mutator throws
 * UnsupportedOperationException.
 *
 * @param <E> The type of the elements.
 */
public class ReadOnlyTreeSet<E> extends AbstractSet<E>
{
	private final SortedSet<E> mElements;

	/** Creates a set holding a copy of the collection, in the natural order of the elements. */
	public ReadOnlyTreeSet(Collection<? extends E> source)
	{
		mElements = Collections.unmodifiableSortedSet(new TreeSet<E>(source));
	}

	/** Creates a set holding a copy of the sorted set, ordered by the same comparator. */
	public ReadOnlyTreeSet(SortedSet<E> source)
	{
		mElements = Collections.unmodifiableSortedSet(new TreeSet<E>(source));
	}

	@Override
	public Iterator<E> iterator()
	{
		return mElements.iterator();
	}

	@Override
	public int size()
	{
		return mElements.size();
	}

	@Override
	public boolean contains(Object o)
	{
		return mElements.contains(o);
	}
}
