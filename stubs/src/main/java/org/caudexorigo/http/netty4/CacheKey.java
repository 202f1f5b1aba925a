/*
 * Stand-in for org.caudexorigo.http.netty4.CacheKey, a library that no registry serves: the members
 * the project calls, written from their callers. Names one cached response (path and encoding) and
 * how long it lives.
 */
package org.caudexorigo.http.netty4;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CacheKey
{
	final long ttlMillis;
	private final String path;
	private final String encoding;

	public CacheKey(long ttl, TimeUnit unit, String path, String encoding)
	{
		this.ttlMillis = unit.toMillis(ttl);
		this.path = path;
		this.encoding = encoding;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CacheKey && ((CacheKey) o).path.equals(path) && ((CacheKey) o).encoding.equals(encoding);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(path, encoding);
	}
}
