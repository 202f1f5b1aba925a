/*
 * Stand-in for org.caudexorigo.ErrorAnalyser, a library that no registry serves: the members the
 * project calls, written from their callers. Finds the innermost cause of an error.
 */
package org.caudexorigo;

public class ErrorAnalyser
{
	public static Throwable findRootCause(Throwable t)
	{
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
		{
			root = root.getCause();
		}
		return root;
	}
}
