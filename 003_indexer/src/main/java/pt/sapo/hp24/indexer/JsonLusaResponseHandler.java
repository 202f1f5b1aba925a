package pt.sapo.hp24.indexer;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Turns a 2xx highlights API answer (a JSON array) into LusaHighlights; other statuses throw.
 */
public class JsonLusaResponseHandler extends AbstractResponseHandler<List<LusaHighlight>>
{
	private static final JsonConverter<LusaHighlighList> mapper = new JsonConverter<LusaHighlighList>(LusaHighlighList.class);

	@Override
	public List<LusaHighlight> handleEntity(HttpEntity entity) throws IOException
	{
		return mapper.fromJson(EntityUtils.toString(entity, "UTF-8"));
	}
}
