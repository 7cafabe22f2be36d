// Stand-in: replaces the maker's com.renlador.util.BitVector64, which no registry serves.
package com.renlador.util;

/**
 * A 64-bit vector of flags addressed by masks. The masks made by createMask are 1, 2, 4, ... in
 * order.
 */
public final class BitVector64
{
	private long mData;

	public BitVector64(long data)
	{
		mData = data;
	}

	/** Returns the first mask, 1. */
	public static long createMask()
	{
		return createMask(0L);
	}

	/** Returns the mask following the given one (1 after 0). */
	public static long createMask(long previous)
	{
		if (0L == previous)
			return 1L;
		if (Long.MIN_VALUE == previous)
			throw new IllegalStateException("No mask follows the top bit.");
		return previous << 1;
	}

	/** Returns true if every bit of the mask is set. */
	public boolean getBit(long mask)
	{
		return (mData & mask) == mask;
	}

	/** Sets or clears the bits of the mask. */
	public void setBit(long mask, boolean value)
	{
		if (value)
			mData |= mask;
		else
			mData &= ~mask;
	}

	public long getData()
	{
		return mData;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof BitVector64 && mData == ((BitVector64) o).mData;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(mData);
	}
}
