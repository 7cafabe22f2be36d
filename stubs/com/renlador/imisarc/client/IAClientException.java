// Stand-in for the archive server client library: IAClientException, the checked error of every server operation.
package com.renlador.imisarc.client;

import com.renlador.GlobalizedException;
import java.util.ResourceBundle;

public class IAClientException extends GlobalizedException
{
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.renlador.imisarc.client.Resources");

	/**
	 * @param key  key of the message in the client's Resources.properties
	 * @param args message arguments
	 */
	public IAClientException(String key, Object... args)
	{
		super(RESOURCES, key, args);
	}
}
