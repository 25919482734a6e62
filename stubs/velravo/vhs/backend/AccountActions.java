// Replacement for the app's backend (the real one can't be had): account, profile, run and sync actions.
package velravo.vhs.backend;

import static velravo.vhs.backend.Action.res;
import static velravo.vhs.backend.Store.all;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers carry "result": "8" success, "9" unknown member/company, other codes as each action says.
 *
 * db "runs": one object per uploaded run, as uploadSportData stores it and downloadCloudData hands
 * it back: {"member_id":"1", "action_id":"1714531200000" (the client's id, start time in ms),
 * "action_mode":1, "action_type":"1", "test_method":"4", "distance":2.53 (km), "seconds":900,
 * "calorie":150, "step":3000, "start_time":"2024-05-01 07:00:00", "score":25,
 * "photo":"a.jpg;b.jpg" (";"-separated, files under uploads/action/<action_id>/, "" for none),
 * "action_detail":[{"record_no":0,"record_time":"2024-05-01 07:00:00","lon":121.47,"lat":31.23}],
 * "step_detail":[{"record_no":0,"record_time":"2024-05-01 07:00:10","step":12}]}.
 * db "totals": {member_id: {"rank" (level 1-10 by experience), "score", "experience", "honor_num",
 * "honor_action_times" (8 flags), "honor_action_distance" (9 flags), "distance" (km), "seconds",
 * "calorie", "step", "times"}}, updated by each new run the way the app updates its own summary.
 * Members keep the client's profile key names; updateGPS writes "lat", "lon" (numbers), "gps_time".
 */
public class AccountActions implements Action {
	private static final String[] NAMES = { "vertifyLogin", "registerUser", "forgetPassword", "getCompanyBanner",
			"getCompanyArchitecture", "modifyInformation", "changePassword", "updateGPS", "detectVersion",
			"/v2/weather/all.json", "uploadSportData", "getUploadedActionId", "checkIsDownload", "downloadCloudData" };
	private static final String[] PROFILE = { "member_id", "user_type", "name", "job_title", "nickname", "photo", "sex",
			"height", "weight", "birth", "sign", "mobile", "email", "skin", "rank", "level" };
	private static final int[] RANKS = { 300, 1000, 3000, 6000, 12000, 20000, 30000, 45000, 60000 };
	private static final int[] TIMES = { 0, 7, 15, 20, 30, 60, 90, 120 };
	private static final double[] DISTANCES = { 1, 5, 10, 20, 50, 100, 200, 500, 1000 };
	private static final int PAGE = 20;
	private final String name;

	private AccountActions(String name) {
		this.name = name;
	}

	static void register(Map<String, Action> actions) {
		for (String n : NAMES) {
			actions.put(n, new AccountActions(n));
		}
	}

	public String handle(Request r) throws Exception {
		JSONObject m = Store.member(r.p("member_id"));
		switch (name) {
		case "vertifyLogin": return login(r);
		case "registerUser": return register(r);
		case "forgetPassword": return forgetPassword(r);
		case "getCompanyBanner": return banner(company(r.p("company_id")));
		case "getCompanyArchitecture": return m == null ? res("9") : res("8", "data", architecture(company(m.optString("company_id"))));
		case "modifyInformation": return m == null ? res("9") : modify(r, m);
		case "changePassword":
			if (m == null) return res("9");
			if (!m.optString("password").equals(r.p("old")) || r.p("new").length() == 0) return res("1");
			m.put("password", r.p("new"));
			return res("8");
		case "updateGPS":
			if (m == null) return res("9");
			m.put("lat", r.d("gps_lat")).put("lon", r.d("gps_lon")).put("gps_time", r.p("gps_time"));
			return res("8");
		case "detectVersion": return version(r);
		case "/v2/weather/all.json": return weather(r.p("city"));
		case "uploadSportData": return m == null || r.p("action_id").length() == 0 ? res("9") : upload(r, m.optString("member_id"));
		case "getUploadedActionId":
			if (m == null) return res("9");
			JSONArray ids = new JSONArray();
			for (JSONObject run : runs(m.optString("member_id"))) ids.put(run.optString("action_id"));
			return res("8", "data", new JSONObject().put("action_id", ids));
		case "checkIsDownload":
			if (m == null) return res("9");
			// More runs here than on the phone: "8", download them; otherwise "7" with the totals.
			return runs(m.optString("member_id")).size() > r.i("action_times") ? res("8") : res("7", "action_summary", totals(m.optString("member_id")));
		default: return m == null ? res("9") : download(r, m.optString("member_id"));
		}
	}

	private static List<JSONObject> runs(String memberId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject run : all("runs")) if (run.optString("member_id").equals(memberId)) l.add(run);
		return l;
	}

	/** The member other than except whose field equals value, if any. */
	private static JSONObject holder(String field, String value, JSONObject except) {
		for (JSONObject o : all("members")) if (o != except && value.length() > 0 && o.optString(field).equals(value)) return o;
		return null;
	}

	private static JSONObject company(String id) {
		JSONObject c = Store.db.optJSONObject("company");
		return c != null && id.length() > 0 && c.optString("company_id").equals(id) ? c : null;
	}

	private static JSONArray architecture(JSONObject c) {
		JSONArray a = c == null ? null : c.optJSONArray("architecture");
		return a == null ? new JSONArray() : a;
	}

	private static String login(Request r) throws JSONException {
		JSONObject m = holder("login_name", r.p("login_name"), null);
		if (m == null) return res("1");
		if (!m.optString("password").equals(r.p("login_password"))) return res("2");
		m.put("token", r.p("token")).put("device", r.p("device")).put("brand", r.p("brand"));
		JSONObject d = new JSONObject();
		for (String k : PROFILE) d.put(k, m.optString(k));
		JSONObject c = company(m.optString("company_id"));
		d.put("company_id", c == null ? "" : c.optString("company_id"));
		d.put("company_name", c == null ? "" : c.optString("company_name"));
		d.put("company_logo", c == null ? "" : c.optString("company_logo"));
		d.put("company_banner", c == null ? "" : joined(c, "file"));
		// rank is the member's rank2, rank3 and rank4 codes of 3 characters each, found in the architecture.
		String rank = m.optString("rank");
		JSONArray level = architecture(c);
		for (int k = 2; k <= 4; k++) {
			String cd = rank.length() >= 3 * (k - 1) ? rank.substring(3 * (k - 2), 3 * (k - 1)) : "";
			JSONObject node = null;
			for (int j = 0; level != null && j < level.length(); j++) {
				if (level.getJSONObject(j).optString("rank" + k + "_cd").equals(cd)) node = level.getJSONObject(j);
			}
			d.put("rank" + k, node == null ? "" : cd).put("rank" + k + "_name", node == null ? "" : node.optString("rank" + k + "_name"));
			level = node == null ? null : node.optJSONArray("rank" + (k + 1) + "_data");
		}
		return res("8", "data", d);
	}

	private static String register(Request r) throws JSONException {
		String nick = r.p("nickname");
		if (nick.length() == 0 || r.p("password").length() == 0) return res("9");
		if (holder("nickname", nick, null) != null || holder("login_name", nick, null) != null) return res("1");
		String id = String.valueOf(Store.nextId("members"));
		JSONObject m = new JSONObject();
		for (String k : PROFILE) m.put(k, "");
		m.put("member_id", id).put("login_name", nick).put("password", r.p("password")).put("nickname", nick)
				.put("user_type", "4").put("company_id", "").put("skin", "1");
		Store.list("members").put(m);
		return res("8", "data", new JSONObject().put("member_id", id));
	}

	/** GET: the form; POST from that form: sets the named member's password. */
	private static String forgetPassword(Request r) {
		String msg = "";
		if ("POST".equals(r.method)) {
			JSONObject m = holder("login_name", r.p("login_name"), null);
			if (m == null) {
				msg = "用户名不存在";
			} else if (r.p("new_password").length() == 0) {
				msg = "请输入新密码";
			} else {
				try {
					m.put("password", r.p("new_password"));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				msg = "密码已重置，请返回用新密码登录";
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>找回密码</title></head><body><h3>找回密码</h3><p>" + msg + "</p>"
				+ "<form method=\"post\" action=\"index.php?m=Interface&amp;a=forgetPassword&amp;company=vhs\">"
				+ "<p>用户名 <input name=\"login_name\"></p><p>新密码 <input type=\"password\" name=\"new_password\"></p>"
				+ "<p><input type=\"submit\" value=\"重置密码\"></p></form></body></html>";
	}

	private static String joined(JSONObject c, String field) {
		StringBuilder b = new StringBuilder();
		JSONArray a = c.optJSONArray("banners");
		for (int k = 0; a != null && k < a.length(); k++) b.append(k > 0 ? ";" : "").append(a.optJSONObject(k).optString(field));
		return b.toString();
	}

	private static String banner(JSONObject c) throws JSONException {
		if (c == null || joined(c, "file").length() == 0) return res("9");
		return res("8", "data", new JSONObject().put("banner", joined(c, "file")).put("banner_link_id", joined(c, "link_id"))
				.put("banner_title", joined(c, "title")));
	}

	/** 1 e-mail, 2 phone, 3 nickname already another member's; 8 saved, with the stored photo name. */
	private static String modify(Request r, JSONObject m) throws Exception {
		if (holder("email", r.p("email"), m) != null) return res("1");
		if (holder("mobile", r.p("mobile"), m) != null) return res("2");
		if (holder("nickname", r.p("nickname"), m) != null) return res("3");
		for (String k : new String[] { "nickname", "sex", "height", "weight", "birth", "sign", "mobile", "email", "rank", "level" }) {
			if (r.params.containsKey(k)) m.put(k, r.p(k));
		}
		File photo = r.files.get("photo");
		if (photo != null) {
			String file = System.currentTimeMillis() + "_" + new File(r.fileNames.get("photo")).getName();
			save(photo, "member/" + m.optString("member_id") + "/" + file);
			m.put("photo", file);
		}
		return res("8", "photo", m.optString("photo"));
	}

	private static void save(File from, String path) throws Exception {
		File to = new File(Store.uploads, path);
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** 1 the sent version is current, 2 a newer one exists (with its text and download page). */
	private static String version(Request r) throws JSONException {
		JSONObject v = Store.db.getJSONObject("version");
		String[] have = r.p("version").split("\\."), cur = v.optString("name").split("\\.");
		for (int k = 0; k < Math.max(have.length, cur.length); k++) {
			int a = k < have.length ? num(have[k]) : 0, b = k < cur.length ? num(cur[k]) : 0;
			if (a != b) return a > b ? res("1") : res("2", "data", v);
		}
		return res("1");
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The weather stand-in: city=<lat>:<lon>; every value is derived from the coordinates. */
	private static String weather(String city) throws JSONException {
		String[] ll = city.split(":");
		double lat, lon;
		try {
			lat = Double.parseDouble(ll[0]);
			lon = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "The location can not be found.").toString();
		}
		String[] cities = { "北京", "39.90", "116.40", "上海", "31.23", "121.47", "广州", "23.13", "113.26", "深圳", "22.54",
				"114.06", "杭州", "30.27", "120.15", "成都", "30.57", "104.07", "武汉", "30.59", "114.31" };
		String place = String.format("%.2f,%.2f", lat, lon);
		double best = 1; // nearest of these cities within about 100 km
		for (int k = 0; k < cities.length; k += 3) {
			double dist = Math.hypot(lat - Double.parseDouble(cities[k + 1]), lon - Double.parseDouble(cities[k + 2]));
			if (dist < best) {
				best = dist;
				place = cities[k];
			}
		}
		int h = (int) Math.abs(Math.round(lat * 100) * 31 + Math.round(lon * 100));
		String[] texts = { "晴", "多云", "阴", "小雨" };
		JSONObject now = new JSONObject().put("text", texts[h % 4]).put("code", String.valueOf(h % 4))
				.put("temperature", String.valueOf(Math.round(38 - 0.6 * Math.abs(lat)) + h % 5 - 2))
				.put("air_quality", new JSONObject().put("city", new JSONObject().put("aqi", String.valueOf(30 + h % 120))));
		JSONObject w = new JSONObject().put("city_name", place).put("city_id", city).put("now", now);
		return new JSONObject().put("status", "OK").put("weather", new JSONArray().put(w)).toString();
	}

	private static JSONObject totals(String memberId) throws JSONException {
		JSONObject all = Store.db.optJSONObject("totals");
		if (all == null) Store.db.put("totals", all = new JSONObject());
		JSONObject t = all.optJSONObject(memberId);
		if (t == null) {
			all.put(memberId, t = new JSONObject().put("rank", 1).put("score", 0).put("experience", 0).put("honor_num", 0)
					.put("honor_action_times", "00000000").put("honor_action_distance", "000000000").put("distance", 0)
					.put("seconds", 0).put("calorie", 0).put("step", 0).put("times", 0));
		}
		return t;
	}

	/** Stores a new run (a repeated action_id is answered 8 and ignored) and adds it to the totals. */
	private static String upload(Request r, String id) throws Exception {
		String aid = r.p("action_id");
		for (JSONObject run : runs(id)) if (run.optString("action_id").equals(aid)) return res("8");
		JSONArray points = new JSONArray(), steps = new JSONArray();
		for (int k = 0; r.params.containsKey("record_no[" + k + "]"); k++) {
			points.put(new JSONObject().put("record_no", r.i("record_no[" + k + "]")).put("record_time", r.p("record_time[" + k + "]"))
					.put("lon", r.d("lon[" + k + "]")).put("lat", r.d("lat[" + k + "]")));
		}
		for (int k = 0; r.params.containsKey("accelero_record_no[" + k + "]"); k++) {
			steps.put(new JSONObject().put("record_no", r.i("accelero_record_no[" + k + "]"))
					.put("record_time", r.p("accelero_record_time[" + k + "]")).put("step", r.i("accelero_step[" + k + "]")));
		}
		StringBuilder photos = new StringBuilder();
		for (int k = 1; r.files.containsKey("photo" + k); k++) {
			String file = new File(r.fileNames.get("photo" + k)).getName();
			save(r.files.get("photo" + k), "action/" + aid + "/" + file);
			photos.append(photos.length() > 0 ? ";" : "").append(file);
		}
		JSONObject run = new JSONObject().put("member_id", id).put("action_id", aid).put("action_mode", r.i("action_mode"))
				.put("action_type", r.p("action_type")).put("test_method", r.p("test_method")).put("distance", r.d("distance"))
				.put("seconds", r.i("seconds")).put("calorie", r.i("calorie")).put("step", r.i("step"))
				.put("start_time", r.p("start_time")).put("score", r.i("score")).put("photo", photos.toString())
				.put("action_detail", points).put("step_detail", steps);
		Store.list("runs").put(run);

		// Totals as the app keeps its summary: level by experience, count and distance medals.
		JSONObject t = totals(id);
		int times = t.optInt("times") + 1, experience = t.optInt("experience") + run.getInt("score"), rank = 1, honors = 0, today = 0;
		double distance = Math.round((t.optDouble("distance", 0) + run.getDouble("distance")) * 100) / 100.0, longest = 0;
		String day = run.getString("start_time").substring(0, Math.min(10, run.getString("start_time").length()));
		for (JSONObject o : runs(id)) {
			today += o.optString("start_time").startsWith(day) ? 1 : 0;
			longest = Math.max(longest, o.optDouble("distance", 0));
		}
		for (int x : RANKS) rank += experience > x ? 1 : 0;
		char[] ht = t.optString("honor_action_times", "00000000").toCharArray();
		char[] hd = t.optString("honor_action_distance", "000000000").toCharArray();
		ht[0] = today > 1 ? '1' : ht[0];
		for (int k = 1; k < ht.length; k++) ht[k] = times >= TIMES[k] ? '1' : ht[k];
		for (int k = 0; k < hd.length; k++) hd[k] = (k < 3 ? longest : distance) > DISTANCES[k] ? '1' : hd[k];
		for (char c : (new String(ht) + new String(hd)).toCharArray()) honors += c == '1' ? 1 : 0;
		t.put("rank", rank).put("score", t.optInt("score") + run.getInt("score")).put("experience", experience)
				.put("honor_num", honors).put("honor_action_times", new String(ht)).put("honor_action_distance", new String(hd))
				.put("distance", distance).put("seconds", t.optInt("seconds") + run.getInt("seconds"))
				.put("calorie", t.optInt("calorie") + run.getInt("calorie")).put("step", t.optInt("step") + run.getInt("step"))
				.put("times", times);
		return res("8");
	}

	/** The member's runs the phone lacks (action_id[k] lists what it has), PAGE at a time when page_div is 1. */
	private static String download(Request r, String id) throws JSONException {
		Set<String> have = new HashSet<String>();
		for (int k = 0; r.params.containsKey("action_id[" + k + "]"); k++) have.add(r.p("action_id[" + k + "]"));
		JSONArray data = new JSONArray();
		for (JSONObject run : runs(id)) {
			if (!have.contains(run.optString("action_id")) && (data.length() < PAGE || !"1".equals(r.p("page_div")))) data.put(run);
		}
		return res("8", "action_summary", new JSONObject(totals(id).toString()).put("action_data", data));
	}
}
