/*
 * A named ArrayList type holding LusaHighlight items; its three constructors only pass through to
 * ArrayList's own.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Collection;

public class LusaHighlighList extends ArrayList<LusaHighlight> {

	private static final long serialVersionUID = 939320341864325096L;

	public LusaHighlighList() {
		super();
	}

	public LusaHighlighList(Collection<? extends LusaHighlight> c) {
		super(c);
	}

	public LusaHighlighList(int initialCapacity) {
		super(initialCapacity);
	}
}
