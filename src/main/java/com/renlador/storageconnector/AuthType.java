package com.renlador.storageconnector;

/**
 * An enumeration for IA authentication types
 */
public enum AuthType
{
	/**
	 * Preshared key authentication
	 */
	PRE_SHARED_KEY(0),
	
	/**
	 * Local credential authentication
	 */
	LOCAL_CREDENTIALS(1),
	
	/**
	 * LDAP authentication
	 */
	LDAP_CREDENTIALS(2),
	
	/**
	 * Service ticket authentication
	 */
	KERBEROS5_SERVICE_TICKET(3),

	/**
	 * Pre-authenticate authentication
	 */
	PRE_AUTHENTICATE(4096);
	
	private final int mValue;
	
	AuthType(final int value)
	{
		mValue = value;
	}
	
	int value()
	{
		return mValue;
	}
	
	/**
	 * Overloads the built-in valueOf(String) to look up by number; a linear scan that throws
	 * IllegalArgumentException for unlisted numbers such as 5.
	 */
	static AuthType valueOf(final int value)
	{
		for (AuthType e : AuthType.values())
			if (value == e.value())
				return e;
		throw new IllegalArgumentException("Enum type has no constant with the specified value");
	}
}
