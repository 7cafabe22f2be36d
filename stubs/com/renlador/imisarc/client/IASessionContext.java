// Stand-in for the archive server client library: IASessionContext, the identity of an authenticated session.
package com.renlador.imisarc.client;

public class IASessionContext
{
	private final String mHost;
	private final int mArchiveId;
	private final String mEffectiveUserName;
	private final AuthenticationType mAuthenticationType;
	private final EntityIdType mEntityIdType;
	private final EntityIdEncoding mEntityIdEncoding;

	IASessionContext(String host, int archiveId, String effectiveUserName, AuthenticationType authenticationType,
		EntityIdType entityIdType, EntityIdEncoding entityIdEncoding)
	{
		mHost = host;
		mArchiveId = archiveId;
		mEffectiveUserName = effectiveUserName;
		mAuthenticationType = authenticationType;
		mEntityIdType = entityIdType;
		mEntityIdEncoding = entityIdEncoding;
	}

	public String getEffectiveUserName()
	{
		return mEffectiveUserName;
	}

	public AuthenticationType getAuthenticationType()
	{
		return mAuthenticationType;
	}

	public EntityIdType getEntityIdType()
	{
		return mEntityIdType;
	}

	public EntityIdEncoding getEntityIdEncoding()
	{
		return mEntityIdEncoding;
	}

	@Override
	public String toString()
	{
		return mEffectiveUserName + "@" + mHost + "/" + mArchiveId + " (" + mAuthenticationType + ")";
	}

	/**
	 * Orders contexts by host, archive, user, authentication type and id format; equal contexts share a session pool.
	 */
	public static class Comparator implements java.util.Comparator<IASessionContext>
	{
		private static final java.util.Comparator<String> TEXT = java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder());
		private static final java.util.Comparator<IASessionContext> ORDER = java.util.Comparator
			.comparing((IASessionContext c) -> c.mHost, TEXT)
			.thenComparingInt(c -> c.mArchiveId)
			.thenComparing(c -> c.mEffectiveUserName, TEXT)
			.thenComparing(c -> c.mAuthenticationType)
			.thenComparing(c -> c.mEntityIdType)
			.thenComparing(c -> c.mEntityIdEncoding);

		public Comparator()
		{
		}

		@Override
		public int compare(IASessionContext left, IASessionContext right)
		{
			return ORDER.compare(left, right);
		}
	}
}
