/*
 * Holds a highlight's video as read from JSON: only its "URL" key is kept, and other keys are
 * ignored.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video
{
	@JsonProperty("URL")
	private String url;

	public String getUrl()
	{
		return url;
	}

	@Override
	public String toString()
	{
		return String.format("Video [url=%s]", url);
	}
}
