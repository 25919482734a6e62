/*
 * Shows the user's portrait full-screen in a zoomable PhotoView, or a local picture when one is
 * passed. With a non-empty "picture_path" extra, that file is decoded directly. Otherwise the
 * photo name stored in the "user_info" preferences is loaded through App's image display, using a
 * server prefix and member_id. If no photo name is stored, a default portrait chosen by the stored
 * sex is shown. The activity registers with App in onCreate, removes itself in onDestroy, and
 * closes on a tap.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPictureActivity extends Activity {
	private PhotoView mImageView;
	private Bitmap bitmap;
	private SharedPreferences userinfo;
	private String member_id;
	private String portrait;
	private String sex;
	private String portrait_url_pre;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);
		// Paired with App.getIns().remove in onDestroy.
		App.getIns().add(this);

		mImageView = (PhotoView) findViewById(R.id.iv_show_picture);
		userinfo = getSharedPreferences("user_info",
				ShowPictureActivity.MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		portrait = userinfo.getString("photo", "");
		// Defaults to "1", which selects the male portrait below, so a missing value shows the
		// male image.
		sex = userinfo.getString("sex", "1");
		
		// Constant.DEVELOP_FLG picks the server prefix; the full URL is prefix + member_id + "/" +
		// photo name.
		if (Constant.DEVELOP_FLG) {
			portrait_url_pre = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/member/";
		} else {
			portrait_url_pre = "http://app.example/VHS-RUN/uploads/member/";
		}
		
		// The male portrait stands in while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait_male)
				.showImageForEmptyUri(R.drawable.portrait_male)
				.showImageOnFail(R.drawable.portrait_male).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		String path = getIntent().getStringExtra("picture_path");
		if (path == null || path.length() == 0) {
			if (portrait != null && portrait.length() != 0) {
				// For example, member_id "42" and photo "a.jpg" give the prefix followed by
				// "42/a.jpg".
				App.getIns().display(
						portrait_url_pre + member_id + "/" + portrait,
						mImageView, options);
			} else {
				if (sex.equals("1")) {
					mImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.portrait_male));
				} else {
					mImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.portrait_female));
				}
			}
		} else {
			// Only this branch sets bitmap, so only a decoded local file is recycled on tap;
			// loader and resource images are left alone.
			bitmap = BitmapFactory.decodeFile(path);
			mImageView.setImageBitmap(bitmap);
		}

		mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				if (bitmap != null) {
					mImageView.setImageDrawable(null);
					bitmap.recycle();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
}
