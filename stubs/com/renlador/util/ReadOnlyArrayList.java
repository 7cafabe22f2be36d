// Stand-in: replaces the maker's com.renlador.util.ReadOnlyArrayList, which no registry serves.
package com.renlador.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * A read-only list holding a snapshot copy of its source, in the source's order. Every mutator
 * throws UnsupportedOperationException.
 *
 * @param <E> The type of the elements.
 */
public class ReadOnlyArrayList<E> extends AbstractList<E> implements IReadOnlyList<E>, RandomAccess
{
	private final Object[] mElements;

	/** Creates an empty list. */
	public ReadOnlyArrayList()
	{
		mElements = new Object[0];
	}

	/** Creates a list holding a copy of the elements of the collection. */
	public ReadOnlyArrayList(Collection<? extends E> source)
	{
		mElements = source.toArray();
	}

	/** Creates a list holding a copy of the elements of the read-only list. */
	public ReadOnlyArrayList(IReadOnlyList<? extends E> source)
	{
		mElements = new Object[source.size()];
		for (int i = 0; i < mElements.length; i++)
			mElements[i] = source.get(i);
	}

	@Override
	@SuppressWarnings("unchecked")
	public E get(int index)
	{
		if (0 > index || mElements.length <= index)
			throw new IndexOutOfBoundsException("Index " + index + " out of bounds for length " + mElements.length);
		return (E) mElements[index];
	}

	@Override
	public int size()
	{
		return mElements.length;
	}
}
