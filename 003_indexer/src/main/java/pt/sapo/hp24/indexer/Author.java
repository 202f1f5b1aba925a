/*
 * Holds a highlight's author as read from JSON with the keys Name, Email and Photo, ignoring
 * unknown keys; email has no getter and shows only in toString.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.sapo.hp24.api.Image;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Author
{
	@JsonProperty("Name")
	private String name;

	@JsonProperty("Email")
	private String email;

	@JsonProperty("Photo")
	private Image photo;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public Author()
	{
	}

	public Author(String name, String email)
	{
		this.name = name;
		this.email = email;
	}

	public String getName()
	{
		return name;
	}

	public Image getPhoto()
	{
		return photo;
	}

	@Override
	public String toString()
	{
		return String.format("Author [name=%s, email=%s, photo=%s]", name, email, photo);
	}
}
