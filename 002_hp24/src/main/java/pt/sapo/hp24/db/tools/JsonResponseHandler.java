package pt.sapo.hp24.db.tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the count of one social network from a JSON response: the number at the JSON Pointer
 * path, or 0 when the path is absent. A non-2xx status is thrown as an error.
 */
public class JsonResponseHandler implements ResponseHandler<Integer>
{
	private static final ObjectMapper mapper = new ObjectMapper();

	private final String net;
	private final String jsonPointer;

	public JsonResponseHandler(String net, String jsonPointer)
	{
		this.net = net;
		this.jsonPointer = jsonPointer;
	}

	public String getNet()
	{
		return net;
	}

	@Override
	public Integer handleResponse(HttpResponse response) throws IOException
	{
		int status = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status / 100 != 2)
		{
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		return mapper.readTree(json(body)).at(jsonPointer).asInt();
	}

	protected String json(String body)
	{
		return body;
	}
}
