/*
 * Exposes the client file value held by an implementing object.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;

interface IFileValueData
{
	@NotNull
	com.renlador.imisarc.client.Property.FileValue getIMiSARChiveData();
}
