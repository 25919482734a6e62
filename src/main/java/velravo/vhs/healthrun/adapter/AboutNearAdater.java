/*
 * Renders the rows of a nearby-people list. Each row shows a nickname, the GPS distance formatted
 * by `StringUtils`, a gender icon and an avatar, which is loaded from the server or falls back to
 * a gender default. It also shows the person's most recent running distance with a relative time,
 * and their signature. `setData` only appends, so callers replace the contents by calling
 * `clearNeartListPerson` first.
 */
package velravo.vhs.healthrun.adapter;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutNearPer;
import velravo.vhs.healthrun.util.StringUtils;
import velravo.vhs.vhealth.R;

@SuppressLint("SimpleDateFormat")
public class AboutNearAdater extends BaseAdapter{
	TextView  tv_near_nc,tv_near_gl,tv_near_ltq,tv_near_qm;
	private TextView tv_gps_distance;
	AboutNearPer aboutNearPer;
	ImageView tv_near_xmy,iv_near_item;
	private LayoutInflater mInflater;
	/**
	 * When the URI is empty or the load fails, the default male head is shown; images are
	 * disk-cached, RGB_565, and fade in over 300 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.hear_sex_man)
	.showImageOnFail(R.drawable.hear_sex_man)
	.resetViewBeforeLoading().cacheOnDisc()
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300)).build();
	Context context;
	List<AboutNearPer> geNeartListPerson;
	String Url_member;
	Date today;
	

	public AboutNearAdater(Context context) {
		mInflater =  LayoutInflater.from(context);
		this.context = context;
		geNeartListPerson = new ArrayList<AboutNearPer>();
	}

	public void setData(List<AboutNearPer> listPerson) {
		// Appends without clearing, so passing the same list twice shows every person twice.
		this.geNeartListPerson.addAll(listPerson);
	}
	public void clearNeartListPerson() {
		this.geNeartListPerson.clear();
	}

	@Override
	public int getCount() {
		return geNeartListPerson.size();
	}

	@Override
	public Object getItem(int position) {
		return geNeartListPerson.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores `convertView`; the view fields below therefore
		// always refer to the row being built.
		View view = mInflater.inflate(R.layout.about_near_item, null);
		tv_near_nc = (TextView) view.findViewById(R.id.tv_near_nc);
		tv_near_xmy = (ImageView) view.findViewById(R.id.tv_near_xmy);
		tv_near_gl = (TextView) view.findViewById(R.id.tv_near_gl);
		tv_near_ltq = (TextView) view.findViewById(R.id.tv_near_ltq);
		tv_near_qm = (TextView) view.findViewById(R.id.tv_near_qm);
		tv_gps_distance = (TextView) view.findViewById(R.id.tv_gps_distance);
		iv_near_item = (ImageView) view.findViewById(R.id.iv_near_item);

		aboutNearPer = geNeartListPerson.get(position);
		tv_near_nc.setText(aboutNearPer.getNickname());
		tv_gps_distance.setText(StringUtils.getFormatGPSDistance(aboutNearPer.getGps_distance()));
		// `getSex()` must not be null because `equals` is called on it. Sex "1" gets the male
		// icon, "2" the female icon, and any other value the male icon.
		if (aboutNearPer.getSex().equals("1")) {
			tv_near_xmy.setImageResource(R.drawable.icon_sex_man);
		} else if (aboutNearPer.getSex().equals("2")) {
			tv_near_xmy.setImageResource(R.drawable.icon_sex_women);
		}else{
			tv_near_xmy.setImageResource(R.drawable.icon_sex_man);
		}

		// A non-empty photo name is loaded from the host chosen by `DEVELOP_FLG`, under the
		// person's runner id.
		if (aboutNearPer.getPhoto() != null && !aboutNearPer.getPhoto().equals("") && aboutNearPer.getPhoto().length() >= 0) {
			if(Constant.DEVELOP_FLG){
				Url_member="http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/member/"+aboutNearPer.getRunner_id()+"/"+aboutNearPer.getPhoto();
			}else{
				Url_member="http://photos.example//VHS-RUN/uploads/member/"+aboutNearPer.getRunner_id()+"/"+aboutNearPer.getPhoto();
			}
			App.getIns().display(Url_member,iv_near_item, options);
		} else {
			// Without a photo, sex "1" shows the male head, "2" the girl head, and anything else
			// the generic face.
			if (aboutNearPer.getSex().equals("1")) {
				iv_near_item.setImageResource(R.drawable.hear_sex_man);
			} else if (aboutNearPer.getSex().equals("2")) {
				iv_near_item.setImageResource(R.drawable.head_sex_girl);
			}else{
				iv_near_item.setImageResource(R.drawable.widget_dface);
			}
		}
		
		
		// `getRecent_distance()` is parsed as a float, so "0" and "0.0" both select the
		// no-exercise text with a blank time. This parse sits outside the try, so a non-numeric
		// value throws `NumberFormatException` out of `getView`.
		if (Float.parseFloat(aboutNearPer.getRecent_distance()) == 0) {
			tv_near_gl.setText("还没有运动过!");
			tv_near_ltq.setText(" ");
		} else {
			tv_near_gl.setText(aboutNearPer.getRecent_distance() + " 公里");
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Compares the recent run time with the current time, formatted as yyyy-MM-dd
				// HH:mm:ss, to get the relative-time text. If any exception is thrown here, the
				// view keeps its layout default.
				String times =  StringUtils.getYeaterday(aboutNearPer.getRecent_time(), sdf.format(new Date()));
				tv_near_ltq.setText(times);
			} catch (Exception ex) {
			}
		}
		// A null or empty signature shows an empty string.
		if(aboutNearPer.getSign()!=null &&aboutNearPer.getSign().length()>0 ){
			tv_near_qm.setText(aboutNearPer.getSign());
		}else{
			tv_near_qm.setText("");
		}
		
		return view;
	}
	

}
