/*
 * Stand-in for org.caudexorigo.concurrent.CustomExecutors, a library that no registry serves: the
 * members the project calls, written from their callers. Thread pools whose threads carry a name.
 */
package org.caudexorigo.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomExecutors
{
	public static ExecutorService newThreadPool(int nThreads, String name)
	{
		return Executors.newFixedThreadPool(nThreads, named(name));
	}

	public static ScheduledExecutorService newScheduledThreadPool(int nThreads, String name)
	{
		return Executors.newScheduledThreadPool(nThreads, named(name));
	}

	private static ThreadFactory named(String name)
	{
		AtomicInteger count = new AtomicInteger();
		return r -> new Thread(r, name + "-" + count.incrementAndGet());
	}
}
