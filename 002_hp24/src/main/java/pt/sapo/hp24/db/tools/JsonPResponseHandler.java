package pt.sapo.hp24.db.tools;

/**
 * Same as JsonResponseHandler for a JSONP response: the JSON is what lies between the first '('
 * and the last ')'.
 */
public class JsonPResponseHandler extends JsonResponseHandler
{
	public JsonPResponseHandler(String net, String jsonPointer)
	{
		super(net, jsonPointer);
	}

	@Override
	protected String json(String body)
	{
		return body.substring(body.indexOf('(') + 1, body.lastIndexOf(')'));
	}
}
