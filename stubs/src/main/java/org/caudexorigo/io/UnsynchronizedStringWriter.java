/*
 * Stand-in for org.caudexorigo.io.UnsynchronizedStringWriter, a library that no registry serves:
 * the members the project calls, written from their callers. A StringWriter over a StringBuilder.
 */
package org.caudexorigo.io;

import java.io.Writer;

public class UnsynchronizedStringWriter extends Writer
{
	private final StringBuilder buf = new StringBuilder();

	@Override
	public void write(char[] cbuf, int off, int len)
	{
		buf.append(cbuf, off, len);
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public String toString()
	{
		return buf.toString();
	}
}
