/*
 * Stand-in for org.caudexorigo.io.IOUtils, a library that no registry serves: the members the
 * project calls, written from their callers. Reads a whole stream as text.
 */
package org.caudexorigo.io;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
	public static String toString(InputStream in, String charset) throws IOException
	{
		return new String(in.readAllBytes(), charset);
	}
}
