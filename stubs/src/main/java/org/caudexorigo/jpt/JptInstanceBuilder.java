/*
 * Stand-in for org.caudexorigo.jpt.JptInstanceBuilder, from a library that no registry serves: the
 * members the project calls, written from their callers. Parses each template once (again when its
 * file changed, if JptConfiguration.checkModified()).
 */
package org.caudexorigo.jpt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JptInstanceBuilder
{
	private static final Map<URI, JptInstance> instances = new ConcurrentHashMap<>();

	public static JptInstance getJptInstance(URI templateUri)
	{
		try
		{
			JptInstance jpt = instances.get(templateUri);
			if (jpt == null || (JptConfiguration.checkModified() && Files.getLastModifiedTime(Paths.get(templateUri)).toMillis() != jpt.lastModified))
			{
				jpt = new JptInstance(templateUri);
				instances.put(templateUri, jpt);
			}
			return jpt;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
