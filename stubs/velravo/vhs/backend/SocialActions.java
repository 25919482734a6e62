// Replacement for the app's backend (the real one can't be had): friends, chats, ranks, events, papers and messages.
package velravo.vhs.backend;

import static velravo.vhs.backend.Action.res;
import static velravo.vhs.backend.Store.all;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers carry "result": "8" success, "9" unknown member, group or input (or a member not allowed it). Lists come PAGE at a time
 * with "total_page". Times are "yyyy-MM-dd HH:mm:ss", days "yyyy-MM-dd".
 *
 * db keys: "friends" [[id, id], ...] (both ways); "groups" {"group_id", "members":[ids], "sender",
 * "verify_status" ("0" a greeting awaiting the other's answer, "1" open)}; "chats" {"chat_id",
 * "group_id", "send_member_id", "message_type" ("1" greeting, "2" chat), "content_type" ("1" text,
 * "2" voice: content names the file under uploads/chat/<chat_id>/), "content", "send_time"};
 * "events" {"event_id" (the app runs for it with action_mode = event_id), "company_id" ("" open to
 * all), "title", "cover" (uploads/event/<event_id>/), "start_day", "end_day", "rule" (1 distance,
 * 2 time, 3 both, 4 week days and hours), "rule_distance" (km), "rule_minute" (minutes), "rule_week",
 * "rule_time_start", "rule_time_end" (HHmm), "content", "members":[ids]};
 * "papers" {"paper_id", "category_cd", "sub_cd", "title", "cover" (uploads/paper/<paper_id>/),
 * "content" (summary), "body", "publish_time"}; "paper_categories" {"category_cd", "sub_cd",
 * "sub_name"}; "system_messages" {"content", "publish_time"}; "company_messages" {"company_id",
 * "content", "publish_time"}; "advices" {"advice_id", "member_id", "content", "publish_time", and
 * once answered "reply", "reply_time"}.
 */
public class SocialActions implements Action {
	private static final String[] NAMES = { "getContactList", "getRunnerDetail", "getGreetRequest", "replyGreetRequest",
			"createRunningRequest", "getNearBoyOrColleague", "getRankList", "getNewChatRecord", "getChatDetail", "sendMessage",
			"getJoiningEventLst", "getJoinedEventLst", "getEventDetail", "getPaperCategory", "getPaperLst", "getPaperDetail",
			"getSystemMessageList", "getCompanyMessageList", "sendAdvice" };
	private static final int PAGE = 10;
	private final String name;

	private SocialActions(String name) {
		this.name = name;
	}

	public static void register(Map<String, Action> actions) {
		for (String n : NAMES) {
			actions.put(n, new SocialActions(n));
		}
	}

	public String handle(Request r) throws Exception {
		JSONObject m = Store.member(r.p("member_id"));
		String me = r.p("member_id");
		switch (name) {
		case "getContactList":
			if (m == null) return res("9");
			JSONArray a = new JSONArray();
			for (String f : friends(me)) a.put(new JSONObject().put("friend_id", f).put("nickname", mem(f).optString("nickname")).put("photo", mem(f).optString("photo")));
			return res("8", "data", a);
		case "getRunnerDetail": return runner(m, Store.member(r.p("runner_id")));
		case "getGreetRequest": return greet(Store.member(r.p("send_member_id")), Store.member(r.p("receive_member_id")));
		case "replyGreetRequest": return reply(r.p("send_member_id"), find("groups", "group_id", r.p("group_id")));
		case "createRunningRequest": return invite(r.p("send_member_id"), r.p("receive_member_id"));
		case "getNearBoyOrColleague": return m == null ? res("9") : near(r, m);
		case "getRankList": return m == null ? res("9") : ranks(r, m);
		case "getNewChatRecord": return m == null ? res("9") : chatList(me);
		case "getChatDetail": return chatDetail(r);
		case "sendMessage": return send(r);
		case "getJoiningEventLst":
			if (m == null) return res("9");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject e : sort(events(m), "start_day", true)) {
				l.add(new JSONObject().put("event_id", e.optString("event_id")).put("title", e.optString("title")).put("cover", e.optString("cover"))
						.put("start_day", e.optString("start_day")).put("end_day", e.optString("end_day"))
						.put("member_num", String.valueOf(e.optJSONArray("members").length())).put("status", status(e, me)));
			}
			return res("8", "data", page(l, r.i("page"), "event_data"));
		case "getJoinedEventLst":
			if (m == null) return res("9");
			JSONArray missions = new JSONArray();
			for (JSONObject e : events(m)) {
				if (!status(e, me).equals("1") || e.optString("start_day").compareTo(day(new Date())) > 0) continue;
				JSONObject o = new JSONObject().put("event_id", e.getInt("event_id"));
				for (String k : new String[] { "title", "rule", "rule_distance", "rule_minute", "rule_week", "rule_time_start", "rule_time_end" }) o.put(k, e.optString(k, "0"));
				missions.put(o);
			}
			return res("8", "data", missions);
		case "getEventDetail": return eventPage(r, m);
		case "getPaperCategory":
			JSONArray subs = new JSONArray();
			for (JSONObject c : all("paper_categories")) {
				if (c.optString("category_cd").equals(r.p("category_cd"))) subs.put(new JSONObject().put("sub_cd", c.optString("sub_cd")).put("sub_name", c.optString("sub_name")));
			}
			return res("8", "data", subs);
		case "getPaperLst":
			List<JSONObject> papers = new ArrayList<JSONObject>();
			for (JSONObject p : sort(all("papers"), "publish_time", true)) {
				if (!p.optString("category_cd").equals(r.p("category_cd")) || r.p("sub_cd").length() > 0 && !p.optString("sub_cd").equals(r.p("sub_cd"))) continue;
				papers.add(pick(p, "paper_id", "title", "cover", "content", "publish_time"));
			}
			return res("8", "data", page(papers, r.i("page"), "paper_data"));
		case "getPaperDetail":
			JSONObject p = find("papers", "paper_id", r.p("paper_id"));
			if (p == null) return html("时讯", "<p>文章不存在</p>");
			return html(p.optString("title"), (r.p("title").equals("yes") ? "<h2>" + esc(p.optString("title")) + "</h2>" : "")
					+ "<p class=t>" + esc(p.optString("publish_time")) + "</p>" + img("paper", p.optString("paper_id"), p.optString("cover"))
					+ "<p>" + esc(p.optString("body")).replace("\n", "</p><p>") + "</p>");
		case "getSystemMessageList":
			if (m == null) return res("9");
			List<JSONObject> notes = new ArrayList<JSONObject>();
			for (JSONObject s : all("system_messages")) notes.add(new JSONObject().put("type", "2").put("content", s.optString("content")).put("publish_time", s.optString("publish_time")));
			for (JSONObject v : all("advices")) {
				if (!v.optString("member_id").equals(me)) continue;
				boolean answered = v.optString("reply").length() > 0;
				notes.add(new JSONObject().put("type", "1").put("publish_time", v.optString(answered ? "reply_time" : "publish_time"))
						.put("content", v.optString("content") + (answered ? "\n回复：" + v.optString("reply") : "")));
			}
			return res("8", "data", page(sort(notes, "publish_time", true), r.i("page"), "system_message"));
		case "getCompanyMessageList":
			if (m == null) return res("9");
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (JSONObject c : sort(all("company_messages"), "publish_time", true)) {
				if (m.optString("company_id").length() > 0 && c.optString("company_id").equals(m.optString("company_id"))) news.add(pick(c, "content", "publish_time"));
			}
			return res("8", "data", page(news, r.i("page"), "company_message"));
		default: // sendAdvice
			if (m == null || r.p("content").trim().length() == 0) return res("9");
			Store.list("advices").put(new JSONObject().put("advice_id", String.valueOf(Store.nextId("advices"))).put("member_id", me)
					.put("content", r.p("content")).put("publish_time", now()));
			return res("8");
		}
	}

	// ---- friends and chats

	private static String runner(JSONObject m, JSONObject o) throws Exception {
		if (m == null || o == null) return res("9");
		String me = m.optString("member_id"), id = o.optString("member_id");
		boolean friend = friends(me).contains(id);
		JSONObject last = null;
		for (JSONObject run : runs(id)) if (last == null || run.optString("start_time").compareTo(last.optString("start_time")) > 0) last = run;
		JSONArray gps = new JSONArray();
		JSONArray points = last == null ? null : last.optJSONArray("action_detail");
		for (int k = 0; points != null && k < points.length(); k++) gps.put(pick(points.getJSONObject(k), "lon", "lat"));
		return res("8", "data", pick(o, "sex", "sign", "photo").put("friend_flg", friend ? "1" : "0")
				.put("group_id", friend ? group(me, id, me, "1").optString("group_id") : "")
				.put("recent_time", last == null ? "" : last.optString("start_time"))
				.put("recent_distance", last == null ? "0" : km(last.optDouble("distance", 0)))
				.put("recent_seconds", last == null ? "" : last.optString("seconds")).put("recent_gps", gps));
	}

	/** A greeting opens the two members' group awaiting the other's answer, with the greeting as its message. */
	private static String greet(JSONObject s, JSONObject t) throws Exception {
		if (s == null || t == null || s == t) return res("9");
		JSONObject g = group(s.optString("member_id"), t.optString("member_id"), s.optString("member_id"), "0");
		if (g.optString("verify_status").equals("0")) chat(g, s.optString("member_id"), "1", "1", "我是" + s.optString("nickname") + "，想和你一起跑步！");
		return res("8", "data", new JSONObject().put("group_id", g.optString("group_id")));
	}

	/** The greeted member's answer opens the group and makes the two friends. */
	private static String reply(String me, JSONObject g) throws Exception {
		if (g == null || !has(g.optJSONArray("members"), me) || g.optString("verify_status").equals("0") && g.optString("sender").equals(me)) return res("9");
		if (g.optString("verify_status").equals("0")) {
			g.put("verify_status", "1");
			for (String o : others(g, me)) if (!friends(me).contains(o)) Store.list("friends").put(new JSONArray().put(me).put(o));
			chat(g, me, "2", "1", "我们已经是好友了，一起跑步吧！");
		}
		return res("8", "data", new JSONObject().put("group_id", g.optString("group_id")));
	}

	/** The group of the sender and the ticked friends (";"-separated), reused when it exists. */
	private static String invite(String me, String ids) throws Exception {
		List<String> l = new ArrayList<String>(Arrays.asList(ids.split(";")));
		l.add(0, me);
		for (String id : l) if (Store.member(id) == null || !id.equals(me) && !friends(me).contains(id)) return res("9");
		JSONObject g = group(l.toArray(new String[0]));
		if (g == null) {
			g = new JSONObject().put("group_id", String.valueOf(Store.nextId("groups"))).put("members", new JSONArray(new ArrayList<String>(new LinkedHashSet<String>(l)))).put("sender", me).put("verify_status", "1");
			Store.list("groups").put(g);
		}
		g.put("verify_status", "1");
		chat(g, me, "2", "1", "约你一起跑步，出发吧！");
		return res("8", "data", new JSONObject().put("group_id", g.optString("group_id")));
	}

	/** The member's groups, latest first: the others' ids and photos ";"-joined ("null" for none), nicknames "、"-joined. */
	private static String chatList(String me) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : all("groups")) {
			if (!has(g.optJSONArray("members"), me)) continue;
			StringBuilder ids = new StringBuilder(), nicks = new StringBuilder(), photos = new StringBuilder();
			for (String o : others(g, me)) {
				String sep = ids.length() > 0 ? ";" : "", photo = mem(o).optString("photo");
				ids.append(sep).append(o);
				photos.append(sep).append(photo.length() > 0 ? photo : "null");
				nicks.append(sep.length() > 0 ? "、" : "").append(mem(o).optString("nickname"));
			}
			List<JSONObject> c = chats(g);
			JSONObject last = c.isEmpty() ? new JSONObject() : c.get(c.size() - 1);
			String content = last.optString("content_type").equals("2") ? "[语音]" : last.optString("content");
			if (g.optString("verify_status").equals("0") && g.optString("sender").equals(me)) content = "打招呼成功，等待对方验证";
			l.add(new JSONObject().put("group_id", g.optString("group_id")).put("verify_status", g.optString("verify_status"))
					.put("receive_member_id", ids.toString()).put("receive_member_nickname", nicks.toString())
					.put("receive_member_photo", photos.toString()).put("content", content).put("send_time", last.optString("send_time")));
		}
		return res("8", "data", new JSONArray(sort(l, "send_time", true)));
	}

	/** kbn 1: the latest PAGE messages; 2: the PAGE before chat_id; 3: all after chat_id. "more" tells of earlier ones. */
	private static String chatDetail(Request r) throws Exception {
		JSONObject g = find("groups", "group_id", r.p("group_id"));
		if (g == null) return res("9");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : chats(g)) {
			int id = c.optInt("chat_id");
			if (r.p("kbn").equals("2") ? id < r.i("chat_id") : !r.p("kbn").equals("3") || id > r.i("chat_id")) l.add(c);
		}
		boolean more = !r.p("kbn").equals("3") && l.size() > PAGE;
		if (!r.p("kbn").equals("3")) l = l.subList(Math.max(0, l.size() - PAGE), l.size());
		return res("8", "data", new JSONObject().put("more", more ? "1" : "0").put("message_data", messages(l)));
	}

	/** Text, or a voice file part "voice" kept under uploads/chat/<chat_id>/; answers the messages after chat_id. */
	private static String send(Request r) throws Exception {
		JSONObject g = find("groups", "group_id", r.p("group_id"));
		File voice = r.files.get("voice");
		if (g == null || !has(g.optJSONArray("members"), r.p("send_member_id")) || voice == null && r.p("content").length() == 0) return res("9");
		if (voice != null) {
			String file = new File(r.fileNames.get("voice")).getName(), id = String.valueOf(Store.nextId("chats"));
			File to = new File(Store.uploads, "chat/" + id + "/" + file);
			to.getParentFile().mkdirs();
			Files.copy(voice.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			chat(g, r.p("send_member_id"), "2", "2", file);
		} else {
			chat(g, r.p("send_member_id"), "2", "1", r.p("content"));
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : chats(g)) if (c.optInt("chat_id") > r.i("chat_id")) l.add(c);
		return res("8", "data", new JSONObject().put("message_data", messages(l)));
	}

	private static JSONArray messages(List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : l) {
			JSONObject s = mem(c.optString("send_member_id"));
			a.put(pick(c, "chat_id", "send_member_id", "message_type", "content_type", "content", "send_time")
					.put("voice_file", c.optString("content_type").equals("2") ? c.optString("content") : "")
					.put("send_member_photo", s.optString("photo")).put("send_member_nickname", s.optString("nickname")));
		}
		return a;
	}

	private static void chat(JSONObject g, String from, String type, String contentType, String content) throws JSONException {
		Store.list("chats").put(new JSONObject().put("chat_id", String.valueOf(Store.nextId("chats"))).put("group_id", g.optString("group_id"))
				.put("send_member_id", from).put("message_type", type).put("content_type", contentType).put("content", content).put("send_time", now()));
	}

	private static List<JSONObject> chats(JSONObject g) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : all("chats")) if (c.optString("group_id").equals(g.optString("group_id"))) l.add(c);
		return sort(l, "chat_id", false);
	}

	/** The group of exactly these members, or null. */
	private static JSONObject group(String... ids) {
		Set<String> want = new HashSet<String>(Arrays.asList(ids));
		for (JSONObject g : all("groups")) {
			Set<String> got = new HashSet<String>();
			for (int k = 0; k < g.optJSONArray("members").length(); k++) got.add(g.optJSONArray("members").optString(k));
			if (got.equals(want)) return g;
		}
		return null;
	}

	/** The two members' group, made by sender with the given status when there is none. */
	private static JSONObject group(String a, String b, String sender, String status) throws JSONException {
		JSONObject g = group(a, b);
		if (g == null) {
			g = new JSONObject().put("group_id", String.valueOf(Store.nextId("groups"))).put("members", new JSONArray().put(a).put(b))
					.put("sender", sender).put("verify_status", status);
			Store.list("groups").put(g);
		}
		return g;
	}

	private static List<String> others(JSONObject g, String me) {
		List<String> l = new ArrayList<String>();
		JSONArray ms = g.optJSONArray("members");
		for (int k = 0; k < ms.length(); k++) if (!ms.optString(k).equals(me)) l.add(ms.optString(k));
		return l;
	}

	private static List<String> friends(String me) {
		List<String> l = new ArrayList<String>();
		JSONArray a = Store.list("friends");
		for (int k = 0; k < a.length(); k++) {
			JSONArray pair = a.optJSONArray(k);
			int at = pair.optString(0).equals(me) ? 1 : pair.optString(1).equals(me) ? 0 : -1;
			if (at >= 0 && Store.member(pair.optString(at)) != null && !l.contains(pair.optString(at))) l.add(pair.optString(at));
		}
		return l;
	}

	// ---- people nearby, colleagues and ranks

	/** type 1: members with a stored position, nearest first; type 2: the same company's members. sex 1/2 filters. */
	private static String near(Request r, JSONObject m) throws Exception {
		double lat = r.p("lat").length() > 0 ? r.d("lat") : m.optDouble("lat", 0), lon = r.p("lon").length() > 0 ? r.d("lon") : m.optDouble("lon", 0);
		boolean colleagues = r.p("type").equals("2");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all("members")) {
			if (o == m || (colleagues ? m.optString("company_id").length() == 0 || !o.optString("company_id").equals(m.optString("company_id")) : !o.has("lat"))
					|| r.i("sex") != 0 && !o.optString("sex").equals(String.valueOf(r.i("sex")))) continue;
			JSONObject last = null;
			for (JSONObject run : runs(o.optString("member_id"))) if (last == null || run.optString("start_time").compareTo(last.optString("start_time")) > 0) last = run;
			l.add(pick(o, "nickname", "photo", "sex", "sign").put("runner_id", o.optString("member_id"))
					.put("recent_time", last == null ? "" : last.optString("start_time")).put("recent_distance", last == null ? "0" : km(last.optDouble("distance", 0)))
					.put("gps_distance", o.has("lat") ? String.valueOf(Math.round(metres(lat, lon, o.optDouble("lat"), o.optDouble("lon")))) : ""));
		}
		if (!colleagues) {
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(Long.parseLong(a.optString("gps_distance")), Long.parseLong(b.optString("gps_distance")));
				}
			});
		}
		return res("8", "data", page(l, r.i("page"), "runner_data"));
	}

	/**
	 * Sums of the uploaded runs since the span's start (rank_type A all, D day, W week from Monday, M
	 * month, J quarter, H half year, Y year) for rank_object 1 everyone, 2 the member's company
	 * (members whose rank starts with "rank", when given), 3 the member and friends; most km first.
	 */
	private static String ranks(Request r, JSONObject m) throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		String t = r.p("rank_type");
		if (t.equals("W")) c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		int months = t.equals("M") ? 1 : t.equals("J") ? 3 : t.equals("H") ? 6 : t.equals("Y") ? 12 : 0;
		if (months > 0) c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) / months * months, 1);
		String from = t.equals("A") ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()), me = m.optString("member_id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all("members")) {
			String id = o.optString("member_id"), company = m.optString("company_id");
			if (r.p("rank_object").equals("2") ? company.length() == 0 || !o.optString("company_id").equals(company) || !o.optString("rank").startsWith(r.p("rank"))
					: r.p("rank_object").equals("3") && !id.equals(me) && !friends(me).contains(id)) continue;
			double km = 0;
			long seconds = 0, calorie = 0, step = 0;
			for (JSONObject run : runs(id)) {
				if (run.optString("start_time").compareTo(from) < 0) continue;
				km += run.optDouble("distance", 0);
				seconds += run.optLong("seconds");
				calorie += run.optLong("calorie");
				step += run.optLong("step");
			}
			if (km > 0) l.add(pick(o, "member_id", "nickname", "sex", "photo").put("distance", km(km)).put("second", String.valueOf(seconds))
					.put("calorie", String.valueOf(calorie)).put("step", String.valueOf(step)).put("km", km));
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : sort(l, "km", true)) {
			o.remove("km");
			a.put(o.put("no", String.valueOf(a.length() + 1)));
		}
		return res("8", "data", a);
	}

	// ---- events

	/** Events open to the member: the member's company's and those open to all. */
	private static List<JSONObject> events(JSONObject m) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : all("events")) if (e.optString("company_id").length() == 0 || e.optString("company_id").equals(m.optString("company_id"))) l.add(e);
		return l;
	}

	/** "3" ended, "1" joined, "2" under way, "0" not joined yet. */
	private static String status(JSONObject e, String me) {
		String today = day(new Date());
		return e.optString("end_day").compareTo(today) < 0 ? "3" : has(e.optJSONArray("members"), me) ? "1" : e.optString("start_day").compareTo(today) <= 0 ? "2" : "0";
	}

	/** The event's page; "join=1" (its link) enters the member while the event has not ended. */
	private static String eventPage(Request r, JSONObject m) throws Exception {
		JSONObject e = find("events", "event_id", r.p("event_id"));
		if (e == null || m == null || !events(m).contains(e)) return html("活动", "<p>活动不存在</p>");
		String me = m.optString("member_id"), st = status(e, me);
		if (r.p("join").equals("1") && !st.equals("3") && !st.equals("1")) {
			e.optJSONArray("members").put(me);
			st = "1";
		}
		String rule = e.optString("rule"), rules = "";
		if (rule.equals("1") || rule.equals("3")) rules += "累计里程 " + e.optString("rule_distance") + " 公里";
		if (rule.equals("2") || rule.equals("3")) rules += (rules.length() > 0 ? "，" : "") + "累计时长 " + e.optString("rule_minute") + " 分钟";
		if (rule.equals("4")) rules = "每周 " + e.optString("rule_week") + "，" + e.optString("rule_time_start") + " 至 " + e.optString("rule_time_end") + " 之间跑步";
		double km = 0;
		long seconds = 0;
		for (JSONObject run : runs(me)) {
			if (run.optString("action_mode").equals(e.optString("event_id")) && run.optString("start_time").compareTo(e.optString("start_day")) >= 0) {
				km += run.optDouble("distance", 0);
				seconds += run.optLong("seconds");
			}
		}
		String link = "index.php?m=Interface&a=getEventDetail&member_id=" + me + "&event_id=" + e.optString("event_id") + "&join=1";
		return html(e.optString("title"), "<h2>" + esc(e.optString("title")) + "</h2>" + img("event", e.optString("event_id"), e.optString("cover"))
				+ "<p class=t>" + esc(e.optString("start_day")) + " 至 " + esc(e.optString("end_day")) + "　已有 " + e.optJSONArray("members").length() + " 人参加</p>"
				+ "<p>规则：" + esc(rules) + "</p><p>" + esc(e.optString("content")) + "</p>"
				+ (st.equals("1") ? "<p>您已参加，已完成 " + km(km) + " 公里，用时 " + seconds / 60 + " 分钟</p>"
						: st.equals("3") ? "<p>活动已结束</p>" : "<p><a href=\"" + link + "\">报名参加</a></p>"));
	}

	// ---- helpers

	private static JSONObject page(List<JSONObject> l, int page, String key) throws JSONException {
		int p = Math.max(page, 1);
		JSONArray a = new JSONArray();
		for (int k = (p - 1) * PAGE; k < Math.min(l.size(), p * PAGE); k++) a.put(l.get(k));
		return new JSONObject().put("total_page", String.valueOf((l.size() + PAGE - 1) / PAGE)).put(key, a);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;padding:12px;color:#333}img{max-width:100%}.t{color:#888}</style></head><body>" + body + "</body></html>";
	}

	private static String img(String dir, String id, String file) {
		return file.length() == 0 ? "" : "<p><img src=\"/VHS-RUN/uploads/" + dir + "/" + id + "/" + esc(file) + "\"></p>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject p = new JSONObject();
		for (String k : keys) p.put(k, o.opt(k) == null ? "" : o.opt(k));
		return p;
	}

	private static JSONObject find(String key, String field, String value) {
		for (JSONObject o : all(key)) if (o.optString(field).equals(value)) return o;
		return null;
	}

	private static JSONObject mem(String id) {
		JSONObject m = Store.member(id);
		return m == null ? new JSONObject() : m;
	}

	private static List<JSONObject> runs(String memberId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject run : all("runs")) if (run.optString("member_id").equals(memberId)) l.add(run);
		return l;
	}

	private static boolean has(JSONArray a, String v) {
		for (int k = 0; k < a.length(); k++) if (a.optString(k).equals(v)) return true;
		return false;
	}

	/** A copy sorted by key: numbers by value, anything else as text. */
	private static List<JSONObject> sort(List<JSONObject> l, final String key, final boolean desc) {
		List<JSONObject> s = new ArrayList<JSONObject>(l);
		Collections.sort(s, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key), y = b.opt(key);
				int c = x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: key.endsWith("_id") ? Double.compare(a.optDouble(key, 0), b.optDouble(key, 0)) : a.optString(key).compareTo(b.optString(key));
				return desc ? -c : c;
			}
		});
		return s;
	}

	private static String km(double d) {
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lon2 - lon1);
		double h = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q / 2) * Math.sin(q / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
