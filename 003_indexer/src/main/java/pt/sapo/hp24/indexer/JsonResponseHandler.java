package pt.sapo.hp24.indexer;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Turns a 2xx highlights API answer (a JSON array) into Highlights; other statuses throw.
 */
public class JsonResponseHandler extends AbstractResponseHandler<List<Highlight>>
{
	private static final JsonConverter<HighlighList> mapper = new JsonConverter<HighlighList>(HighlighList.class);

	@Override
	public List<Highlight> handleEntity(HttpEntity entity) throws IOException
	{
		return mapper.fromJson(EntityUtils.toString(entity, "UTF-8"));
	}
}
