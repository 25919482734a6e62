// Replacement for the app's backend (the real one can't be had): its whole state, in memory.
package velravo.vhs.backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * db is loaded from stubs/seed.json at start; uploads is a fresh temp dir seeded with a copy of
 * stubs/uploads/. Only the server's single handler thread touches them, so nothing is locked.
 */
public class Store {
	public static JSONObject db;
	public static File uploads;

	static void load(File stubs) throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(new File(stubs, "seed.json").toPath()), "UTF-8"));
		uploads = Files.createTempDirectory("vhs-uploads").toFile();
		copy(new File(stubs, "uploads"), uploads);
	}

	private static void copy(File from, File to) throws IOException {
		File[] children = from.listFiles();
		for (int k = 0; children != null && k < children.length; k++) {
			File target = new File(to, children[k].getName());
			if (children[k].isDirectory()) {
				target.mkdirs();
				copy(children[k], target);
			} else {
				Files.copy(children[k].toPath(), target.toPath());
			}
		}
	}

	/** The db array for key, created empty if missing. */
	public static JSONArray list(String key) {
		JSONArray a = db.optJSONArray(key);
		if (a == null) {
			try {
				db.put(key, a = new JSONArray());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return a;
	}

	/** The db array for key as a list. */
	public static List<JSONObject> all(String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = list(key);
		for (int k = 0; k < a.length(); k++) {
			l.add(a.optJSONObject(k));
		}
		return l;
	}

	public static JSONObject member(String memberId) {
		JSONArray a = list("members");
		for (int k = 0; k < a.length(); k++) {
			if (a.optJSONObject(k).optString("member_id").equals(memberId)) {
				return a.optJSONObject(k);
			}
		}
		return null;
	}

	/**
	 * 1 + the largest id in list(key). An element's id is its "id" field if it has one, otherwise
	 * the field named after the key in the singular plus "_id" (members: member_id, chats: chat_id,
	 * paper_categories: paper_category_id). Ids may be stored as numbers or numeric strings.
	 */
	public static int nextId(String key) {
		String field = key.replaceFirst("ies$", "y").replaceFirst("s$", "") + "_id";
		JSONArray a = list(key);
		int max = 0;
		for (int k = 0; k < a.length(); k++) {
			JSONObject o = a.optJSONObject(k);
			max = Math.max(max, o.optInt(o.has("id") ? "id" : field));
		}
		return max + 1;
	}
}
