package velravo.vhs.healthrun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uk.co.senab.photoview.PhotoView;

import velravo.vhs.backend.BackendServer;
import velravo.vhs.vhealth.R;

/** What the tests share: the backend replacement, waiting for the app's threads, following its intents. */
public final class TestApp {

	private TestApp() {
	}

	/** The backend replacement, and a length for every sound the app plays (Robolectric's player needs one). */
	public static void server() {
		BackendServer.start();
		// Every data source gets 1000 ms of duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	/** Lets background threads work and the main looper run until cond holds (20 s at most). */
	public static void waitUntil(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// The looper runs before each check, so callbacks posted by background threads are
				// run.
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) {
					return;
				}
				// The deadline is checked after the condition, so a condition that holds just at
				// the deadline still passes.
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is an Error, so the catch below passes
					// it through unwrapped.
					fail("timed out waiting for " + what);
				}
				// The 20 ms sleep gives background threads time to run between polls.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	public static Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and launches it as the system would. */
	public static Activity follow(final Activity from, final Class<?> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next started intent off the queue. An intent for another
				// screen that came first is therefore dropped.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null && next[0].getComponent() != null
						&& next[0].getComponent().getClassName().equals(expected.getName());
			}
		});
		return launch(next[0]);
	}

	/** GETs a URL (the replacement answers every host name) and returns the body as UTF-8. */
	public static String fetch(String url) {
		try {
			// With the delimiter "\\A" the whole body is one token, and an empty body returns "".
			java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// An id missing from the layout fails here rather than with a NullPointerException.
		assertNotNull(v);
		v.performClick();
	}

	/** Waits for the screen's thread to hide its progress view. */
	public static void loaded(final Activity a, final int progress) {
		waitUntil("loaded", new Callable<Boolean>() {
			public Boolean call() {
				// Only GONE ends the wait; INVISIBLE keeps waiting.
				return a.findViewById(progress).getVisibility() == View.GONE;
			}
		});
	}

	/** The text that a TextView shows. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a picture screen's picture, as a user closes it: it finishes, and its view shows no recycled bitmap. */
	public static void tapToClose(Activity a, int id) {
		PhotoView v = (PhotoView) a.findViewById(id);
		// The tap listener is called directly at (0, 0) instead of through a touch event.
		v.getOnViewTapListener().onViewTap(v, 0, 0);
		assertTrue(a.isFinishing());
		Drawable d = v.getDrawable();
		assertFalse(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().isRecycled());
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Logs in through the real login screen and returns the home screen it opens. */
	public static MenuActivity login(String name, String password) {
		// The backend is started again for each login.
		server();
		LoginActivity login = submit(name, password);
		return (MenuActivity) follow(login, MenuActivity.class);
	}

	/** Opens the login screen, fills it in and taps 登录. */
	public static LoginActivity submit(String name, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_username_login, name);
		type(login, R.id.et_password_login, password);
		click(login, R.id.btn_login);
		return login;
	}
}
