package pt.sapo.hp24.db.tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Accepts a 2xx response, discarding its body; any other status is thrown as an error.
 */
public class AcceptResponseHandler implements ResponseHandler<Integer>
{
	@Override
	public Integer handleResponse(HttpResponse response) throws IOException
	{
		EntityUtils.consume(response.getEntity());
		int status = response.getStatusLine().getStatusCode();
		if (status / 100 != 2)
		{
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		return status;
	}
}
