// Stand-in: replaces the maker's com.renlador.IAutoCloseable, which no registry serves.
package com.renlador;

/** An object holding resources that close releases. */
public interface IAutoCloseable
{
	void close() throws Exception;
}
