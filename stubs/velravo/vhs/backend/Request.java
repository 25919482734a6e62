// Replacement for the app's backend (the real one can't be had): one parsed request.
package velravo.vhs.backend;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Query string, url-encoded form and multipart/form-data (text parts and file parts), all UTF-8.
 * Repeated names keep the last value; indexed names such as "lat[3]" stay as they are.
 */
public class Request {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public final String method;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, File> files = new HashMap<String, File>();
	public final Map<String, String> fileNames = new HashMap<String, String>();

	public Request(String method, String query, String contentType, byte[] body) throws IOException {
		this.method = method;
		form(query);
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, ct.replaceFirst("(?is).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, UTF8));
		}
	}

	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int i(String name) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double d(String name) {
		try {
			return Double.parseDouble(p(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void form(String s) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Parts lie between "--boundary" lines; each has headers, an empty line, then its bytes up to CRLF--boundary. */
	private void multipart(byte[] b, String boundary) throws IOException {
		byte[] delim = ("\r\n--" + boundary).getBytes(UTF8);
		int pos = find(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			pos += delim.length - 2;
			if (pos + 1 >= b.length || (b[pos] == '-' && b[pos + 1] == '-')) {
				break;
			}
			int head = find(b, "\r\n\r\n".getBytes(UTF8), pos);
			int end = head < 0 ? -1 : find(b, delim, head + 4);
			if (end < 0) {
				break;
			}
			String h = new String(b, pos, head - pos, UTF8);
			byte[] data = Arrays.copyOfRange(b, head + 4, end);
			String name = attr(h, "name"), file = attr(h, "filename");
			if (file == null) {
				params.put(name, new String(data, UTF8));
			} else {
				File f = File.createTempFile("part", null);
				f.deleteOnExit();
				Files.write(f.toPath(), data);
				files.put(name, f);
				fileNames.put(name, file);
			}
			pos = end + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int find(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
