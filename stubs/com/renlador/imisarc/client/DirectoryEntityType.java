// Stand-in for the archive server client library: enum DirectoryEntityType (in-memory replacement).
package com.renlador.imisarc.client;

public enum DirectoryEntityType
{
	USER, GROUP
}
