/*
 * Stand-in for org.caudexorigo.io.NullOutputStream, a library that no registry serves: the members
 * the project calls, written from their callers. Drops every byte written to it.
 */
package org.caudexorigo.io;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream
{
	@Override
	public void write(int b)
	{
	}
}
