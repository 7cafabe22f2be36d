// Stand-in: replaces the maker's com.renlador.util.IReadOnlyList, which no registry serves.
package com.renlador.util;

/**
 * A read-only, ordered list.
 *
 * @param <E> The type of the elements.
 */
public interface IReadOnlyList<E> extends Iterable<E>
{
	/** Returns the element at the given index. */
	E get(int index);

	/** Returns the number of elements. */
	int size();

	/** Returns true if the list has no elements. */
	boolean isEmpty();

	/** Returns true if the list holds an element equal to the given object. */
	boolean contains(Object o);
}
