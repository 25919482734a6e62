// Replacement for the app's backend (the real one can't be had): the HTTP server on 127.0.0.1:80.
package velravo.vhs.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Any host name the app uses reaches this server (stubs/hosts). Paths are normalised (repeated
 * slashes merged, leading "/VHS-RUN" dropped): "/uploads/..." serves files from Store.uploads,
 * "/index.php" runs ACTIONS.get(param "a"), any other path runs ACTIONS.get(path), e.g. the weather
 * stand-in under "/v2/weather/all.json".
 *
 * A plain HTTP/1.1 server on one daemon thread (one request per connection, answered with
 * "Connection: close"), not com.sun.net.httpserver: the JDK's server answers 400 to any request path
 * starting with "//", and the app asks for many images as http://host//VHS-RUN/uploads/...
 */
public class BackendServer {
	public static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	private static ServerSocket server;

	/**
	 * Each Robolectric sandbox (one per graphics mode) loads its own copy of these classes, and a
	 * test reads the Store of its own sandbox: the copy that starts takes the port over from the
	 * copy that holds it, kept JVM-wide under this system property.
	 */
	private static final String HOLDER = "velravo.vhs.backend.server";

	public static synchronized void start() {
		Object holder = System.getProperties().get(HOLDER);
		if (server != null && holder == server) {
			return;
		}
		try {
			if (holder instanceof ServerSocket) {
				((ServerSocket) holder).close();
			}
			ServerSocket bound = null;
			for (int tries = 0; bound == null; tries++) {
				try {
					bound = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
				} catch (BindException e) {
					if (!(holder instanceof ServerSocket) || tries == 50) {
						return; // already running in another process
					}
					Thread.sleep(100); // the closed socket frees the port once its accept returns
				}
			}
			final ServerSocket s = bound;
			if (server == null) {
				Store.load(new File("stubs"));
				AccountActions.register(ACTIONS);
				SocialActions.register(ACTIONS);
			}
			Thread t = new Thread("backend") {
				public void run() {
					while (!s.isClosed()) {
						try {
							serve(s.accept());
						} catch (IOException e) {
							if (!s.isClosed()) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
			server = s;
			System.getProperties().put(HOLDER, s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void serve(Socket socket) throws IOException {
		int code = 200;
		byte[] out = new byte[0];
		String type = "application/json; charset=UTF-8";
		try {
			socket.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				headers.put(h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			new DataInputStream(in).readFully(body);
			URI uri = new URI(line[1].replaceAll("^/+", "/"));
			String path = uri.getPath().replaceAll("/+", "/").replaceFirst("^(/VHS-RUN)+", "");
			if (path.startsWith("/uploads/")) {
				File f = new File(Store.uploads, path.substring(9));
				if (f.isFile() && f.getCanonicalPath().startsWith(Store.uploads.getCanonicalPath() + File.separator)) {
					out = Files.readAllBytes(f.toPath());
					String guess = URLConnection.guessContentTypeFromName(f.getName());
					type = guess == null ? "application/octet-stream" : guess;
				} else {
					code = 404;
				}
			} else {
				Request req = new Request(line[0], uri.getRawQuery(), headers.get("content-type"), body);
				Action a = ACTIONS.get(path.equals("/index.php") ? req.p("a") : path);
				String s = a == null ? null : a.handle(req);
				if (s == null) {
					code = 404;
				} else if (s.startsWith("<")) {
					type = "text/html; charset=UTF-8";
					out = s.getBytes("UTF-8");
				} else {
					out = ascii(s).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		try {
			OutputStream os = socket.getOutputStream();
			os.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Internal Server Error")
					+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} finally {
			socket.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			b.write(c);
		}
		return b.toString("UTF-8").trim();
	}

	/** JSON with non-ASCII escaped reads right whatever charset the client decodes with. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}
}
