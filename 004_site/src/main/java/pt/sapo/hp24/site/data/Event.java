/*
 * Holds the fields every event subtype shares, and leaves writing to Jackson. Jackson reads the
 * private fields directly through field visibility, so the class needs setters only and no
 * getters.
 */
package pt.sapo.hp24.site.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

/**
 * An event sent to the KPI aggregator, written as JSON with snake_case keys (e.g.
 * "string_attributes"); unset fields are left out.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class Event
{
	/**
	 * The boxed types and maps are left out of the JSON while null.
	 */
	private EventType type;
	private Long timestamp;
	private String domain;
	/**
	 * A primitive int is never null, so version is always written, as 0 when it was never set.
	 */
	private int version;
	private Map<String, String> stringAttributes;
	private Map<String, List<String>> listAttributes;

	public void setType(EventType type)
	{
		this.type = type;
	}

	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void setStringAttributes(Map<String, String> stringAttributes)
	{
		this.stringAttributes = stringAttributes;
	}

	public void setListAttributes(Map<String, List<String>> listAttributes)
	{
		this.listAttributes = listAttributes;
	}
}
