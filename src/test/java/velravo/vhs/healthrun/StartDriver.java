/*
 * Starts the backend replacement, launches the activity the package's launcher intent names,
 * prints its shown texts and saves a picture of its screen to target/start-screen.png. It runs as
 * a JUnit test under Robolectric with native graphics, so drawing the decor view into a bitmap
 * yields real pixels. The main looper is idled before anything is read, so posted work has run
 * first.
 */
package velravo.vhs.healthrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velravo.vhs.backend.BackendServer;

/** The start (README), not a test: the host's part — backend up, launcher started, its screen printed and saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up through the package manager and loaded by class name,
		// so this runs whichever activity the manifest marks as the launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		// Runs the work the activity posted while it was being set up before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
		print(decor);
		// The bitmap takes the decor's laid-out size; Bitmap.createBitmap throws if either size is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen saved to " + png.getAbsolutePath());
	}

	/** Shown texts in layout order; an empty field shows its hint in [brackets]. */
	private static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so a hidden group's whole
		// subtree is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The text is printed if there is any, otherwise the hint in brackets; a field with
			// neither prints nothing.
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (s.length() > 0) {
				System.out.println(s);
			}
		}
		// Children are visited in index order, depth first, so the output follows the layout's
		// order.
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				print(((ViewGroup) v).getChildAt(k));
			}
		}
	}
}
