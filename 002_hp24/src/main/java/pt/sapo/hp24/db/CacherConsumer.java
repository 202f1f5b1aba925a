/*
 * Cache-warming task, run when a message arrives on the cache topic. It stores the message text
 * but never reads it. It joins the article, headline, editorial, latest and Lusa latest lists from
 * NewsDb and passes them to DbBuilder.CacheFiller.
 */
package pt.sapo.hp24.db;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;

public class CacherConsumer implements Runnable {
	String message;
	final static Logger log = LoggerFactory.getLogger(IndexerConsumer.class);
	protected final static ObjectMapper mapper = new ObjectMapper();

	public CacherConsumer(String msg) {
		message=msg;
	}
	
	@Override
	public void run() {
		log.info("###############################Inicio: CACHE ###############################");
		DbBuilder.getNewsDb();
		List<NewsItem> docs =NewsDb.getAllArticles();
		// Appends to the list returned for articles, building the combined list in place.
		docs.addAll(NewsDb.getAllHeadlines());
		docs.addAll(NewsDb.getAllEditorial());
		docs.addAll(NewsDb.getAllLatestNews());
		docs.addAll(NewsDb.getAllLusaLatestNews());
		DbBuilder.CacheFiller(docs);
		log.info("###############################Fim: CACHE ###############################");

	}
	


}
