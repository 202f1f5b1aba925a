/*
 * Stand-in for the production Solr servers: runs a real Solr 8 on 127.0.0.1 with the
 * news-highlights core, in a JVM of its own (Solr 8 never shares a classpath with SolrJ 6).
 */
package stubs.solr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Serves 127.0.0.1:&lt;port&gt;/solr; the core's home (solr.xml, core.properties, conf/) ships in
 * 003_indexer/src/main/solr and is packed here as the resource folder solr-home.
 * <p>
 * Usage: {@code java -cp target/classes:$(cat target/classpath.txt) stubs.solr.SolrLauncher <port> <solrHomeDir>}.
 * The shipped home is copied into solrHomeDir when that holds no core yet; prints {@code SOLR READY <port>}
 * once started and runs until killed.
 */
public class SolrLauncher
{
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		Path home = Paths.get(args[1]).toAbsolutePath();

		if (!Files.exists(home.resolve("news-highlights/core.properties")))
		{
			Path shipped = Paths.get(SolrLauncher.class.getResource("/solr-home/solr.xml").toURI()).getParent();
			try (Stream<Path> files = Files.walk(shipped))
			{
				for (Path src : (Iterable<Path>) files::iterator)
				{
					Path dst = home.resolve(shipped.relativize(src).toString());
					if (Files.isDirectory(src))
						Files.createDirectories(dst);
					else
						Files.copy(src, dst);
				}
			}
		}

		JettyConfig config = JettyConfig.builder().setHost("127.0.0.1").setPort(port).setContext("/solr").stopAtShutdown(true).build();
		JettySolrRunner solr = new JettySolrRunner(home.toString(), config);
		solr.start();
		System.out.println("SOLR READY " + solr.getLocalPort());
		System.out.flush();
		Thread.currentThread().join();
	}
}
