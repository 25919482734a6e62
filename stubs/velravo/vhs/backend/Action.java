// Replacement for the app's backend (the real one can't be had): one server action, answering a request with a body.
package velravo.vhs.backend;

/**
 * The answer is the response body: text starting with "<" goes out as an HTML page, anything else
 * as JSON (non-ASCII escaped as \\uXXXX); null means HTTP 404.
 */
public interface Action {
	String handle(Request req) throws Exception;
}
