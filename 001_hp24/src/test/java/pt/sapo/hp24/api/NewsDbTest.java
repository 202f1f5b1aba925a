/*
 * Tests NewsDb's static database. Each test fills it through one of the build overloads, and the
 * build writes ./news.db; the test then checks the lookups by slug, URL, section, editorial, host
 * latest news and wire list. Every build replaces the state left by earlier ones, so each test
 * sets up everything it reads. The file is removed before all tests and after each test, so no
 * test sees another's data.
 */
package pt.sapo.hp24.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NewsDbTest {

	private static final File DB = new File("./news.db");

	@BeforeAll
	static void noStaleDb() {
		// NewsDb reads ./news.db when its class loads.
		DB.delete();
	}

	@AfterEach
	void removeDb() {
		DB.delete();
		new File("./buildEditorial.db").delete();
	}

	/**
	 * A minimal item under one fixed host: the URL ends in the slug, and the next-by-position link
	 * is "next-" plus the slug, so a test can tell which item's link survived a replacement.
	 */
	static NewsItem item(String slug, String section, int position) {
		NewsItem ni = new NewsItem("http://24.sapo.pt/" + slug);
		ni.setSlug(slug);
		ni.setTitle("Title " + slug);
		ni.setHost("24.sapo.pt");
		ni.setSections(new HashSet<>(Collections.singleton(section)));
		ni.setPosition(position);
		ni.setNextByPosition("next-" + slug);
		ni.setPubDate(new Date());
		return ni;
	}

	static List<String> slugs(List<NewsItem> items) {
		return items.stream().map(NewsItem::getSlug).collect(Collectors.toList());
	}

	/**
	 * Full six-list build: the articles double as the latest news of their single host, the wire
	 * list holds one item "wire", and the last list is empty.
	 */
	static void buildFull(List<NewsItem> editorial, List<NewsItem> headlines, List<NewsItem> articles) {
		HashMap<String, List<NewsItem>> latest = new HashMap<>();
		latest.put("24.sapo.pt", new ArrayList<>(articles));
		NewsDb.build(editorial, headlines, articles, latest, new ArrayList<>(Arrays.asList(item("wire", "actualidade", 0))), new ArrayList<>());
	}

	@Test
	void buildWritesNewsDbThatLoadsBackBySlugUrlAndSection() throws Exception {
		NewsItem sport = item("golo", "desporto", 1);
		sport.setSocialShares(new HashMap<>(Collections.singletonMap("facebook", 3)));
		// Builds, saves a copy of news.db, builds different content, then reloads the copy through
		// the stream overload. The lookups must then show the first build's items, so
		// build(InputStream) replaces the whole state.
		buildFull(Arrays.asList(item("ed", "economia", 1)), Arrays.asList(item("head", "vida", 2)), Arrays.asList(sport, item("chip", "tecnologia", 3)));
		File saved = new File("./saved.db");
		Files.copy(DB.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);

		buildFull(Collections.emptyList(), Arrays.asList(item("other", "vida", 1)), Collections.emptyList());
		try (FileInputStream in = new FileInputStream(saved)) {
			NewsDb.build(in);
		}
		assertEquals("Title golo", NewsDb.getArticleBySlug("golo").getTitle());
		assertEquals(4, NewsDb.getArticleByUrl("http://24.sapo.pt/golo").getSocialActionCount());
		assertEquals(Arrays.asList("chip"), slugs(NewsDb.getSection("tecnologia")));
		assertEquals(Arrays.asList("ed"), slugs(NewsDb.getAllEditorial()));
		assertEquals(Arrays.asList("wire"), slugs(NewsDb.getAllLusaLatestNews()));
		saved.delete();
	}

	@Test
	void sectionBucketsListEditorialThenHeadlinesThenArticles() {
		NewsItem opinion = item("op", "economia", 4);
		opinion.setSections(new HashSet<>(Arrays.asList("economia", "opiniao")));
		buildFull(Arrays.asList(item("e1", "vida", 1)), Arrays.asList(item("h1", "vida", 2)), Arrays.asList(item("a1", "vida", 3), opinion));

		// A section bucket lists editorial items first, then headlines, then articles.
		assertEquals(Arrays.asList("e1", "h1", "a1"), slugs(NewsDb.getSection("vida")));
		// The item tagged both economia and opiniao shows up only under opiniao, so economia stays
		// empty.
		assertEquals(Arrays.asList("op"), slugs(NewsDb.getSection("opiniao")));
		assertTrue(NewsDb.getSection("economia").isEmpty());
		// A blank section name gives the whole article list, a1 then op, in the order given.
		assertEquals(Arrays.asList("a1", "op"), slugs(NewsDb.getSection(" ")));
		// An unknown host gives an empty list rather than null.
		assertTrue(NewsDb.getAllLatestNews("unknown.example").isEmpty());
		assertEquals(2, NewsDb.getAllLatestNews("24.sapo.pt").size());
	}

	@Test
	void lookupsKeepTheArticleOverItsLatestNewsCopy() {
		NewsItem article = item("a1", "vida", 1);
		article.setScore(5);
		NewsItem copy = item("a1", "vida", 1);
		copy.setNextByHost("a0");
		HashMap<String, List<NewsItem>> latest = new HashMap<>();
		latest.put("24.sapo.pt", Arrays.asList(copy));
		NewsDb.build(new ArrayList<>(), Arrays.asList(item("h1", "vida", 1)), Arrays.asList(article), latest, new ArrayList<>(), new ArrayList<>());

		assertEquals(5, NewsDb.getArticleBySlug("a1").getScore());
		assertEquals(5, NewsDb.getArticleByUrl("http://24.sapo.pt/a1").getScore());
		assertEquals("a0", NewsDb.getArticleByUrl("http://24.sapo.pt/a1").getNextByHost());
	}

	@Test
	void editorialBuildRepositionsMatchingArticles() {
		buildFull(new ArrayList<>(), Arrays.asList(item("h1", "vida", 1)), Arrays.asList(item("a1", "vida", 7), item("a2", "vida", 8), item("a3", "vida", 9)));

		// The one-list build takes new editorial. Slugs match articles regardless of case (A2
		// matches a2). A matched article takes the editorial item's position and next link, and
		// the others keep theirs, so positions 7, 8, 9 become 7, 1, 3.
		NewsDb.build(Arrays.asList(item("A2", "vida", 1), item("x", "vida", 2), item("a3", "vida", 3)));

		List<NewsItem> articles = NewsDb.getAllArticles();
		assertEquals(Arrays.asList(7, 1, 3), articles.stream().map(NewsItem::getPosition).collect(Collectors.toList()));
		assertEquals("next-A2", articles.get(1).getNextByPosition());
		assertEquals(Arrays.asList("A2", "x", "a3"), slugs(NewsDb.getAllEditorial()));
		// The wire list from the earlier full build survives an editorial-only build.
		assertEquals(1, NewsDb.getAllLusaLatestNews().size());
	}

	@Test
	void listBuildReplacesArticleAndEditorialKeepingTheirSlot() {
		buildFull(new ArrayList<>(Arrays.asList(item("a2", "vida", 1))), Arrays.asList(item("h1", "vida", 1)), Arrays.asList(item("a1", "vida", 5), item("a2", "vida", 6)));

		NewsItem fresh = item("A2", "vida", 0);
		fresh.setTitle("Updated");
		// The "article" build swaps the fresh item in for every item whose slug matches regardless
		// of case, in both articles and editorial.
		NewsDb.build(new ArrayList<>(Arrays.asList(fresh)), "article");

		assertEquals("Updated", NewsDb.getAllArticles().get(1).getTitle());
		assertEquals("Updated", NewsDb.getAllEditorial().get(0).getTitle());
		// The fresh item ends with position 1 and link next-a2, the values of the editorial a2
		// rather than the article's 6.
		assertEquals(1, fresh.getPosition());
		assertEquals("next-a2", fresh.getNextByPosition());

		DB.delete();
		// With an empty list nothing is rebuilt and no file is written.
		NewsDb.build(new ArrayList<>(), "article");
		assertFalse(DB.exists());
	}

	@Test
	void threeListBuildThenArticleReplacement() {
		// The three-list build leaves the wire list empty and keeps article positions, so the
		// replacement takes position 5.
		NewsDb.build(new ArrayList<>(), Arrays.asList(item("h1", "vida", 1)), Arrays.asList(item("a1", "vida", 5)));
		NewsItem fresh = item("a1", "vida", 0);
		NewsDb.build(new ArrayList<>(Arrays.asList(fresh)), "article");
		assertEquals(5, fresh.getPosition());
		assertTrue(NewsDb.getAllLusaLatestNews().isEmpty());
	}
}
