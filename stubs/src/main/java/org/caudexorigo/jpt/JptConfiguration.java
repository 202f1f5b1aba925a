/*
 * Stand-in for org.caudexorigo.jpt.JptConfiguration, the template engine's settings, from a library
 * that no registry serves: the members the project calls, written from their callers. Read from
 * system properties: "environment" (default "development"), "full_errors" (default false).
 */
package org.caudexorigo.jpt;

public class JptConfiguration
{
	public static String active_enviroment()
	{
		return System.getProperty("environment", "development");
	}

	/** Templates are reloaded when their file changes, everywhere but in production. */
	public static boolean checkModified()
	{
		return !"production".equals(active_enviroment());
	}

	public static boolean fullErrors()
	{
		return Boolean.getBoolean("full_errors");
	}

	public static String encoding()
	{
		return "UTF-8";
	}
}
