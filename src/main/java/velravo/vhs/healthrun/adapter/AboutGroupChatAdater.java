/*
 * Shows group members from a list of AboutPerson as rows of avatar and nickname. setData swaps in
 * the caller's list as given, so changes the caller later makes to it show after the next refresh.
 * Each row is inflated anew. The avatar is loaded from the member upload path built from friend id
 * and photo name, or set to the hear_sex_man drawable when there is no photo.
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
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.vhealth.R;

public class AboutGroupChatAdater extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * These fields are static, so every instance of the adapter shares them; they point at the
	 * views of the last row built by any instance.
	 */
	private static TextView tv_groupchart_name;
	private static ImageView iv_groupchart_icon;
	List<AboutPerson> aboutPersonList;
	AboutPerson aboutPerson;
	String headPhoto, nickName, Url_memberPhoto, Friend_id;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.hear_sex_man)
	.showImageOnFail(R.drawable.hear_sex_man).resetViewBeforeLoading()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300)).build();

	public AboutGroupChatAdater(Context context) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		aboutPersonList = new ArrayList<AboutPerson>();
	}

	/**
	 * Keeps the reference instead of copying it. The argument must not be null, since getCount
	 * calls size on it.
	 */
	public void setData(List<AboutPerson> aboutPersonList) {

		this.aboutPersonList = aboutPersonList;
	}

	@Override
	public int getCount() {
		return aboutPersonList.size();
	}

	@Override
	public Object getItem(int position) {
		return aboutPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.about_groupchat_item, null);
		iv_groupchart_icon = (ImageView) view
				.findViewById(R.id.iv_groupchart_icon);
		tv_groupchart_name = (TextView) view
				.findViewById(R.id.tv_groupchart_name);
		aboutPerson = aboutPersonList.get(position);
		headPhoto = aboutPerson.getPhoto();
		nickName = aboutPerson.getNickname();
		Friend_id = aboutPerson.getFriend_id();
		// The photo counts as missing when it is the literal text "null" or empty; a real null
		// reference throws here. For example, photo me.jpg for friend 9 gives a URL ending in
		// uploads/member/9/me.jpg.
		if (!headPhoto.equals("null") &&headPhoto.length()>0) {
			if (Constant.DEVELOP_FLG) {
				Url_memberPhoto = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/member/"
						+ Friend_id + "/" + headPhoto;
			} else {
				Url_memberPhoto = "http://app-server.example/VHS-RUN/uploads/member/"
						+ Friend_id + "/" + headPhoto;
			}
			App.getIns().display(Url_memberPhoto, iv_groupchart_icon,
					options);
		} else {
			// The options above show this same drawable for an empty URL or a failed load.
			iv_groupchart_icon.setImageResource(R.drawable.hear_sex_man);
		}
		tv_groupchart_name.setText(nickName);
		return view;

	}

}
