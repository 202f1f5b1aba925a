/*
 * Runs the news database service: main subscribes the shared broker to the indexer topic and the
 * environment's cache topic, then rebuilds news.db every five minutes. Each rebuild path builds
 * the file, loads it into NewsDb and pushes it to every frontend under buildLock, then collects
 * the items. The full rebuild also prints a line per selected item and publishes to the cache
 * topic, which starts a CacherConsumer that calls CacheFiller. The broker, frontends and lock are
 * static and set up at class load, so the broker connects as soon as the class is used.
 */
package pt.sapo.hp24.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.concurrent.CustomExecutors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.types.NetAction;
import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.SiteCacheFiller;
import pt.sapo.hp24.db.tools.UploadTo;

public class DbBuilder {
	private static Logger log = LoggerFactory.getLogger(DbBuilder.class);
	/**
	 * Single thread, so scheduled full rebuilds never overlap each other; broker-triggered
	 * rebuilds run on Broker's pool and are kept apart only by buildLock.
	 */
	private final static ScheduledExecutorService shed_exec = CustomExecutors.newScheduledThreadPool(1, "sched-exec");
	private static Broker broker = new Broker();
	/**
	 * Upload and cache-fill targets as host:port, chosen once from the environment property.
	 */
	static List<String> frontends = new ArrayList<String>();
	final static String environment = System.getProperty("environment", "staging");

	/**
	 * Serialises building, loading and uploading news.db across the scheduled rebuild and the
	 * broker-triggered rebuilds.
	 */
	public static Object buildLock = new int[1];
	static {
		System.out.println("loading settings for " + environment);

		// Exact, case-sensitive match: production gets five hosts, local gets one, and any other
		// value, including the default staging, gets one staging host.
		if (environment.equals("production")) {
			frontends.add("10.135.32.151:8082");
			frontends.add("10.135.32.152:8082");
			frontends.add("10.135.32.153:8082");
			frontends.add("10.135.32.154:8082");
			frontends.add("10.135.32.155:8082");
		} else if (environment.equals("local")) {
			frontends.add("127.0.0.1:8082");
		} else {
			frontends.add("10.135.20.13:8080");
		}
	}

	/**
	 * The topic name ends with the environment, e.g. staging gives .../db/cache/staging, so each
	 * environment warms only its own caches.
	 */
	private final static String QUEUE_DB = String.format("/sapo/24h/db/cache/%s", environment);
	
