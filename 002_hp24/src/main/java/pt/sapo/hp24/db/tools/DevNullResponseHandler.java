/*
 * Handler for requests whose reply is not needed. Consuming the entity fully lets the client
 * release the connection back to its pool.
 */
package pt.sapo.hp24.db.tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Reads and discards the response body.
 */
public class DevNullResponseHandler implements ResponseHandler<Void>
{
	@Override
	public Void handleResponse(HttpResponse response) throws IOException
	{
		EntityUtils.consume(response.getEntity());
		return null;
	}
}
