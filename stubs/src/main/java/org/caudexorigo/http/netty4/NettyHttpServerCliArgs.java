/*
 * Stand-in for org.caudexorigo.http.netty4.NettyHttpServerCliArgs, a library that no registry
 * serves: the members the project calls, written from their callers. Options: -r/--root <folder>
 * (required), -h/--host <host> (default 127.0.0.1), -p/--port <port> (default 8080).
 */
package org.caudexorigo.http.netty4;

public class NettyHttpServerCliArgs
{
	private String rootDirectory;
	private String host = "127.0.0.1";
	private int port = 8080;

	public NettyHttpServerCliArgs(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (i + 1 == args.length)
			{
				throw new IllegalArgumentException("missing value for option " + args[i]);
			}
			switch (args[i])
			{
			case "-r", "--root" -> rootDirectory = args[++i];
			case "-h", "--host" -> host = args[++i];
			case "-p", "--port" -> port = Integer.parseInt(args[++i]);
			default -> throw new IllegalArgumentException("unknown option " + args[i] + "; options: -r/--root <folder> -h/--host <host> -p/--port <port>");
			}
		}
		if (rootDirectory == null)
		{
			throw new IllegalArgumentException("missing option -r/--root <folder>");
		}
	}

	public String getRootDirectory()
	{
		return rootDirectory;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
