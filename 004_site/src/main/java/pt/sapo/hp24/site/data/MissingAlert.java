/*
 * An alert event that also keeps a nullable Long for when its source was last seen.
 */
package pt.sapo.hp24.site.data;

public class MissingAlert extends AlertEvent
{
	private Long lastSeen;

	public Long getLastSeen()
	{
		return lastSeen;
	}

	public void setLastSeen(Long lastSeen)
	{
		this.lastSeen = lastSeen;
	}
}
