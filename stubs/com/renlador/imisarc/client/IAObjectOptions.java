// Stand-in for the archive server client library: IAObjectOptions, id format and id kind of object-store calls.
package com.renlador.imisarc.client;

public class IAObjectOptions
{
	private IAObjectIdType mIdType = IAObjectIdType.ID192;
	private IAObjectIdEncoding mIdEncoding = IAObjectIdEncoding.BASE16;
	private IAObjectIdKind mIdKind = IAObjectIdKind.UNKNOWN;

	public void setIdType(IAObjectIdType value)
	{
		mIdType = value;
	}

	public void setIdEncoding(IAObjectIdEncoding value)
	{
		mIdEncoding = value;
	}

	public void setIdKind(IAObjectIdKind value)
	{
		mIdKind = value;
	}

	IAObjectIdType getIdType()
	{
		return mIdType;
	}

	IAObjectIdEncoding getIdEncoding()
	{
		return mIdEncoding;
	}

	IAObjectIdKind getIdKind()
	{
		return mIdKind;
	}
}
