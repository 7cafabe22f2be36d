// Stand-in: replaces the maker's com.renlador.util.ILargeReadOnlyList, which no registry serves.
package com.renlador.util;

import java.util.Collection;
import java.util.ListIterator;

/**
 * A read-only, ordered list whose size and indices are longs.
 *
 * @param <E> The type of the elements.
 */
public interface ILargeReadOnlyList<E> extends Iterable<E>
{
	/** Returns the number of elements. */
	long size();

	/** Returns true if the list has no elements. */
	boolean isEmpty();

	/** Returns true if the list holds an element equal to the given object. */
	boolean contains(Object o);

	/** Returns true if the list holds an element equal to each of the given objects. */
	boolean containsAll(Collection<?> c);

	/** Returns the elements in order. */
	Object[] toArray();

	/** Returns the elements in order, in the given array if it is large enough. */
	<T> T[] toArray(T[] a);

	/** Returns the element at the given index. */
	E get(long index);

	/** Returns the index of the first element equal to the given object, or -1. */
	long indexOf(Object o);

	/** Returns the index of the last element equal to the given object, or -1. */
	long lastIndexOf(Object o);

	/** Returns an iterator over the elements, from the first. */
	ListIterator<E> listIterator();

	/** Returns an iterator over the elements, from the given index. */
	ListIterator<E> listIterator(long index);

	/** Returns the elements from fromIndex (inclusive) to toIndex (exclusive). */
	ILargeReadOnlyList<E> subList(long fromIndex, long toIndex);
}