	private final static String QUEUE_INDEXER = "/sapo/24h/indexer/updated";

	
	public static void main(String[] args) {
		Runnable ardinadb_builder = new Runnable() {
			public void run() {
				long start = System.currentTimeMillis();
				log.info("#1Inicio do updatedb");
				buildAndUpload();
				log.info("#1Fim do updatedb");
				log.info("Total time: {}s", (System.currentTimeMillis() - start) / 1000);
			}
		};

		try {
			// If either subscription throws, the error is printed and the schedule below still
			// starts.
			broker.consume(NetAction.DestinationType.TOPIC, QUEUE_INDEXER);
			broker.consumeWarmerCache(NetAction.DestinationType.TOPIC, QUEUE_DB);
		} catch (Throwable e) {

			e.printStackTrace();
		}



		// Fixed delay: the first run starts immediately and each next run starts five minutes
		// after the previous one finishes, so a slow build pushes later runs back.
		shed_exec.scheduleWithFixedDelay(ardinadb_builder, 0, 5, TimeUnit.MINUTES);
	}
	/**
	 * Synchronized on the class, a different monitor from buildLock, so it can read news.db while
	 * a rebuild is writing it. Returns null when ./news.db is absent or reading fails; otherwise
	 * the list comes from NewsDb's static accessor.
	 */
	public static synchronized List<NewsItem> getAllDocs() {
		File adbFile = new File("./news.db");
		if (adbFile.exists()) {
			try {
				try (FileInputStream fis = new FileInputStream(adbFile); ObjectInputStream in = new ObjectInputStream(fis);) {
					NewsDb ard = (NewsDb) in.readObject();
					return NewsDb.getAllArticles();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}

		return null;
	}
	/**
	 * Deserializes ./news.db relative to the working directory; returns null when the file is
	 * missing or on any read or cast failure.
	 */
	public static synchronized NewsDb getNewsDb() {
		File adbFile = new File("./news.db");
		if (adbFile.exists()) {
			try {
				try (FileInputStream fis = new FileInputStream(adbFile); ObjectInputStream in = new ObjectInputStream(fis);) {
					return (NewsDb) in.readObject();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}

		return null;
	}
	
	
	

	/**
	 * Full rebuild. Returns the combined item list, or null if anything throws before the list is
	 * assembled; errors are logged by root cause and not rethrown.
	 */
	public static List<NewsItem> buildAndUpload() {
		List<NewsItem> docs = null;
		File toUpload = null;
		try {
				// Held through the build, the load and every upload, so a broker-triggered rebuild
				// cannot replace news.db while it is being sent.
				synchronized (buildLock) {
					NewsDbBuilder.build();
					Path path = Paths.get("./news.db");
					Files.readAllBytes(path);
					NewsDb.build(new FileInputStream("./news.db"));
					toUpload = new File(path.toUri());
				// Each frontend gets up to three attempts, and only an HTTP 200 counts as success.
				// A non-200 reply uses up an attempt without waiting, and after three failures the
				// loop moves to the next host without raising an error.
				for (String host : frontends) {
					int max_retries = 3;
					int i = max_retries;
					while (i > 0) {
						try {
							if (UploadTo.chunked(String.format("http://%s/updatedb", host), toUpload) == 200) {
								break;
							}
						}
						catch (Throwable t) {
							log.error(t.toString());
							// The wait shrinks with each attempt: i=3 gives 3000-333=2667 ms, i=2
							// gives 2500 ms, and i=1 gives 2000 ms.
							int sleep = 3000 - 1000 / i;
							log.error("Sleeping {} milliseconds", sleep);
							Thread.sleep(sleep);
						}
						i--;
					}
				}
				}
				// Done outside the lock, so the lists reflect whatever NewsDb holds at this
				// moment.
				docs = NewsDb.getAllArticles();
				docs.addAll(NewsDb.getAllHeadlines());
				docs.addAll(NewsDb.getAllEditorial());
				docs.addAll(NewsDb.getAllLatestNews());
				docs.addAll(NewsDb.getAllLusaLatestNews());
				// Truncated to whole seconds before formatting, in the JVM's default time zone.
				long epoch = System.currentTimeMillis() / 1000;
				String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(epoch * 1000));
				// one log line per document coming from the selected hosts
				for (NewsItem doc : docs) {
					String host = doc.getHost();
					// Substring match, so any host containing one of these names is also logged.
					if (StringUtils.contains(host, "www.portal.example") || StringUtils.contains(host, "desporto.portal.example")
							|| StringUtils.contains(host, "tek.portal.example") || StringUtils.contains(host, "cinema.portal.example")
							|| StringUtils.contains(host, "www.tsf.pt") || StringUtils.contains(host, "www.sol.pt")
							|| StringUtils.contains(host, "www.ionline.pt") || StringUtils.contains(host, "www.jn.pt")
							|| StringUtils.contains(host, "www.dn.pt") || StringUtils.contains(host, "www.cmjornal.xl.pt")
							|| StringUtils.contains(host, "www.record.xl.pt")
							|| StringUtils.contains(host, "diariodigital.portal.example")
							|| StringUtils.contains(host, "www.ojogo.pt")
							) {
						String hasBody;
						if (doc.getBody()!= null && !doc.getBody().isEmpty()) {
							hasBody = "true";
						} else {
							hasBody = "false";
						}


						// Semicolon-separated fields: date, host, url, a fixed dash, whether the
						// body is non-empty, the gallery flag and the video flag.
						System.out.println("###i### " + date + ";" + doc.getHost() + ";" + doc.getUrl() + ";"
								 + "-" + ";" + hasBody + ";"
								+ doc.getHasImageGallery() + ";" + doc.getHasVideos());
					}
				}


				// Reached only when everything above succeeded; the cache-topic subscription set
				// up in main turns this message into a CacherConsumer run.
				broker.publish(NetAction.DestinationType.TOPIC, QUEUE_DB, "-");

		} catch (Throwable t) {
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}

		return docs;
	}
	/**
	 * Same sequence as buildAndUpload, but it builds only editorial content and neither prints
	 * item lines nor publishes to the cache topic.
	 */
	public static List<NewsItem> buildEditorialAndUpload() {
		List<NewsItem> docs = null;
		File toUpload = null;
		try {
				synchronized (buildLock) {
					NewsDbBuilder.buildEditorial();
					Path path = Paths.get("./news.db");
					NewsDb.build(new FileInputStream("./news.db"));
					toUpload = new File(path.toUri());
				for (String host : frontends) {
					int max_retries = 3;
					int i = max_retries;
					while (i > 0) {
						try {
							if (UploadTo.chunked(String.format("http://%s/updatedb", host), toUpload) == 200) {
								break;
							}
						}
						catch (Throwable t) {
							log.error(t.toString());
							int sleep = 3000 - 1000 / i;
							log.error("Sleeping {} milliseconds", sleep);
							Thread.sleep(sleep);
						}
						i--;
					}
				}
				}
				docs = NewsDb.getAllArticles();
				docs.addAll(NewsDb.getAllHeadlines());
				docs.addAll(NewsDb.getAllEditorial());
				docs.addAll(NewsDb.getAllLatestNews());
				docs.addAll(NewsDb.getAllLusaLatestNews());

		} catch (Throwable t) {
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}

		return docs;
	}
	/**
	 * Like buildEditorialAndUpload, but passes the one url to the builder unchanged, even when it
	 * is null.
	 */
	public static List<NewsItem> buildEditorialArticleAndUpload(String url) {
		List<NewsItem> docs = null;
		File toUpload = null;
		try {
				synchronized (buildLock) {
					NewsDbBuilder.buildEditorialArticle(url);
					Path path = Paths.get("./news.db");
					NewsDb.build(new FileInputStream("./news.db"));
					toUpload = new File(path.toUri());
				for (String host : frontends) {
					int max_retries = 3;
					int i = max_retries;
					while (i > 0) {
						try {
							if (UploadTo.chunked(String.format("http://%s/updatedb", host), toUpload) == 200) {
								break;
							}
						}
						catch (Throwable t) {
							log.error(t.toString());
							int sleep = 3000 - 1000 / i;
							log.error("Sleeping {} milliseconds", sleep);
							Thread.sleep(sleep);
						}
						i--;
					}
				}
				}
				docs = NewsDb.getAllArticles();
				docs.addAll(NewsDb.getAllHeadlines());
				docs.addAll(NewsDb.getAllEditorial());
				docs.addAll(NewsDb.getAllLatestNews());
				docs.addAll(NewsDb.getAllLusaLatestNews());

		} catch (Throwable t) {
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}

		return docs;
	}

	/**
	 * Fills caches for the fixed site name on every frontend; failures are logged, not thrown.
	 */
	public static void CacheFiller(List<NewsItem> docs) {
		try {
			SiteCacheFiller.fill("24.portal.example", docs, frontends);
		} catch (Throwable t) {
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
	}
}
