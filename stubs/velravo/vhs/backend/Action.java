// Replacement for the app's backend (the real one can't be had): one server action, answering a request with a body.
package velravo.vhs.backend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer is the response body: text starting with "<" goes out as an HTML page, anything else
 * as JSON (non-ASCII escaped as \\uXXXX); null means HTTP 404.
 */
public interface Action {
	String handle(Request req) throws Exception;

	/** A JSON answer: {"result": code, key: value, ...}. */
	static String res(String code, Object... kv) throws JSONException {
		JSONObject o = new JSONObject().put("result", code);
		for (int k = 0; k < kv.length; k += 2) {
			o.put((String) kv[k], kv[k + 1]);
		}
		return o.toString();
	}
}
