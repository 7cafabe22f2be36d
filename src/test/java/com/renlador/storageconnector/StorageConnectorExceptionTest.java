package com.renlador.storageconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class StorageConnectorExceptionTest
{
	// The message is the bundle's text for the key with the arguments in it; a cause stays the cause.
	@Test
	void messageIsTheBundleTextWithTheArguments()
	{
		final IOException cause = new IOException("disk full");
		final StorageConnectorException e =
				new StorageConnectorException("ERR_IAOBJECT_COMMIT", cause, "obj-1", "archive-a");
		assertEquals("The object obj-1 could not be saved (archive archive-a).", e.getMessage());
		assertSame(cause, e.getCause());

		assertEquals("The entity is not of type Class.",
				new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class").getMessage());
	}
}
