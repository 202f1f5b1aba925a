/*
 * Jackson-bound pixel size of an image, read from the "Width" and "Height" keys with unknown keys
 * ignored. It has getters only, so its values come from deserialization alone.
 */
package pt.sapo.hp24.api;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Width and height of an image, in pixels.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dimensions implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("Width")
	private int width;

	@JsonProperty("Height")
	private int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		// Prints as width x height with no spaces, e.g. 800x600. An object never filled prints
		// 0x0.
		return String.format("%sx%s", width, height);
	}
}
