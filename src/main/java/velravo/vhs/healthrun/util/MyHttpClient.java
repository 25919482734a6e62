/*
 * Creates a POST request object for a fixed host; the string DoPost returns stays null.
 */
package velravo.vhs.healthrun.util;

import org.apache.http.client.methods.HttpPost;

public class MyHttpClient {

	public static String DoPost() {
		String resultString = null;
	
		HttpPost httpRequest = new HttpPost("http://192.168.2.101");

		return resultString;
	}

}
