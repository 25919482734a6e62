/*
 * Shows AboutCampaign records as campaign rows: a cover image loaded over the network through
 * App's image loader, a status badge, the title, start and end dates formatted by TimeUtil, and
 * the member count. setData appends records and clearList drops them; getView builds each row from
 * scratch from the record at its position. The display options show layout_bg2 when the URL is
 * empty or loading fails, and fade the image in over 300 ms.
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
import velravo.vhs.healthrun.entity.AboutCampaign;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

public class AboutCampaignAdater extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * All rows share these options. RGB_565 uses half the memory per pixel of ARGB_8888 but has no
	 * alpha, and EXACTLY scales the decoded bitmap to the target view size.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.layout_bg2)
	.showImageOnFail(R.drawable.layout_bg2) // resource or drawable
	.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
	.build();
	ImageView iv_camp_item, iv_huodong;
	TextView tv_title_item, tv_startime_item, tv_endtime_item, tv_person_item,
			tv_person_numb;
	Context context;
	List<AboutCampaign> ListAboutCampaign;
	String Url_pho;
	AboutCampaign aboutCampaign;

	public AboutCampaignAdater(Context context) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		ListAboutCampaign = new ArrayList<AboutCampaign>();

	}

	/**
	 * Appends the given items to the end of the held list; the argument list itself is not kept.
	 */
	public void setData(List<AboutCampaign> ListAboutCampaign) {

		this.ListAboutCampaign.addAll(ListAboutCampaign);
	}

	public void clearList() {

		ListAboutCampaign.clear();
	}

	@Override
	public int getCount() {

		return ListAboutCampaign.size();
	}

	@Override
	public Object getItem(int position) {

		return ListAboutCampaign.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row, so no badge or cover from an earlier row carries over.
		View view = mInflater.inflate(R.layout.about_campaign_item, null);

		iv_camp_item = (ImageView) view.findViewById(R.id.iv_camp_item);
		iv_huodong = (ImageView) view.findViewById(R.id.iv_huodong);
		tv_title_item = (TextView) view.findViewById(R.id.tv_title_item);
		tv_startime_item = (TextView) view.findViewById(R.id.tv_startime_item);
		tv_endtime_item = (TextView) view.findViewById(R.id.tv_endtime_item);
		tv_person_item = (TextView) view.findViewById(R.id.tv_person_item);
		tv_person_numb = (TextView) view.findViewById(R.id.tv_person_numb);

		aboutCampaign = ListAboutCampaign.get(position);
		// 设置图片
		if (aboutCampaign.getCover() != null&&aboutCampaign.getCover().length()>0) {
			if (Constant.DEVELOP_FLG) {
				Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/event/"
						+ aboutCampaign.getEvent_id()
						+ "/"
						+ aboutCampaign.getCover();
			} else {
				Url_pho = "http://app-server.example//VHS-RUN/uploads/event/"
						+ aboutCampaign.getEvent_id()
						+ "/"
						+ aboutCampaign.getCover();
			}
			App.getIns().display(Url_pho, iv_camp_item, options);
		}

		// Status codes "0" to "3" each pick one badge drawable; any other value leaves the badge
		// defined in the layout. getStatus must return non-null, or this throws.
		if (aboutCampaign.getStatus().equals("0")) {
			iv_huodong.setImageResource(R.drawable.lab_wcj);
		} else if (aboutCampaign.getStatus().equals("1")) {
			iv_huodong.setImageResource(R.drawable.lab_ycj);
		} else if (aboutCampaign.getStatus().equals("2")) {
			iv_huodong.setImageResource(R.drawable.lab_jxz);
		} else if (aboutCampaign.getStatus().equals("3")) {
			iv_huodong.setImageResource(R.drawable.lab_yjs);
		}

		tv_title_item.setText(aboutCampaign.getTitle());
		// Each date gets a one-character start or end prefix in front of the day formatted by
		// TimeUtil.
		tv_startime_item.setText("起 "
				+ TimeUtil.getDateStringTime(aboutCampaign.getStart_day()));
		tv_endtime_item.setText("止 "
				+ TimeUtil.getDateStringTime(aboutCampaign.getEnd_day()));
		tv_person_item.setText(aboutCampaign.getMember_num());

		return view;
	}

}
