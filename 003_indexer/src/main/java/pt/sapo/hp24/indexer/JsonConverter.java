package pt.sapo.hp24.indexer;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON into the type given at construction and writes any object back as JSON.
 */
public class JsonConverter<T>
{
	private static final ObjectMapper mapper = new ObjectMapper();

	private final Class<T> type;

	public JsonConverter(Class<T> type)
	{
		this.type = type;
	}

	public T fromJson(String json) throws IOException
	{
		return mapper.readValue(json, type);
	}

	public String toJsonString(Object obj) throws IOException
	{
		return mapper.writeValueAsString(obj);
	}
}
