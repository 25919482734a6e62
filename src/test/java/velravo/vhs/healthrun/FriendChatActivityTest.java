/*
 * Drives the friend chat screen against the test server. Helpers from FriendMessageActivityTest
 * register members, make greetings and post messages through the server API. The chat is opened
 * either from the messages list or directly from the intent that list would send. Messages arrive
 * asynchronously, so checks go through waitFor, which polls the chat adapter until it holds a
 * given count and last content. The voice tests feed ShadowAudioRecord a constant loud source and
 * touch the talk button down and up to record. One of them lowers the static MAX_TIME by
 * reflection and resets it in finally.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.FriendMessageActivityTest.call;
import static velravo.vhs.healthrun.FriendMessageActivityTest.greet;
import static velravo.vhs.healthrun.FriendMessageActivityTest.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.adapter.AboutChatAdapter;
import velravo.vhs.healthrun.entity.AboutCharInfo;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FriendChatActivityTest {

	static AboutChatAdapter adapter(FriendChatActivity chat) {
		// The list's adapter is a HeaderViewListAdapter, so the chat's own AboutChatAdapter is
		// unwrapped from it.
		return (AboutChatAdapter) ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.xListView)).getAdapter()).getWrappedAdapter();
	}

	static List<String> contents(FriendChatActivity chat) {
		List<String> l = new ArrayList<String>();
		for (int k = 0; k < adapter(chat).getCount(); k++) l.add(((AboutCharInfo) adapter(chat).getItem(k)).getContent());
		return l;
	}

	static void waitFor(final FriendChatActivity chat, final int count, final String last) {
		TestApp.waitUntil(count + " messages", new Callable<Boolean>() {
			public Boolean call() {
				List<String> l = contents(chat);
				// The count must match exactly, so a duplicated message keeps the condition false.
				// A null last checks the count alone.
				return l.size() == count && (last == null || l.get(count - 1).equals(last));
			}
		});
	}

	/** The intent the messages screen sends to open the chat with a. */
	static Intent intent(String[] a, String g, String verify) {
		// a[0] is the partner's member id and a[1] their nickname. The tests pass verify "1" for
		// an answered greeting and "0" for an unanswered one.
		return new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
				.putExtra("group_id", g).putExtra("nicheng", a[1]).putExtra("runner_id", a[0]).putExtra("verify_status", verify);
	}

	/** Opens b's chat with a as the messages screen does. */
	static FriendChatActivity chat(String[] a, String g, String verify) {
		return (FriendChatActivity) TestApp.launch(intent(a, g, verify));
	}

	/** A microphone that hears volume 150, as fast as the samples last. */
	static void mic() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				Arrays.fill(buf, offset, offset + size, (short) 1500); // volume 150
				try {
					// The source sleeps size/16 ms per read, pacing samples at 16 per millisecond;
					// a read of 1600 samples takes 100 ms.
					Thread.sleep(size / 16); // as long as the samples last
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (10, 10), with the same down time and event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/** Scrolls to the top and pulls down for older messages. */
	static void older(FriendChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.xListView);
		// Idling first lets the pending scroll to the latest message run. Otherwise it could land
		// after setSelection(0) and move the list away from the top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list scrolls to the latest
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		AboutCampaignActivityTest.pull(list);
	}

	/** Latest messages first, older ones by pulling down, text sent (not empty) clears the box, new ones by polling. */
	@Test
	public void chatLoadsOlderOnPullSendsTextAndPollsNewOnes() throws Exception {
		String[] a = member(), b = member();
		String g = greet(a[0], b[0], true);
		// These ten messages follow the greeting and its answer, so the group holds twelve in all.
		for (int k = 1; k <= 10; k++) call("sendMessage&send_member_id=" + a[0] + "&group_id=" + g + "&content=m" + k);
		TestApp.login(b[1], "123456");
		FriendChatActivity chat = FriendMessageActivityTest.open(FriendMessageActivityTest.messages(null), a[1]);
		assertEquals(a[1], ((TextView) chat.findViewById(R.id.tv_nickname_hrszs)).getText().toString());
		// The first load shows the latest ten, m1 to m10.
		waitFor(chat, 10, "m10");
		assertEquals("m1", contents(chat).get(0));

		older(chat);
		// Pulling down adds the two older messages ahead of m1, and m10 stays last.
		waitFor(chat, 12, "m10");
		assertEquals("我是" + a[1] + "，想和你一起跑步！", contents(chat).get(0));

		// An empty box shows a toast and sends nothing.
		TestApp.click(chat, R.id.btn_send);
		assertEquals("请输入聊天内容!", TestApp.toast());
		TestApp.type(chat, R.id.edit_content, "早上好");
		TestApp.click(chat, R.id.btn_send);
		waitFor(chat, 13, "早上好");
		assertEquals("", ((TextView) chat.findViewById(R.id.edit_content)).getText().toString());
		// This message is posted on the server side, so it reaches the open chat only through
		// polling.
		call("sendMessage&send_member_id=" + a[0] + "&group_id=" + g + "&content=" + "ok");
		waitFor(chat, 14, "ok");
	}

	/** Hold to talk shows the volume, sends the MP3 (kept by the server) and the bubble plays it; under 1 s fails. */
	@Test
	public void holdToTalkSendsAVoiceMessageThatPlays() throws Exception {
		String[] a = member(), b = member();
		String g = greet(a[0], b[0], true);
		TestApp.login(b[1], "123456");
		FriendChatActivity chat = chat(a, g, "1");
		// The two messages come from the greeting and its answer.
		waitFor(chat, 2, null);
		TestApp.click(chat, R.id.iv_voice);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.relat_voice).getVisibility());
		mic();
		View talk = chat.findViewById(R.id.btn_context_keyboard);
		touch(talk, MotionEvent.ACTION_DOWN);
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// With the loud source, the volume image must reach record_animate_13.
		TestApp.waitUntil("volume", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((ImageView) d.findViewById(R.id.dialog_img)).getDrawable()).getCreatedFromResId() == R.drawable.record_animate_13;
			}
		});
		// Holding for 1.2 s passes the 1 s minimum, which the last part of this test undercuts.
		Thread.sleep(1200);
		touch(talk, MotionEvent.ACTION_UP);
		assertFalse(d.isShowing());
		waitFor(chat, 3, "voice.mp3");
		AboutCharInfo v = (AboutCharInfo) adapter(chat).getItem(2);
		// A content type of "2" marks a voice message, whose content is the uploaded file name.
		assertEquals("2", v.getContent_type());
		assertTrue(new File(Store.uploads, "chat/" + v.getChat_id() + "/voice.mp3").length() > 100);

		String url = "http://app-server.example/VHS-RUN/uploads/chat/" + v.getChat_id() + "/voice.mp3";
		// The bubble plays this URL, registered as a 2000 ms clip so the shadow player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View bubble = adapter(chat).getView(2, null, (ViewGroup) chat.findViewById(R.id.xListView)).findViewById(R.id.tv_chatcontent);
		bubble.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable playing = (AnimationDrawable) bubble.getBackground();
		assertTrue(playing.isRunning());
		// After 2100 ms the 2000 ms clip has ended. The animation must stop and the bubble fall
		// back to voice_left_3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the clip ends
		assertFalse(playing.isRunning());
		assertEquals(R.drawable.voice_left_3, shadowOf(bubble.getBackground()).getCreatedFromResId());

		// Releasing right away records for under 1 s, which fails. The toast uses a custom view
		// whose second child holds the text, and the message count stays at 3.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		TestApp.waitUntil("too short", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof ViewGroup;
			}
		});
		assertEquals("时间太短   录音失败", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString());
		assertEquals(3, adapter(chat).getCount());
	}

	/** Held past the longest time (here 1 s), the recording is sent once, and letting go then starts no second one. */
	@Test
	public void holdingPastTheLongestTimeSendsOneVoiceMessage() throws Exception {
		String[] a = member(), b = member();
		String g = greet(a[0], b[0], true);
		TestApp.login(b[1], "123456");
		FriendChatActivity chat = chat(a, g, "1");
		waitFor(chat, 2, null);
		TestApp.click(chat, R.id.iv_voice);
		mic();
		// A crash on a background thread would not fail the test by itself, so every uncaught
		// exception is collected here and checked to be empty at the end.
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		Field max = FriendChatActivity.class.getDeclaredField("MAX_TIME");
		max.setAccessible(true);
		// MAX_TIME is static, so lowering it to 1 s affects every chat. It is put back to 60 in
		// finally, along with the old handler.
		max.setInt(null, 1);
		try {
			View talk = chat.findViewById(R.id.btn_context_keyboard);
			touch(talk, MotionEvent.ACTION_DOWN);
			final Dialog d = ShadowDialog.getLatestDialog();
			// At the limit the dialog closes without the button being released.
			TestApp.waitUntil("the longest time", new Callable<Boolean>() {
				public Boolean call() {
					return !d.isShowing();
				}
			});
			// The late release must neither start nor send a second recording.
			touch(talk, MotionEvent.ACTION_UP);
			waitFor(chat, 3, "voice.mp3");
			// Waiting 1.5 s and draining the looper gives a second send time to appear before the
			// counts are checked.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			max.setInt(null, 60);
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
		// The server also holds exactly three messages in the group.
		assertEquals(3, call("getChatDetail&group_id=" + g + "&kbn=1&chat_id=").getJSONObject("data").getJSONArray("message_data").length());
		assertEquals(3, adapter(chat).getCount());
	}

	/** A chat opened anew on another conversation shows that one's history alone; a conversation the server does not hold says 加载失败. */
	@Test
	public void aNewIntentLoadsItsConversationAndAFailedLoadSaysSo() throws Exception {
		String[] a = member(), b = member(), c = member();
		// b greeted both a and c, and each of them answered.
		String ga = greet(b[0], a[0], true), gc = greet(b[0], c[0], true);
		call("sendMessage&send_member_id=" + c[0] + "&group_id=" + gc + "&content=c1");
		TestApp.login(b[1], "123456");
		// The activity is built through a controller so that newIntent can later be delivered to
		// the same instance.
		ActivityController<FriendChatActivity> ctl = Robolectric.buildActivity(FriendChatActivity.class, intent(a, ga, "1")).setup();
		FriendChatActivity chat = ctl.get();
		waitFor(chat, 2, "我们已经是好友了，一起跑步吧！");
		call("sendMessage&send_member_id=" + a[0] + "&group_id=" + ga + "&content=a1");
		// Arriving after the first load, a1 shows up only through a poll.
		waitFor(chat, 3, "a1"); // a poll
		ctl.newIntent(intent(c, gc, "1"));
		// A count of 3 means a's messages are gone: b's greeting, c's answer and c1.
		waitFor(chat, 3, "c1");
		assertEquals("我是" + b[1] + "，想和你一起跑步！", contents(chat).get(0));
		assertEquals(c[1], TestApp.text(chat, R.id.tv_nickname_hrszs));

		// Group "0" is not held by the server, so the load fails and the failure layout is shown.
		FriendChatActivity none = chat(a, "0", "1");
		TestApp.loaded(none, R.id.relat_yc_nick);
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_nick_faile).getVisibility());
	}

	/** An unanswered greeting (here a greeted twice, with nine messages between) asks 验证; 确定 answers it and the first greeting, pulled in later, does not ask again. */
	@Test
	public void anUnansweredGreetingAsksToVerify() throws Exception {
		String[] a = member(), b = member();
		String g = greet(a[0], b[0], false);
		for (int k = 1; k <= 9; k++) call("sendMessage&send_member_id=" + a[0] + "&group_id=" + g + "&content=m" + k);
		// After the second greeting the group holds eleven messages, and the first load shows the
		// latest ten: m1 to m9 and the second greeting.
		greet(a[0], b[0], false);
		TestApp.login(b[1], "123456");
		FriendChatActivity chat = chat(a, g, "0");
		TestApp.waitUntil("验证", new Callable<Boolean>() {
			public Boolean call() {
				return FriendMessageActivityTest.verifyShown();
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a[1] + "向你打招呼!", shadowOf(d).getMessage().toString());
		// 确定 answers the greeting. The answer makes the count 11 and sets verify_status to "1" on
		// the server.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(chat, 11, "我们已经是好友了，一起跑步吧！");
		assertEquals("1", call("getNewChatRecord&member_id=" + b[0]).getJSONArray("data").getJSONObject(0).getString("verify_status"));
		older(chat);
		waitFor(chat, 12, null);
		// Pulling in the first greeting opens no new dialog; the latest is still the answered one,
		// now closed.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(d.isShowing());
	}
}
