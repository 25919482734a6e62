/*
 * Uses InMotionActivityTest's helpers to check what a finished run leaves behind. One test fills
 * App's point lists directly to see the cheat window slide. The other runs a short route north
 * with one photo and stops without uploading. It then checks the completed screen's figures, map
 * track, speed chart and tab-to-page pairing, the photo grid, and both shares, read back from
 * OnekeyShare.shown.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.InMotionActivityTest.gps;
import static velravo.vhs.healthrun.InMotionActivityTest.north;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.service.SportService;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SportCompletedActivityTest {

	/** A slow fix, then more fast fixes (never effective) than the cheat check's window holds. */
	@Test
	public void theCheatWindowSlidesPastTheLastEffectiveFix() {
		App app = InMotionActivityTest.app();
		// Resets before and after, because App holds this state across tests.
		app.reset();
		app.addPoint(north(0), 5f);
		app.addEffectivePoint(north(0), 5f);
		// Adds one more fix than CHEAT_POINT_SIZE after the single effective fix.
		for (int i = 1; i <= Constant.CHEAT_POINT_SIZE + 1; i++) {
			app.addPoint(north(20 * i), 20f);
		}
		// The four values are joined into one string so a failure shows them together: the window
		// is capped at CHEAT_POINT_SIZE, the effective list is emptied, and the two distances are
		// 5.0 and 25.0.
		assertEquals(Constant.CHEAT_POINT_SIZE + " 0 5.0 25.0", app.cheatCheckList.size() + " " + app.effectivePointList.size() + " "
				+ app.sport_distance_ago + " " + app.all_point_distance_ago);
		app.reset();
	}

	@Test
	public void theRunJustFinishedWithItsTrackSpeedAndPhotoShared() throws Exception {
		InMotionActivityTest.phone();
		TestApp.login("lina", "123456");
		ActivityController<InMotionActivity> c = InMotionActivityTest.start();
		InMotionActivity run = c.get();
		ServiceController<SportService> s = InMotionActivityTest.service();
		gps(north(0));
		// a photo on the way: the camera writes where it is told, the run screen keeps it
		TestApp.click(run, R.id.btn_camera_in_motion);
		// Writes a 64×48 red JPEG to the path given in EXTRA_OUTPUT before reporting RESULT_OK, as
		// a camera would.
		Intent camera = shadowOf(run).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(run).receiveResult(camera, Activity.RESULT_OK, null);
		// Four more fixes, 10 apart up to north(40); the completed screen reports the distance as
		// 0.04.
		for (int m = 10; m <= 40; m += 10) {
			gps(north(m));
		}
		// Calorie and step values captured before stopping must reappear unchanged on the
		// completed screen.
		String kept = InMotionActivityTest.app().calorie + "|" + InMotionActivityTest.app().step_number + "|";
		TestApp.click(run, R.id.btn_finish_stop_in_motion);
		InMotionActivityTest.answer(AlertDialog.BUTTON_NEGATIVE); // not uploaded
		// the system opens the next screen before the service's end has saved the run
		final SportCompletedActivity done = (SportCompletedActivity) TestApp.follow(run, SportCompletedActivity.class);
		InMotionActivityTest.stopped(s);
		InMotionActivityTest.end(c);
		final ViewPager pager = (ViewPager) done.findViewById(R.id.vp_sport_completed);
		// The pager gets its adapter only once the run has been loaded, so its arrival marks the
		// screen as ready.
		TestApp.waitUntil("the run shown", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		String time = text(done, R.id.tv_sport_time_sport_completed);
		assertEquals("0.04|" + kept, text(done, R.id.tv_sport_distance_sport_completed) + "|" + text(done, R.id.tv_burn_sport_completed) + "|"
				+ text(done, R.id.tv_step_number_sport_completed) + "|");

		// the track: start and end markers on the line of the fixes kept
		AMap map = ((MapView) done.findViewById(R.id.map_movement_locus)).getMap();
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		List<Marker> ends = map.getMapScreenMarkers();
		// The polyline runs from the first fix to the last, and the start and end markers sit at
		// its two ends.
		assertEquals(north(0) + " " + north(40), line.get(0) + " " + line.get(line.size() - 1));
		assertEquals("起点 " + line.get(0) + " 终点 " + line.get(line.size() - 1),
				ends.get(0).getTitle() + " " + ends.get(0).getPosition() + " " + ends.get(1).getTitle() + " " + ends.get(1).getPosition());
		// speed against time, over the run's time
		ViewGroup bottom = (ViewGroup) ((ViewGroup) done.findViewById(R.id.chart_view)).getChildAt(1);
		// The last label on the chart's bottom axis is the run's time text.
		assertEquals(time, ((TextView) bottom.getChildAt(bottom.getChildCount() - 1)).getText().toString());

		// the tabs and the pages go together
		TestApp.click(done, R.id.rb_statistical_analysis_sport_completed);
		// The statistics tab selects page 1, hides the share button and shows its arrow. Setting
		// page 2 on the pager then checks the photo tab, so the pairing works in both directions.
		assertEquals("1 " + View.GONE + " " + View.VISIBLE, pager.getCurrentItem() + " " + done.findViewById(R.id.iv_btn_share).getVisibility() + " "
				+ done.findViewById(R.id.layout_arrow_select_second_sport_completed).getVisibility());
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) done.findViewById(R.id.rb_taking_pictures_along_the_way_sport_completed)).isChecked());

		// the photo: opened, then shared
		GridView grid = (GridView) done.findViewById(R.id.gv_picture_list);
		assertEquals(1, grid.getAdapter().getCount());
		final ImageView photoView = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_picture_item);
		// The cell's tag holds the photo's path. The bitmap is decoded asynchronously and is
		// checked against that path.
		final String path = (String) photoView.getTag();
		TestApp.waitUntil("the photo decoded into its cell", new Callable<Boolean>() {
			public Boolean call() {
				return photoView.getDrawable() instanceof BitmapDrawable
						&& path.equals(shadowOf(((BitmapDrawable) photoView.getDrawable()).getBitmap()).getCreatedFromPath());
			}
		});
		photoView.performClick();
		Activity picture = TestApp.follow(done, SharePictureActivity.class);
		// The width of 64 matches the bitmap written earlier.
		assertEquals(64, ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.iv_runninginfo_picture)).getDrawable()).getBitmap().getWidth());
		TestApp.click(picture, R.id.imageV_share);
		assertEquals(path + " 快来一起运动吧!", OnekeyShare.shown.get("imagePath") + " " + OnekeyShare.shown.get("text"));
		TestApp.tapToClose(picture, R.id.iv_runninginfo_picture);

		// share on the track tab: the screen with the map on it
		TestApp.click(done, R.id.rb_movement_locus_sport_completed);
		assertEquals(0, pager.getCurrentItem());
		// Cleared so the wait can tell when a new share has been shown.
		OnekeyShare.shown = null;
		TestApp.click(done, R.id.iv_btn_share);
		TestApp.waitUntil("the share", new Callable<Boolean>() {
			public Boolean call() {
				return OnekeyShare.shown != null;
			}
		});
		String start = new ActionLstTable(done).queryData(InMotionActivityTest.member()).getStart_time();
		// The share text is built from the stored run's start time, the 0.04 km distance and the
		// time shown on screen.
		assertEquals("我在" + start + ",使用\u201c健康交行\u201d运动了0.04公里,用时" + time + "。", OnekeyShare.shown.get("text"));
		Bitmap shot = BitmapFactory.decodeFile((String) OnekeyShare.shown.get("imagePath"));
		// The shared image is as wide as the window's decor view, so the whole screen, map
		// included, was captured.
		assertEquals(done.getWindow().getDecorView().getWidth(), shot.getWidth());
	}
}
