// Stand-in: replaces the maker's com.renlador.util.ILargeReadOnlyList, which no registry serves.
package com.renlador.util;

/**
 * A read-only, ordered list whose size and indices are longs.
 *
 * @param <E> The type of the elements.
 */
public interface ILargeReadOnlyList<E> extends Iterable<E>
{
	/** Returns the number of elements. */
	long size();
}
