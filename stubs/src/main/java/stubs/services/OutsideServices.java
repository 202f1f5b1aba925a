/*
 * Stand-in for the outside HTTP services the programs call: the highlights API (indexer input),
 * the social networks' share-count APIs (002 SocialNetworkShareCount), the mobile-link service
 * (004 RedirectByUA/RedirectByUrl) and the thumbnail service (002 SiteCacheFiller's warm-up), which
 * is an image renderer and only answers a blank placeholder image. Listens on 127.0.0.1 and answers
 * from data files named at its start, read again at each request.
 */
package stubs.services;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Data files, each optional (a service whose file is not given answers 404):
 * <ul>
 * <li>highlights: a JSON array of highlights; {@code GET /highlights/list} answers those that match every
 * {@code ;}-separated clause of {@code filter} ({@code Path eq Value}, {@code Path:Value} or {@code Path=Value},
 * Path dotted into a highlight), ordered by {@code sort} ({@code Path}, ascending, or {@code Path desc}),
 * then {@code skip} and {@code limit} applied;</li>
 * <li>sharecounts: {@code {"<article url>": {"facebook": 3, "twitter": 5, "linkedin": 1, "gplus": 2}}}; each
 * network's path answers in that network's response form, an unknown URL or network counts 0;</li>
 * <li>mobilelinks: {@code {"<url>": "<mobile url>"}}; {@code GET /link?link=<url>} answers 302 to the mobile
 * address, or 200 with the body "Error: Mobile link not found".</li>
 * </ul>
 * The thumbnail service needs no file: {@code GET /?epic=...&W=..&H=..} (or {@code ?pic=}) answers a blank PNG of W x H.
 * Start with
 * {@code java -cp <stubs classpath> stubs.services.OutsideServices --port 8089 --highlights h.json --sharecounts s.json --mobilelinks m.json},
 * or in-process with {@code new OutsideServices(0, h, s, m).start()}, {@link #getPort()} and {@code close()}.
 */
public class OutsideServices implements AutoCloseable
{
	private static final ObjectMapper mapper = new ObjectMapper();

	private final HttpServer server;
	private final Path highlights;
	private final Path sharecounts;
	private final Path mobilelinks;

	public OutsideServices(int port, Path highlights, Path sharecounts, Path mobilelinks) throws IOException
	{
		this.highlights = highlights;
		this.sharecounts = sharecounts;
		this.mobilelinks = mobilelinks;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler(this::thumbnail));
		if (highlights != null)
		{
			server.createContext("/highlights/list", handler(this::highlights));
		}
		if (sharecounts != null)
		{
			server.createContext("/method/links.getStats", handler(this::facebook));
			server.createContext("/1/urls/count.json", handler(this::twitter));
			server.createContext("/countserv/count/share", handler(this::linkedin));
			server.createContext("/rpc", handler(this::gplus));
		}
		if (mobilelinks != null)
		{
			server.createContext("/link", handler(this::mobileLink));
		}
	}

	public static void main(String[] args) throws IOException
	{
		Map<String, String> opts = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			opts.put(args[i], args[i + 1]);
		}
		OutsideServices services = new OutsideServices(Integer.parseInt(opts.getOrDefault("--port", "8089")), path(opts.get("--highlights")),
				path(opts.get("--sharecounts")), path(opts.get("--mobilelinks"))).start();
		System.out.println("Outside services listening on 127.0.0.1:" + services.getPort());
	}

	private static Path path(String file)
	{
		return file == null ? null : Paths.get(file);
	}

	public OutsideServices start()
	{
		server.start();
		return this;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	private interface Answer
	{
		void answer(HttpExchange ex) throws IOException;
	}

	private static HttpHandler handler(Answer answer)
	{
		return ex -> {
			try (ex)
			{
				answer.answer(ex);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			}
		};
	}

	private void highlights(HttpExchange ex) throws IOException
	{
		List<JsonNode> list = new ArrayList<>();
		String filter = param(ex, "filter");
		for (JsonNode h : mapper.readTree(highlights.toFile()))
		{
			if (matches(h, filter))
			{
				list.add(h);
			}
		}
		String[] sort = param(ex, "sort").split(" ");
		if (!sort[0].isEmpty())
		{
			Comparator<JsonNode> order = Comparator.comparing(h -> at(h, sort[0]).asText());
			list.sort(sort.length > 1 && sort[1].equals("desc") ? order.reversed() : order);
		}
		String skip = param(ex, "skip");
		String limit = param(ex, "limit");
		int from = Math.min(list.size(), skip.isEmpty() ? 0 : Integer.parseInt(skip));
		int to = limit.isEmpty() ? list.size() : Math.min(list.size(), from + Integer.parseInt(limit));
		send(ex, 200, "application/json", mapper.writeValueAsString(list.subList(from, to)));
	}

	private static boolean matches(JsonNode h, String filter)
	{
		for (String clause : filter.split(";"))
		{
			if (clause.isEmpty())
			{
				continue;
			}
			int eq = clause.indexOf(" eq ");
			int i = eq >= 0 ? eq : clause.replace('=', ':').indexOf(':');
			if (i < 0 || !at(h, clause.substring(0, i)).asText().equals(clause.substring(i + (eq >= 0 ? 4 : 1))))
			{
				return false;
			}
		}
		return true;
	}

	private static JsonNode at(JsonNode h, String path)
	{
		return h.at("/" + path.replace('.', '/'));
	}

	private void thumbnail(HttpExchange ex) throws IOException
	{
		if (!ex.getRequestURI().getPath().equals("/") || param(ex, "epic").isEmpty() && param(ex, "pic").isEmpty())
		{
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		String w = param(ex, "W");
		String h = param(ex, "H");
		BufferedImage blank = new BufferedImage(w.matches("\\d+") ? Integer.parseInt(w) : 1, h.matches("\\d+") ? Integer.parseInt(h) : 1, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(blank, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private void facebook(HttpExchange ex) throws IOException
	{
		String url = param(ex, "urls");
		send(ex, 200, "application/json", String.format("[{\"url\":%s,\"share_count\":%d}]", quote(url), count(url, "facebook")));
	}

	private void twitter(HttpExchange ex) throws IOException
	{
		String url = param(ex, "url");
		send(ex, 200, "application/json", String.format("{\"url\":%s,\"count\":%d}", quote(url), count(url, "twitter")));
	}

	private void linkedin(HttpExchange ex) throws IOException
	{
		String url = param(ex, "url");
		int n = count(url, "linkedin");
		send(ex, 200, "text/javascript", String.format("IN.Tags.Share.handleCount({\"count\":%d,\"fCnt\":%d,\"url\":%s});", n, n, quote(url)));
	}

	/** The JSON-RPC body is an array of calls; the URL is the first call's params.id. */
	private void gplus(HttpExchange ex) throws IOException
	{
		String url;
		try (InputStream in = ex.getRequestBody())
		{
			url = mapper.readTree(in).at("/0/params/id").asText();
		}
		send(ex, 200, "application/json", String.format("[{\"id\":\"p\",\"result\":{\"id\":%s,\"metadata\":{\"globalCounts\":{\"count\":%d}}}}]", quote(url), count(url, "gplus")));
	}

	/** The link comes unencoded after "link=", so it is the whole rest of the query. */
	private void mobileLink(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery();
		String link = query == null || !query.startsWith("link=") ? "" : URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
		JsonNode mobile = mapper.readTree(mobilelinks.toFile()).get(link);
		if (mobile != null)
		{
			ex.getResponseHeaders().set("Location", mobile.asText());
			send(ex, 302, "text/plain", "");
		}
		else
		{
			send(ex, 200, "text/plain", "Error: Mobile link not found");
		}
	}

	private int count(String url, String net) throws IOException
	{
		return mapper.readTree(sharecounts.toFile()).path(url).path(net).asInt();
	}

	private static String param(HttpExchange ex, String name)
	{
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			if (pair.startsWith(name + "="))
			{
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String quote(String s) throws IOException
	{
		return mapper.writeValueAsString(s);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(bytes);
			}
		}
	}
}
