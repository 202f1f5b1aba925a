package pt.sapo.hp24.db.tools;

import java.util.Iterator;
import java.util.List;

import com.aliasi.spell.TfIdfDistance;

import pt.sapo.hp24.api.NewsItem;

/**
 * Folds near-identical news into one item: an item whose text has a TF-IDF proximity of at least
 * MIN_PROXIMITY to an earlier kept item is removed from the list and added to that item's similar
 * items.
 */
public class Deduper
{
	public static final double MIN_PROXIMITY = 0.5;

	public static void aggregateSimilar(TfIdfDistance tfidf, List<NewsItem> articles)
	{
		for (int i = 0; i < articles.size(); i++)
		{
			NewsItem ni = articles.get(i);
			String text = ni.getText();
			Iterator<NewsItem> it = articles.listIterator(i + 1);
			while (it.hasNext())
			{
				NewsItem other = it.next();
				if (tfidf.proximity(text, other.getText()) >= MIN_PROXIMITY)
				{
					ni.addSimilar(other);
					it.remove();
				}
			}
		}
	}
}
