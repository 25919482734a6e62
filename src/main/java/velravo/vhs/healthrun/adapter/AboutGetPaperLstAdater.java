/*
 * Shows AboutGetPaperLst articles with a cover image, title, content and publish time, and reuses
 * row views through a ViewHolder. setData appends items and clearList removes them. Because rows
 * are recycled, each bind first cancels any image load still pending for that ImageView. It then
 * starts a new load or sets the placeholder, so a bitmap arriving late for an earlier position
 * does not land on this row.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutGetPaperLst;
import velravo.vhs.vhealth.R;

public class AboutGetPaperLstAdater extends BaseAdapter {

	private LayoutInflater mInflater;

	Context context;

	List<AboutGetPaperLst> ListAboutGetPaperLst;

	AboutGetPaperLst aboutGetPaperLst;

	String Url_pho;

	/**
	 * An empty URI and a failed load both show layout_bg2, the same image set when there is no
	 * cover. resetViewBeforeLoading clears the recycled image before a new load starts.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.layout_bg2)
	.showImageOnFail(R.drawable.layout_bg2).resetViewBeforeLoading()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300)).build();

	public AboutGetPaperLstAdater(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		ListAboutGetPaperLst = new ArrayList<AboutGetPaperLst>();
	}

	public void setData(List<AboutGetPaperLst> ListAboutGetPaperLst) {
		this.ListAboutGetPaperLst.addAll(ListAboutGetPaperLst);
	}

	public void clearList() {
		ListAboutGetPaperLst.clear();
	}

	@Override
	public int getCount() {
		return ListAboutGetPaperLst.size();
	}

	@Override
	public Object getItem(int position) {
		return ListAboutGetPaperLst.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle: one is inflated and its child views
		// are cached in the tag, so later binds skip findViewById. Otherwise the cached holder is
		// read back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.about_healthpaper_item, null);
			holder = new ViewHolder();
			holder.tv_healpaper_title = (TextView) convertView
					.findViewById(R.id.tv_healpaper_title);
			holder.tv_healpaper_content = (TextView) convertView
					.findViewById(R.id.tv_healpaper_content);
			holder.tv_healpaper_time = (TextView) convertView
					.findViewById(R.id.tv_healpaper_time);
			holder.iv_healpaper_item = (ImageView) convertView
					.findViewById(R.id.iv_healpaper_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		aboutGetPaperLst = ListAboutGetPaperLst.get(position);
		// Must run before a new load starts; without it, a slower request for the row's previous
		// item could finish later and overwrite this cover.
		App.getIns().cancel(holder.iv_healpaper_item);
		// With no cover the placeholder is shown, so a recycled row does not keep the previous
		// picture.
		if (aboutGetPaperLst.getCover() != null&&aboutGetPaperLst.getCover().length()>0) {
			// The URL is a base path plus paper id and cover name, e.g. paper 5 with cover p.png
			// ends in uploads/paper/5/p.png. Constant.DEVELOP_FLG chooses the base path.
			if (Constant.DEVELOP_FLG) {
				Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/paper/"
						+ aboutGetPaperLst.getPaper_id()
						+ "/"
						+ aboutGetPaperLst.getCover();
			} else {
				Url_pho = "http://app-server.example//VHS-RUN/uploads/paper/"
						+ aboutGetPaperLst.getPaper_id()
						+ "/"
						+ aboutGetPaperLst.getCover();
			}
			App.getIns().display(Url_pho, holder.iv_healpaper_item, options);
		} else {
			holder.iv_healpaper_item.setImageResource(R.drawable.layout_bg2);
		}
		// Every text field is set on every bind, so no text from a recycled row survives.
		holder.tv_healpaper_title.setText(aboutGetPaperLst.getTitle());
		holder.tv_healpaper_content.setText(aboutGetPaperLst.getContent());
		holder.tv_healpaper_time.setText(aboutGetPaperLst.getPublish_time());
		return convertView;
	}

	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	class ViewHolder {
		ImageView iv_healpaper_item;
		TextView tv_healpaper_title, tv_healpaper_time, tv_healpaper_content;
	}
}
