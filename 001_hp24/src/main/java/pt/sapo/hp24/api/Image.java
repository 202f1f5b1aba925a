/*
 * Jackson-bound image record holding URL, credits and pixel size, read from capitalised JSON keys
 * with unknown keys ignored. Equality and hash both use the URL alone, so two images with the same
 * URL but different credits or dimensions count as one in a set or as a map key.
 */
package pt.sapo.hp24.api;

import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An image of a highlight, an article or a gallery. Identity is the URL alone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("URL")
	private String url;

	@JsonProperty("Credits")
	private String credits;

	@JsonProperty("Dimensions")
	private Dimensions dimensions;

	public String getUrl() {
		return url;
	}

	public String getCredits() {
		return credits;
	}

	public Dimensions getDimensions() {
		return dimensions;
	}

	@Override
	public boolean equals(Object obj) {
		// Two images with null URLs are equal, which agrees with Objects.hashCode(null) giving 0
		// in hashCode.
		return obj instanceof Image && Objects.equals(url, ((Image) obj).url);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(url);
	}

	@Override
	public String toString() {
		return String.format("Image [url=%s, credits=%s, dimensions=%s]", url, credits, dimensions);
	}
}
