/*
 * Unit tests of values NewsItem derives: thumbnail URLs filled from templates with a fallback
 * image, tags and image credits, the tokenized lead text, and whether content may be shown for a
 * host.
 */
package pt.sapo.hp24.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class NewsItemTest {

	@Test
	void thumbnailsFillTheTemplateThenFallBack() {
		NewsItem ni = new NewsItem("http://24.sapo.pt/a");
		ni.setHighlighthumbs(Arrays.asList("http://t/?H=$HEIGHT&W=$WIDTH&Q=$QUALITY"));
		// The $HEIGHT, $WIDTH and $QUALITY placeholders are filled in. With only highlight
		// templates set, the two-argument call uses them with quality 70.
		assertEquals("http://t/?H=253&W=450&Q=70", ni.getThumbnail(450, 253));
		ni.setThumbs(Arrays.asList("http://t/?W=$WIDTH&H=$HEIGHT"));
		// Once plain thumbs are set, the three-argument call fills their template; this template
		// has no quality placeholder, so the 50 does not appear.
		assertEquals("http://t/?W=10&H=20", ni.getThumbnail(10, 20, 50));
		ni.setThumbs(Collections.emptyList());
		ni.setHighlighthumbs(null);
		// With no template left, a fixed placeholder image URL is returned.
		assertEquals("http://www.sapo.pt/pt/img/icon_placeholder_image.svg", ni.getThumbnail(1, 1));
	}

	@Test
	void itemWithoutVideosTopicsOrImageDimensions() {
		NewsItem ni = new NewsItem("http://24.sapo.pt/a");
		ni.setSections(new HashSet<>(Arrays.asList("vida")));
		ni.setCategories(new HashSet<>(Arrays.asList("Saúde")));
		ni.setImageCredits(Collections.singletonMap("http://img/a.jpg", "Lusa"));
		assertFalse(ni.getHasVideos());
		// Tags are the union of sections and categories.
		assertEquals(new HashSet<>(Arrays.asList("vida", "Saúde")), ni.getTags());
		assertEquals("Lusa", ni.getImageCredits("http://img/a.jpg"));
	}

	@Test
	void leadTextIsTheTokenizedTitleAndLead() {
		NewsItem ni = new NewsItem("u");
		ni.setTitle("Governo aprova, hoje, o Orçamento!");
		ni.setLead("Votação final: 120-80.");
		// Title and lead are joined and tokenized: punctuation is dropped, letters are
		// lower-cased, accents are kept, and "120-80" splits into two tokens.
		assertEquals("governo aprova hoje o orçamento votação final 120 80", ni.getLeadText());
	}

	@Test
	void contentAllowedByHostAndForPublicoOnlyForADay() {
		NewsItem ni = new NewsItem("u");
		ni.setHost("24.sapo.pt");
		assertTrue(ni.isContentAllowed());
		ni.setHost("www.unlisted.example");
		assertFalse(ni.isContentAllowed());
		// For this host, content is allowed only while the change date is within a day: one hour
		// ago passes and 25 hours ago fails.
		ni.setHost("www.publico.pt");
		ni.setChangeDate(new Date(System.currentTimeMillis() - 3600_000L));
		assertTrue(ni.isContentAllowed());
		ni.setChangeDate(new Date(System.currentTimeMillis() - 25 * 3600_000L));
		assertFalse(ni.isContentAllowed());
	}
}
