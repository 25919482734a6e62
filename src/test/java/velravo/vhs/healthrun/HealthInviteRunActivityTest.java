/*
 * Tests the invite-to-run screen reached from the messages screen. Each test creates three fresh
 * members and greets so that b and c become a's friends. invite logs in as a and opens the screen
 * once n rows show; tick clicks every row whose title matches a nickname. The first test covers
 * the empty-selection toast, a failure while offline, the retry that opens a one-to-one chat, and
 * two friends ticked opening a group chat that holds the invitation. The second removes a
 * friendship on the server so the invite fails, then checks that the retry lists the remaining
 * friend once.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.FriendMessageActivityTest.greet;
import static velravo.vhs.healthrun.FriendMessageActivityTest.member;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import velravo.vhs.backend.Store;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthInviteRunActivityTest {

	static void tick(ListView list, String nickname) {
		for (int k = 0; k < list.getCount(); k++) {
			View row = list.getAdapter().getView(k, null, list);
			// Rows are matched by the nickname they show, and every matching row is clicked.
			if (TestApp.text(row, R.id.tv_yuepao_title).equals(nickname)) list.performItemClick(row, k, k);
		}
	}

	static String title(FriendChatActivity chat) {
		return ((TextView) chat.findViewById(R.id.tv_nickname_hrszs)).getText().toString();
	}

	/** Logs in and opens 约跑 from the messages screen once it lists the n friends. */
	static HealthInviteRunActivity invite(String name, final int n) {
		TestApp.login(name, "123456");
		FriendMessageActivity m = FriendMessageActivityTest.messages(null);
		TestApp.click(m, R.id.tv_message_yp);
		HealthInviteRunActivity inv = (HealthInviteRunActivity) TestApp.follow(m, HealthInviteRunActivity.class);
		final ListView list = (ListView) inv.findViewById(R.id.listv_yuepao);
		TestApp.waitUntil("friends", new Callable<Boolean>() {
			public Boolean call() {
				// The friend list loads asynchronously, so the wait polls the row count until it
				// reaches n.
				return list.getCount() == n;
			}
		});
		return inv;
	}

	/** 约跑 asks for someone ticked; one friend opens their chat (also after a failed try), several a group chat. */
	@Test
	public void invitingTickedFriendsOpensTheirChat() throws Exception {
		String[] a = member(), b = member(), c = member();
		greet(b[0], a[0], true);
		greet(c[0], a[0], true);
		final HealthInviteRunActivity inv = invite(a[1], 2);
		final ListView list = (ListView) inv.findViewById(R.id.listv_yuepao);
		TestApp.click(inv, R.id.tv_yuepao_confirm);
		assertEquals("请选择约跑对象", TestApp.toast());

		tick(list, b[1]);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) inv.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Keeps the current network info so it can be put back after a null active network
		// simulates being offline.
		NetworkInfo on = ((ConnectivityManager) inv.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		TestApp.click(inv, R.id.tv_yuepao_confirm);
		TestApp.waitUntil("failure", new Callable<Boolean>() {
			public Boolean call() {
				// layout_yuepao becoming visible is the failure and retry state.
				return inv.findViewById(R.id.layout_yuepao).getVisibility() == View.VISIBLE;
			}
		});
		net.setActiveNetworkInfo(on);
		TestApp.click(inv, R.id.tv_yuepao_confirm);
		// b's tick survives the failed try, so confirming again opens b's chat, titled with b's
		// nickname.
		assertEquals(b[1], title((FriendChatActivity) TestApp.follow(inv, FriendChatActivity.class)));

		// b is still ticked, so adding c makes two invitees; with a that is three people in the
		// group chat.
		tick(list, c[1]);
		TestApp.click(inv, R.id.tv_yuepao_confirm);
		FriendChatActivity chat = (FriendChatActivity) TestApp.follow(inv, FriendChatActivity.class);
		assertEquals("群聊  (3人)", title(chat));
		// The group chat must receive the invitation message as its first message.
		FriendChatActivityTest.waitFor(chat, 1, "约你一起跑步，出发吧！");
	}

	/** An invite the server refuses ends in the retry layout, whose tap lists each friend once. */
	@Test
	public void aRefusedInviteShowsTheRetryWhichListsEachFriendOnce() throws Exception {
		String[] a = member(), b = member(), c = member();
		greet(b[0], a[0], true);
		greet(c[0], a[0], true);
		final HealthInviteRunActivity inv = invite(a[1], 2);
		final ListView list = (ListView) inv.findViewById(R.id.listv_yuepao);
		tick(list, b[1]);
		JSONArray friends = Store.list("friends"); // b is no longer a's friend
		// The loop walks backwards so that removing an index never shifts rows not yet visited;
		// any friends row holding b's id as a quoted string is dropped.
		for (int k = friends.length() - 1; k >= 0; k--) if (friends.getJSONArray(k).toString().contains("\"" + b[0] + "\"")) friends.remove(k);
		TestApp.click(inv, R.id.tv_yuepao_confirm);
		TestApp.waitUntil("failure", new Callable<Boolean>() {
			public Boolean call() {
				return inv.findViewById(R.id.layout_yuepao).getVisibility() == View.VISIBLE;
			}
		});
		TestApp.click(inv, R.id.layout_yuepao);
		// Tapping the retry layout reloads the list; loaded waits for the layout to hide again.
		TestApp.loaded(inv, R.id.layout_yuepao);
		// Only c remains, listed once; the reload replaces the earlier rows instead of appending
		// to them.
		assertEquals(1, list.getCount());
	}
}
