/*
 * Gives a list of NewsItem its own named type with no added behaviour; each constructor simply
 * calls the matching ArrayList constructor.
 */
package pt.sapo.hp24.api;

import java.util.ArrayList;
import java.util.Collection;

public class NewsItemList extends ArrayList<NewsItem> {

	private static final long serialVersionUID = 4000418854955256963L;

	public NewsItemList() {
		super();
	}
	
	public NewsItemList(Collection<? extends NewsItem> c) {
		super(c);
	}
	public NewsItemList(int initialCapacity) {
		super(initialCapacity);
	}
}
