// Stand-in: replaces the maker's com.renlador.util.Pair, which no registry serves.
package com.renlador.util;

import java.util.Objects;

/**
 * An immutable pair of values. Pairs compare by their first part and then by their second part
 * (null before any value), so they can serve as keys of sorted maps; both parts must then be
 * Comparable.
 *
 * @param <F> The type of the first part.
 * @param <S> The type of the second part.
 */
public class Pair<F, S> implements Comparable<Pair<F, S>>
{
	private final F mFirst;
	private final S mSecond;

	public Pair(F first, S second)
	{
		mFirst = first;
		mSecond = second;
	}

	public F getFirst()
	{
		return mFirst;
	}

	public S getSecond()
	{
		return mSecond;
	}

	@Override
	public int compareTo(Pair<F, S> other)
	{
		final int result = compare(mFirst, other.mFirst);
		return 0 != result ? result : compare(mSecond, other.mSecond);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b)
	{
		if (a == b)
			return 0;
		if (null == a)
			return -1;
		if (null == b)
			return 1;
		return ((Comparable) a).compareTo(b);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Pair))
			return false;
		final Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(mFirst, mSecond);
	}

	@Override
	public String toString()
	{
		return "(" + mFirst + ", " + mSecond + ")";
	}
}
