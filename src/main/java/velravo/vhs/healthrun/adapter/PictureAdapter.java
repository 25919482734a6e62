/*
 * Shows local pictures in a GridView. Each cell's path is the base path plus a file name from the
 * list, and the picture is loaded through NativeImageLoader at the size the image view reports
 * when measured. Tapping a picture opens SharePictureActivity with that path. Image views are
 * tagged with their full path so the load callback can find the view still showing that picture,
 * and it drops the bitmap once the cell shows another one.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import velravo.vhs.healthrun.SharePictureActivity;
import velravo.vhs.healthrun.widget.MyImageView;
import velravo.vhs.healthrun.widget.NativeImageLoader;
import velravo.vhs.vhealth.R;

/**
 * 
 * This class is a adapter of Picture GridView
 */
public class PictureAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> picturePathList;
	/**
	 * Shared by all cells and updated by each image view's measure callback. It stays 0,0 until
	 * the first measure, and whatever it holds is passed to the loader as the requested size.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	private GridView mGridView;
	private String path;

	public PictureAdapter(Context context, GridView gv_picture_list, String path) {
		this.context = context;
		this.mGridView = gv_picture_list;
		this.path = path;
		this.mInflater = LayoutInflater.from(context);
		this.picturePathList = new ArrayList<String>();
	}

	public void setList(ArrayList<String> picturePathList, boolean refresh) {
		if (picturePathList != null && picturePathList.size() > 0) {
			this.picturePathList.addAll(picturePathList);
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		this.picturePathList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (picturePathList != null ? picturePathList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return picturePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// For base "/a" and name "b.jpg" this gives "/a/b.jpg". The same string becomes the view
		// tag and the extra passed on click.
		String picture_path = path + "/" + (String) getItem(position);// 拼接图片完整路径
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.picture_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.iv_picture_item);
			// The adapter itself handles clicks and dispatches on the view id in onClick.
			viewHolder.mImageView.setOnClickListener(this);
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Resets a recycled cell to the placeholder so it does not show the previous picture
			// while the new one loads.
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		// The tag is set before the load so the callback's findViewWithTag can find this view. If
		// the cell is rebound to another path first, the lookup fails and the late bitmap is not
		// shown.
		viewHolder.mImageView.setTag(picture_path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(picture_path, mPoint, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {

				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}

			}
		});
		// When the loader returns a bitmap right away it is shown here. Otherwise the placeholder
		// stays until the callback sets one.
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_picture_item:
			Intent intent = new Intent();
			// The tag holds the full path set in getView, so the share screen receives it under
			// "picture_path".
			intent.putExtra("picture_path", String.valueOf(v.getTag()));
			intent.setClass(context, SharePictureActivity.class);
			context.startActivity(intent);
			break;
		}
	}

}
