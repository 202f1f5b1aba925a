/*
 * Stand-in for org.caudexorigo.cli.CliFactory, a library that no registry serves: the members the
 * project calls, written from their callers. Builds an arguments object from the command line by
 * handing the arguments to its String[] constructor.
 */
package org.caudexorigo.cli;

public class CliFactory
{
	public static <T> T parseArguments(Class<T> argsClass, String... args) throws Exception
	{
		return argsClass.getConstructor(String[].class).newInstance((Object) args);
	}
}
