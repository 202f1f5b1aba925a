package pt.sapo.hp24.db.tools;

import java.util.List;
import java.util.stream.Collectors;

import com.aliasi.spell.TfIdfDistance;
import com.aliasi.util.ObjectToCounterMap;

import pt.sapo.hp24.api.NewsItem;

/**
 * Sets each item's keywords: its numkeywords terms of highest TF-IDF weight (term count in the
 * item's text times the corpus IDF), highest first, joined by spaces.
 */
public class Keywords
{
	public static void extract(TfIdfDistance tfidf, List<NewsItem> articles, int numkeywords)
	{
		for (NewsItem ni : articles)
		{
			ObjectToCounterMap<String> tf = tfidf.termFrequencyVector(ni.getText());
			String keywords = tf.keySet().stream()
					.sorted((a, b) -> Double.compare(tf.getCount(b) * tfidf.idf(b), tf.getCount(a) * tfidf.idf(a)))
					.limit(numkeywords)
					.collect(Collectors.joining(" "));
			ni.setKeywords(keywords);
		}
	}
}
