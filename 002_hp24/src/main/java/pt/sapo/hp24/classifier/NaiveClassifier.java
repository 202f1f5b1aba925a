/*
 * Assigns one or more sections to a news item, trying in turn host, categories, topics and an
 * optional SVM model. Each section is linked to a list of Portuguese category words. Items whose
 * URL lacks ".pt" get a section from their host alone. Other items are matched first by exact
 * category name and then by topic substring. Only if both find nothing and the caller allows it is
 * the SVM classifier asked. Whatever is collected is added to the item through addSections.
 */
package pt.sapo.hp24.classifier;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;

import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.Solr;
import pt.sapo.hp24.tools.Host;

/**
 * 
 * Assigns a basic section to news content, based on its categories and topics
 * 
 */
public class NaiveClassifier {

	private final static String[] generic_categories = { "actualidade", "generalista", "ambiente", "saúde", "mundo", "globo", "internacional", "outros mundos", "sociedade",
			"nacional", "local", "segurança", "crime", "justiça", "turismo", "europa", "educação", "policia", "país", "portugal",
			"politica", "política", "lusofonia" };

	private final static String[] opinion_categories = { "opinião", "blogues", "comentário", "editorial", "opiniao" };

	private final static String[] economy_categories = { "economia", "banca", "finanças", "bolsa", "comércio", "mercados", "dinheiro vivo", "banca & finanças",
			"economia/política" };

	// Categories are in Portuguese
	private final static String[] sport_categories = { "desporto", "modalidades", "futebol", "seleção", "i liga", "premier league", "la liga", "nba", "ciclismo",
			"ténis", "motores", "fc porto", "sporting", "benfica", "bola branca" };

	private final static String[] scitech_categories = { "internet", "ciência", "tecnologia", "smartphone", "ios", "android", "apple", "informática", "ciencia-tecnologia" };

	private final static String[] lifestyle_categories = { "gente", "lazer", "moda", "lifestyle", "cultura", "cinema", "livros", "artes", "arte", "música", "insólito",
			"weekend", "cartaz", "roteiros", "famosos", "vida" };

	private final static NaiveClassifier instance = new NaiveClassifier();

	/**
	 * A LinkedHashMap keeps the insertion order below, so matched sections are added in this
	 * order: vida, tecnologia, economia, desporto, opiniao, actualidade.
	 */
	final private Map<String, String[]> cat2section;

	private NaiveClassifier() {
		cat2section = new LinkedHashMap<>();
		cat2section.put("vida", lifestyle_categories);
		cat2section.put("tecnologia", scitech_categories);
		cat2section.put("economia", economy_categories);
		cat2section.put("desporto", sport_categories);
		cat2section.put("opiniao", opinion_categories);
		cat2section.put("actualidade", generic_categories);
	}

	private void doAssignSections(final NewsItem ni, boolean useModel) {
		final Set<String> scategories = ni.getCategories();
		final Set<String> sections = new LinkedHashSet<>();

		final Set<Map.Entry<String, String[]>> mappings = cat2section.entrySet();

		// URLs without ".pt" skip all category matching and always end with exactly one section.
		if (!ni.getUrl().contains(".pt")) {
			String host_category = Host.category(ni.getHost());

			if (host_category != null) {
				sections.add(host_category);
			}
			else {
				sections.add("actualidade");
			}

			ni.addSections(sections);
			return;
		}

		// A whole category must match, ignoring case, and every matching section is kept. For
		// example, categories {"Futebol", "Opinião"} yield desporto, then opiniao.
		for (Map.Entry<String, String[]> entry : mappings) {
			String section = entry.getKey();
			String[] categories = entry.getValue();
			for (String cat : categories) {
				for (String scat : scategories) {
					if (scat.equalsIgnoreCase(cat)) {
						sections.add(section);
					}
				}
			}
		}

		// Topic matching runs only when no category matched. It uses a case-sensitive substring
		// test, so the topic "futebol nacional" contains both "futebol" and "nacional" and yields
		// desporto, then actualidade.
		if (sections.size() == 0) {
			for (Map.Entry<String, String[]> entry : mappings) {
				String section = entry.getKey();
				String[] categories = entry.getValue();
				for (String cat : categories) {
					Set<String> stopics = ni.getTopics();
					for (String topic : stopics) {
						if (topic.contains(cat)) {
							sections.add(section);
						}
					}
				}
			}
		}

		// If useModel is false and nothing matched, no section is added at all.
		if (sections.size() == 0 && useModel) {
			String line = SVMTool.buildSVMLine(ni);
			// The returned label has already been remapped by PredictedSection, so low-confidence
			// or opinion predictions arrive as "actualidade".
			String label = SVMClassifier.classify(line).getLabel();

			System.out.printf("SVM: %s -> %s%n", ni.getUrl(), label);

			sections.add(label);
		}

		ni.addSections(sections);
	}

	final public static void assignSections(final NewsItem ni, boolean useModel) {
		instance.doAssignSections(ni, useModel);
	}

	/**
	 * Loads one article from Solr by its slug and prints it after rule-only classification, with
	 * the model turned off.
	 */
	public static void main(String[] args) {
		String slug = "www-publico-pt_2015_05_26_1275398276_duas-dezenas-de-policias-mortos-no-quenia-pelas-al-shabab";

		SolrQuery squery = new SolrQuery(String.format("Slug:%s", slug));
		squery.setFields(Solr.FIELDS);
		squery.setRows(1);
		QueryResponse rsp = NewsSolrSearch.query(squery);
		SolrDocumentList docs = rsp.getResults();

		NewsItem article = new NewsItemBuilder(docs.get(0)).get();
		assignSections(article, false);

		System.out.println(article);
	}
}
