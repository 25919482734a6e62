/*
 * Tests the messages list and provides helpers that the chat tests import. call() sends an action
 * to the server's interface API and parses the JSON reply. member() registers a fresh member with
 * a profile, and greet() has one member greet another, optionally answering. messages() opens the
 * list and waits for rows, and open() taps a row by its nicknames. The tests compare the list with
 * getNewChatRecord and check a group chat's member grid and answering a greeting with 同意. They
 * also cover the load failure for an unknown member id and a group whose last member has an empty
 * nickname.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FriendMessageActivityTest {
	/**
	 * Actions and their parameters are appended without URL encoding, so callers pass only ids,
	 * fixed words and ASCII names.
	 */
	static final String API = "http://api.example/index.php?m=Interface&a=";

	static JSONObject call(String action) throws Exception {
		return new JSONObject(TestApp.fetch(API + action));
	}

	/** Registers a member under a fresh name, with a profile so that logging in goes home; returns {id, name}. */
	static String[] member() throws Exception {
		TestApp.server();
		// The nanoTime suffix keeps names distinct across registrations on the same server.
		String name = "m" + System.nanoTime();
		String id = call("registerUser&nickname=" + name + "&password=123456").getJSONObject("data").getString("member_id");
		call("modifyInformation&member_id=" + id + "&sex=1&height=170&weight=60&birth=1990-01-01");
		return new String[] { id, name };
	}

	/** a greets b, and b agrees when agree; returns their group. */
	static String greet(String a, String b, boolean agree) throws Exception {
		String g = call("getGreetRequest&send_member_id=" + a + "&receive_member_id=" + b).getJSONObject("data").getString("group_id");
		// The answer is sent by b, the member who was greeted.
		if (agree) call("replyGreetRequest&send_member_id=" + b + "&group_id=" + g);
		return g;
	}

	static boolean verifyShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The title 验证 tells the verify dialog apart from any other alert. With no alert shown,
		// the result is false.
		return d != null && d.isShowing() && "验证".equals(shadowOf(d).getTitle().toString());
	}

	static FriendMessageActivity messages(final Activity from) {
		// A null from launches the list directly; otherwise the list must be the activity that
		// from started. Rows load asynchronously, so the helper waits for at least one.
		final FriendMessageActivity m = from == null ? TestApp.launch(FriendMessageActivity.class)
				: (FriendMessageActivity) TestApp.follow(from, FriendMessageActivity.class);
		TestApp.waitUntil("messages", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) m.findViewById(R.id.listv_message)).getCount() > 0;
			}
		});
		return m;
	}

	/** Taps the row showing these nicknames and returns the chat it opens. */
	static FriendChatActivity open(FriendMessageActivity m, String nicknames) {
		ListView list = (ListView) m.findViewById(R.id.listv_message);
		for (int k = 0; k < list.getCount(); k++) {
			View row = list.getAdapter().getView(k, null, list);
			// The nickname must match exactly, for example "b、" for a group whose other member has
			// no nickname. Rows are built without a convert view, so off-screen rows are matched
			// too.
			if (text(row, R.id.tv_msg_nc).equals(nicknames)) {
				list.performItemClick(row, k, k);
				return (FriendChatActivity) TestApp.follow(m, FriendChatActivity.class);
			}
		}
		throw new AssertionError("no row " + nicknames);
	}

	/** The friends screen's messages link lists each group; a group chat shows its members, who open their detail. */
	@Test
	public void messagesListGroupsAndAGroupChatShowsItsMembers() throws Exception {
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.click(menu, R.id.btn_health_race_menu);
		Activity race = TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.iv_running_sdk);
		Activity friends = TestApp.follow(race, HealthFriendActivity.class);
		TestApp.click(friends, R.id.tv_mesg);
		FriendMessageActivity m = messages(friends);

		ListView list = (ListView) m.findViewById(R.id.listv_message);
		JSONArray data = call("getNewChatRecord&member_id=1").getJSONArray("data");
		// Every server record appears as one row, in the same order.
		assertEquals(data.length(), list.getCount());
		for (int k = 0; k < data.length(); k++) {
			View row = list.getAdapter().getView(k, null, list);
			JSONObject o = data.getJSONObject(k);
			assertEquals(o.getString("receive_member_nickname"), text(row, R.id.tv_msg_nc));
			assertEquals(o.getString("content"), text(row, R.id.tv_msg_qm));
			// In group 3, the row joins the two other members' nicknames with 、 and shows the
			// formatted send time.
			if (o.getString("group_id").equals("3")) { // two others: their portraits in a grid
				assertEquals("丽娜爱跑步、强子", text(row, R.id.tv_msg_nc));
				assertEquals(TimeUtil.formatMessageTime(o.getString("send_time")), text(row, R.id.tv_msg_xmy));
				assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tab_row).getVisibility());
			}
		}

		final FriendChatActivity chat = open(m, "丽娜爱跑步、强子");
		// The title counts every member, the viewer included, while the grid shows only the other
		// two.
		assertEquals("群聊  (3人)", ((TextView) chat.findViewById(R.id.tv_nickname_hrszs)).getText().toString());
		TestApp.waitUntil("group chat", new Callable<Boolean>() {
			public Boolean call() {
				return FriendChatActivityTest.contents(chat).contains("收到，马上到");
			}
		});
		TestApp.click(chat, R.id.iv_nickname_rt);
		Activity group = TestApp.follow(chat, FriendChatGroupActivity.class);
		GridView grid = (GridView) group.findViewById(R.id.group_chat_main);
		assertEquals(2, grid.getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("强子", text(cell, R.id.tv_groupchart_name));
		grid.performItemClick(cell, 1, 1);
		Intent detail = shadowOf(group).getNextStartedActivity();
		assertEquals(HealthFriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping 强子 opens their detail page with runner_id "3".
		assertEquals("3", detail.getStringExtra("runner_id"));
	}

	/** A greeting waiting for this member shows 同意, which answers it and opens the chat. */
	@Test
	public void agreeingToAGreetingOpensItsChat() throws Exception {
		String[] a = member(), b = member();
		String g = greet(a[0], b[0], false);
		TestApp.login(b[1], "123456");
		FriendMessageActivity m = messages(null);
		ListView list = (ListView) m.findViewById(R.id.listv_message);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a[1], text(row, R.id.tv_msg_nc));
		assertEquals("我是" + a[1] + "，想和你一起跑步！", text(row, R.id.tv_msg_qm));
		// An unanswered greeting hides the time field.
		assertEquals(View.GONE, row.findViewById(R.id.tv_msg_xmy).getVisibility());
		list.performItemClick(row, 0, 0); // not answered yet: the row opens nothing
		assertNull(shadowOf(m).getNextStartedActivity());

		// Tapping 同意 both answers the greeting and starts the chat for its group.
		row.findViewById(R.id.btn_agree).performClick();
		final FriendChatActivity chat = (FriendChatActivity) TestApp.follow(m, FriendChatActivity.class);
		assertEquals(g, chat.getIntent().getStringExtra("group_id"));
		TestApp.waitUntil("answer", new Callable<Boolean>() {
			public Boolean call() {
				return FriendChatActivityTest.contents(chat).contains("我们已经是好友了，一起跑步吧！");
			}
		});
		// The greeting is already answered, so the chat asks for no verification, and the server
		// reports verify_status "1".
		assertFalse(verifyShown());
		assertEquals("1", call("getNewChatRecord&member_id=" + b[0]).getJSONArray("data").getJSONObject(0).getString("verify_status"));
	}

	/** A member the server doesn't hold gets 加载失败 instead of an endless overlay. */
	@Test
	public void anUnknownMemberSeesTheLoadFail() {
		TestApp.server();
		// The list is opened as member "0", whom the server does not hold.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("member_id", "0").commit();
		FriendMessageActivity m = TestApp.launch(FriendMessageActivity.class);
		TestApp.loaded(m, R.id.Relat_message_sx);
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_msg).getVisibility());
		assertEquals("加载失败", text(m, R.id.tv_msg_sjjzsb));
	}

	/** A group whose last member has no nickname opens its chat with every member. */
	@Test
	public void aGroupWithANamelessLastMemberOpens() throws Exception {
		String[] a = member(), b = member(), c = member();
		greet(b[0], a[0], true);
		greet(c[0], a[0], true);
		// c's nickname is cleared, so c is the nameless last member of the group created next.
		call("modifyInformation&member_id=" + c[0] + "&nickname=");
		// Both receivers are joined with ';' in one request.
		call("createRunningRequest&send_member_id=" + a[0] + "&receive_member_id=" + b[0] + ";" + c[0]);
		TestApp.login(a[1], "123456");
		open(messages(null), b[1] + "、");
		// Both members, c included, are in the App's person list, with c second.
		assertEquals(2, App.getIns().getAboutPersonList().size());
		assertEquals(c[0], App.getIns().getAboutPersonList().get(1).getFriend_id());
	}
}
