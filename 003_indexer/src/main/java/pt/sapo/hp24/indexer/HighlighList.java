/*
 * ArrayList of Highlight whose three constructors pass their arguments straight to the matching
 * ArrayList constructors.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Collection;

public class HighlighList extends ArrayList<Highlight>
{
	private static final long serialVersionUID = 939320341864325096L;

	public HighlighList()
	{
		super();
	}

	public HighlighList(Collection<? extends Highlight> c)
	{
		super(c);
	}

	public HighlighList(int initialCapacity)
	{
		super(initialCapacity);
	}
}
