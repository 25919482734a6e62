/*
 * Shows a picture in a zoomable PhotoView, choosing the source from the "picture_path" extra.
 * Either of two gender words selects a bundled avatar; anything else is handed to App's image
 * display as a URL, with the male portrait as placeholder. The activity registers with App in
 * onCreate and removes itself in onDestroy. A tap finishes it and recycles any decoded avatar.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.vhealth.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowRunningPictureActivity extends Activity {
	private PhotoView mImageView;
	private Bitmap bitmap;
	private DisplayImageOptions options ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_runninginfo_picture);
		App.getIns().add(this);
		
		mImageView = (PhotoView) findViewById(R.id.iv_runninginfo_picture);
		// Callers must supply this extra, because it is dereferenced by the equals checks below.
		String path = getIntent().getStringExtra("picture_path");
		System.out.println("picture_path = " + path);
		// Any failed load or empty URI also falls back to the male portrait, decoded as RGB_565
		// and cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.portrait_male)
		.showImageForEmptyUri(R.drawable.portrait_male)
		.showImageOnFail(R.drawable.portrait_male)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// the extra is either a gender word for the default avatar or an image URL
		if(path.equals("男")){
			bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.hear_sex_man);
			mImageView.setImageBitmap(bitmap);
		}else if(path.equals("女")){
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.head_sex_girl);
					mImageView.setImageBitmap(bitmap);	
		}else{
			App.getIns().display(path, mImageView, options);
		}
		mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				// bitmap is set only in the two avatar cases; an image loaded from a URL is not
				// recycled here.
				if(bitmap != null){
					mImageView.setImageDrawable(null);
					bitmap.recycle();
				}
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with App.getIns().add in onCreate.
		App.getIns().remove(this);
	}
}
