/*
 * End-to-end tests of the classifier tools, which read and write files in the working directory.
 * SVMTool trains classifier.model from the dump files copied in before all tests, the Test tool
 * evaluates the result, and NaiveClassifier assigns sections from categories, topics, URL host
 * and, when allowed, the model. Every file the tests copy or the tools write is deleted after all
 * tests.
 */
package pt.sapo.hp24.classifier;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.sapo.hp24.api.NewsItem;

class ClassifierTest {
	/**
	 * Dumps copied in and files the tools write, all removed in clean.
	 */
	static final List<String> written = List.of("train_dump.txt", "test_dump.txt", "train.dat", "test.dat", "classifier.model");

	@BeforeAll
	static void dumps() throws Exception {
		// Files.copy without REPLACE_EXISTING fails if an earlier run left these files behind.
		Files.copy(Path.of("src/main/data/train_dump.txt"), Path.of("train_dump.txt"));
		Files.copy(Path.of("src/main/data/test_dump.txt"), Path.of("test_dump.txt"));
	}

	@AfterAll
	static void clean() throws Exception {
		for (String f : written) {
			Files.deleteIfExists(Path.of(f));
		}
	}

	/**
	 * Every item shares a football title and lead, so only URL, host, categories and topics vary
	 * between cases.
	 */
	static NewsItem item(String url, String host, Set<String> categories, Set<String> topics) {
		NewsItem ni = new NewsItem(url);
		ni.setHost(host);
		ni.setTitle("Sporting vence jogo da Liga com golo do avançado");
		ni.setLead("O treinador elogia a equipa");
		ni.addCategories(categories);
		ni.addTopics(topics);
		return ni;
	}

	@Test
	void svmToolTrainsAModelThatTestAndTheNaiveClassifierUse() {
		SVMTool.main(new String[0]);
		assertTrue(Files.exists(Path.of("classifier.model")));

		// stdout is swapped to capture the Test tool's report, and the finally restores it even if
		// the tool throws. The report must end with the line "Total: 0".
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			pt.sapo.hp24.classifier.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().endsWith("Total: 0" + System.lineSeparator()), buf.toString());

		// no category or topic matches, so the model decides from host, title and lead
		NewsItem ni = item("http://desporto.sapo.pt/noticia/1", "desporto.sapo.pt", Set.of(), Set.of());
		// The true argument lets the trained model decide when no rule matches.
		NaiveClassifier.assignSections(ni, true);
		assertEquals(Set.of("desporto"), ni.getSections());
	}

	@Test
	void naiveClassifierRules() {
		// categories: exact words ignoring case, every matching section
		NewsItem ni = item("http://www.jornal.pt/1", "www.jornal.pt", Set.of("FUTEBOL", "Economia", "futebolistas"), Set.of("cinema"));
		NaiveClassifier.assignSections(ni, false);
		assertEquals(Set.of("desporto", "economia"), ni.getSections());

		// topics only when no category matched, by substring
		ni = item("http://www.jornal.pt/2", "www.jornal.pt", Set.of("Diversos"), Set.of("futebol nacional"));
		NaiveClassifier.assignSections(ni, false);
		// Both desporto, from the topic substring, and actualidade are expected here.
		assertEquals(Set.of("desporto", "actualidade"), ni.getSections());

		// nothing matches and no model: no section, shown as actualidade
		ni = item("http://www.jornal.pt/3", "www.jornal.pt", Set.of("Diversos"), Set.of("Futebol"));
		// The topic "Futebol" differs from the matching "futebol nacional" above only in letter
		// case and matches nothing, so the substring test is case-sensitive.
		NaiveClassifier.assignSections(ni, false);
		assertEquals(Set.of(), ni.getSections());
		// getSection falls back to actualidade when the set is empty.
		assertEquals("actualidade", ni.getSection());

		// a URL without ".pt" takes its host's section, else actualidade
		ni = item("http://economico.sapo.com/4", "economico.sapo.pt", Set.of("Futebol"), Set.of());
		NaiveClassifier.assignSections(ni, false);
		// The economico host gives economia even though the category Futebol would give desporto,
		// so the category rules do not apply to such URLs.
		assertEquals(Set.of("economia"), ni.getSections());
		ni = item("http://www.bbc.com/5", "www.bbc.com", Set.of("Futebol"), Set.of());
		NaiveClassifier.assignSections(ni, false);
		assertEquals(Set.of("actualidade"), ni.getSections());
	}
}
