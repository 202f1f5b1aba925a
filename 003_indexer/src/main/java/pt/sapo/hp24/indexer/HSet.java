package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where a highlight sits: the position of its set and its position inside the set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HSet
{
	@JsonProperty("Position")
	private int position;

	@JsonProperty("ItemPosition")
	private int itemPosition;

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getItemPosition()
	{
		return itemPosition;
	}

	public void setItemPosition(int itemPosition)
	{
		this.itemPosition = itemPosition;
	}

	@Override
	public String toString()
	{
		return String.format("HSet [position=%s, itemPosition=%s]", position, itemPosition);
	}
}
