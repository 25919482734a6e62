/*
 * Shows a local picture in a zoomable PhotoView and offers a share button that opens the ShareSDK
 * one-key share panel. onCreate reads the "picture_path" extra, decodes that file into a bitmap
 * and stores the path in the static TEST_IMAGE, which showShare then passes as both image path and
 * file path. A missing or empty extra shows the default male portrait instead. ShareSDK is started
 * in onCreate and stopped in onDestroy, so sharing happens between the two, and a tap on the
 * picture closes the screen.
 */
package velravo.vhs.healthrun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.vhealth.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("Override")
public class SharePictureActivity extends Activity implements
		View.OnClickListener,UndoBarController.UndoListener{
	private PhotoView mImageView;
	private ImageView imageV_share;
	String path;
	/**
	 * Static, so it is shared by every instance; each onCreate sets it to the extra or to null, so
	 * it holds the value from the instance created last.
	 */
	public static String TEST_IMAGE;
	/**
	 * Empty by default and never assigned in this class, so the image URL given to the share panel
	 * stays empty unless other code sets it.
	 */
	public static String TEST_IMAGE_URL = "";
	/**
	 * Stays null when no path is given, and BitmapFactory.decodeFile also returns null for a file
	 * it cannot decode; the tap handler checks for both cases.
	 */
	private Bitmap bitmap;
	@SuppressLint("Override")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharepictureactivity);
		// Must run before showShare builds an OnekeyShare; onDestroy pairs it with stopSDK.
		ShareSDK.initSDK(this);
		mImageView = (PhotoView) findViewById(R.id.iv_runninginfo_picture);
		imageV_share = (ImageView) findViewById(R.id.imageV_share);
		imageV_share.setOnClickListener(this);
		path = getIntent().getStringExtra("picture_path");
		// Null and empty are treated alike, so an intent sent without the extra shows the default
		// portrait.
		if (path == null || path.length() == 0) {
			TEST_IMAGE = null;
			mImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.portrait_male));
		} else {
			// The share panel reads this static field, so it holds the path opened last; with no
			// path it is cleared above.
			TEST_IMAGE = path;
			bitmap = BitmapFactory.decodeFile(path);
			mImageView.setImageBitmap(bitmap);
		}

		mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// A tap anywhere on the picture closes the screen, and the bitmap is recycled once
				// the view no longer shows it.
				finish();
				if (bitmap != null) {
					mImageView.setImageDrawable(null);
					bitmap.recycle();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageV_share:
			// Not silent and with no fixed platform, so the panel lets the user choose where to
			// share.
			showShare(false, null);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds a new OnekeyShare on each call from fixed texts and the two static image fields, so
	 * when TEST_IMAGE is null, null is passed as the image and file path. silent is passed through
	 * as given, and platform is set only when it is non-null; otherwise the choice is left to the
	 * panel.
	 */
	private void showShare(boolean silent, String platform) {
		String strContext = "快来一起运动吧!";
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,  getString(R.string.app_name));
		// address是接收人地址，仅在信息和邮件使用
		oks.setAddress("12345678901");
		// title标题，微信、QQ和QQ空间使用
		oks.setTitle("健康交行");
		oks.setTitleUrl("http://app.example/share/");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(strContext);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(TEST_IMAGE);
		// imageUrl是图片的网络路径
		oks.setImageUrl(TEST_IMAGE_URL);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://app.example/share/");
		// filePath是待分享应用程序的本地路劲，仅在微信等没有分享图片的平台使用
		oks.setFilePath(TEST_IMAGE);
		// comment是评论文本，仅在人人网使用
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://app.example/share/");
		oks.setVenueName("健康交行");
		// venueDescription是分享地址的描述，仅在人人网使用
		oks.setVenueDescription("该应用通过实时获取天气信息,来提醒用户今天是否适合户外运动,并且才用GPS定位技术,追踪运动路线,实时监测运动里程等信息,来准确的计算出用户消耗的卡路里.用户还可以通过参加活动来获取相应的积分,并且通过积分的兑换以获取奖励,最终达到鼓励用户多多参加运动健身.");
        oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases what ShareSDK.initSDK set up in onCreate.
        ShareSDK.stopSDK(this);
	}

	@Override
	public void onUndo(Parcelable token) {
	}

}
