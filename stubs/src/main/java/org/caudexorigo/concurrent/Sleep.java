/*
 * Stand-in for org.caudexorigo.concurrent.Sleep, a library that no registry serves: the members
 * the project calls, written from their callers. Pauses the current thread.
 */
package org.caudexorigo.concurrent;

public class Sleep
{
	public static void time(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
