/*
 * Test and run helper, not a stand-in itself: starts the Solr stand-in (module stubs/solr,
 * stubs.solr.SolrLauncher) as a child process and stops it.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * {@link #start()} runs Solr on a free loopback port with a fresh temporary Solr home and the
 * news-highlights core; {@link #close()} kills it and deletes that home.
 * <p>
 * It finds the repo root by walking up from the working directory to the folder holding
 * stubs/solr/target/classpath.txt (written when the solr-launcher module is built).
 *
 * <pre>
 * try (SolrProcess solr = SolrProcess.start()) {
 *     System.setProperty("solr.endpoints", solr.getCoreUrl()); // http://127.0.0.1:&lt;port&gt;/solr/news-highlights
 *     ...
 * }
 * </pre>
 */
public class SolrProcess implements AutoCloseable
{
	private final Process process;
	private final Path home;
	private final int port;

	private SolrProcess(Process process, Path home, int port)
	{
		this.process = process;
		this.home = home;
		this.port = port;
	}

	public static SolrProcess start() throws Exception
	{
		Path root = Paths.get("").toAbsolutePath();
		while (!Files.exists(root.resolve("stubs/solr/target/classpath.txt")))
		{
			root = root.getParent();
			if (root == null)
				throw new IllegalStateException("stubs/solr/target/classpath.txt not found above " + Paths.get("").toAbsolutePath() + ": build the solr-launcher module first");
		}
		Path launcher = root.resolve("stubs/solr/target");
		String cp = launcher.resolve("classes") + File.pathSeparator + Files.readString(launcher.resolve("classpath.txt")).trim();

		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path home = Files.createTempDirectory("solr-home");

		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-Dorg.slf4j.simpleLogger.defaultLogLevel=warn", "-Dsolr.log.dir=" + home.resolve("logs"), "-cp", cp,
				"stubs.solr.SolrLauncher", Integer.toString(port), home.toString()).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroyForcibly));
		SolrProcess solr = new SolrProcess(p, home, port);

		// passes the child's warnings and errors on to stderr and watches for the ready line
		CompletableFuture<Boolean> ready = new CompletableFuture<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					if (line.startsWith("SOLR READY"))
						ready.complete(true);
					else
						System.err.println("[solr] " + line);
				}
			}
			catch (IOException e)
			{
			}
			ready.complete(false);
		}, "solr-output");
		reader.setDaemon(true);
		reader.start();

		try
		{
			if (!ready.get(90, TimeUnit.SECONDS))
				throw new IllegalStateException("Solr ended before it was ready");
		}
		catch (Exception e)
		{
			solr.close();
			throw e;
		}
		return solr;
	}

	public String getCoreUrl()
	{
		return "http://127.0.0.1:" + port + "/solr/news-highlights";
	}

	@Override
	public void close()
	{
		process.destroyForcibly();
		try
		{
			process.waitFor(30, TimeUnit.SECONDS);
			try (Stream<Path> files = Files.walk(home))
			{
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		catch (Exception e)
		{
		}
	}
}
