/*
 * Handles one indexer message: parses the JSON into MsgIndexer and acts only when updated is true.
 * It then runs an editorial rebuild, or, when isArticle is set, a rebuild for the given url, and
 * logs the elapsed seconds. It runs on Broker's pool, so the rebuild waits on DbBuilder.buildLock
 * behind any other build.
 */
package pt.sapo.hp24.db;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexerConsumer implements Runnable {


	final static Logger log = LoggerFactory.getLogger(IndexerConsumer.class);
	protected final static ObjectMapper mapper = new ObjectMapper();
	String message;
	public IndexerConsumer(String msg) {
		message=msg;
	}
	@Override
	public void run() {

		try {
			MsgIndexer indexerMsg = null;


			// Malformed JSON raises an IOException subclass, which is caught below.
			indexerMsg = mapper.readValue(message,MsgIndexer.class);

			//update news.db
			if(indexerMsg.isUpdated()) {

				//Send to frontend
				if(!indexerMsg.isArticle()) {
					// isArticle false, including when the field is absent from the JSON, selects
					// the whole editorial rebuild.
					long start = System.currentTimeMillis();
	  				log.info("###############################Inicio: Editorial###############################");
	  				DbBuilder.buildEditorialAndUpload();
	  				log.info("###############################Fim: Editorial###############################");
					log.info("Total time: {}s", (System.currentTimeMillis() - start) / 1000);
				} else if (indexerMsg.isArticle()) {
					long start = System.currentTimeMillis();
					log.info("###############################Inicio: Editorial Article ###############################");
					log.info(String.format("###############################Url : %s###############################",indexerMsg.getUrl()));
					// A message without a url passes null here.
					DbBuilder.buildEditorialArticleAndUpload(indexerMsg.getUrl());
					log.info("###############################Fim: Editorial###############################");
					log.info("Total time: {}s", (System.currentTimeMillis() - start) / 1000);
				}
			}
		} catch (IOException e) {
			// Only parse and I/O failures are caught here; the DbBuilder methods log their own
			// errors.
			log.error("error: {}", e.toString());
			e.printStackTrace();
		}

	}


}
