/*
 * Adapts a client icon to the IIcon service interface by forwarding the content type and the image
 * bytes to the wrapped object, which is set once in the constructor.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.services.IIcon;

class Icon implements
	IIcon
{
	private com.renlador.imisarc.client.Icon mData = null;

	Icon(
		@NotNull final com.renlador.imisarc.client.Icon data)
	{
		mData = data;
	}

	@Override
	public String getContentType()
	{
		return mData.getContentType();
	}

	@Override
	@NotNull
	public byte[] getData()
	{
		return mData.getData();
	}
}
