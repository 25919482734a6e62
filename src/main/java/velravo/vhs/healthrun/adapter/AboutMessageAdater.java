/*
 * Feeds a list of message rows. `setData` replaces the whole backing list, and `getView` builds
 * each row from one `AboutMessage`: its avatar or avatars, its nickname, its formatted send time
 * and its content. The photo and member-id fields of a message hold semicolon-separated values. A
 * single photo goes into one large image view, and several photos fill a grid of up to four image
 * views. Rows whose verify status is "0" and whose content starts with a set character get an
 * agree button. The button passes the message's group id and row position back to the hosting
 * `FriendMessageActivity`.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.FriendMessageActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutMessage;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

public class AboutMessageAdater extends BaseAdapter {
	List<AboutMessage> ListAboutMessage ;
	/**
	 * Each `getView` call reassigns these view fields, so they only ever point into the row built
	 * most recently.
	 */
	ImageView iv_msg_item,iv_msg_item1,iv_msg_item2,iv_msg_item3,iv_msg_item4;
	TextView tv_msg_nc,tv_msg_xmy,tv_msg_qm;
	TableLayout iv_tab_row;
	String Url_pho;
	Context context;
	
	private Button 	btn_agree;
	private String member_id;
	
	/**
	 * A missing URI or a failed load shows the default male head. The view is cleared before
	 * loading, images are cached on disk and decoded as RGB_565, and they fade in over 300 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.hear_sex_man)
	.showImageOnFail(R.drawable.hear_sex_man)
	.resetViewBeforeLoading().cacheOnDisc()
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300)).build();

	public AboutMessageAdater(Context _context) {
		context = _context;
		ListAboutMessage = new ArrayList<AboutMessage>();
		
		SharedPreferences pref = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Stays null when the "user_info" preferences have no "member_id" key.
		member_id = pref.getString("member_id", null);
	}

	public void setData(List<AboutMessage> listAboutMessage) {
		// The list is cleared first, so after the call it holds exactly the given items. Observers
		// are not notified here, so the list view only redraws after the caller calls
		// `notifyDataSetChanged`.
		this.cleanList();
		ListAboutMessage.addAll(listAboutMessage);
	}
	public void cleanList(){
		ListAboutMessage.clear();
	}

	@Override
	public int getCount() {
		return ListAboutMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return ListAboutMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and `convertView` is never reused, so no state
		// carries over from an earlier row.
		View view = View.inflate(context,R.layout.about_message_item, null);
		iv_msg_item = (ImageView) view.findViewById(R.id.iv_msg_item);
		// Placeholder face; the branches below replace it.
		iv_msg_item.setImageResource(R.drawable.widget_dface);
		tv_msg_nc = (TextView) view.findViewById(R.id.tv_msg_nc);
		tv_msg_xmy = (TextView) view.findViewById(R.id.tv_msg_xmy);
		tv_msg_qm = (TextView) view.findViewById(R.id.tv_msg_qm);
		this.btn_agree = (Button) view.findViewById(R.id.btn_agree);
		
		iv_tab_row = (TableLayout) view.findViewById(R.id.iv_tab_row);
		iv_msg_item1 = (ImageView) view.findViewById(R.id.iv_msg_item1);
		iv_msg_item2 = (ImageView) view.findViewById(R.id.iv_msg_item2);
		iv_msg_item3 = (ImageView) view.findViewById(R.id.iv_msg_item3);
		iv_msg_item4 = (ImageView) view.findViewById(R.id.iv_msg_item4);
		final AboutMessage aboutMessage = ListAboutMessage.get(position);
		
		// `getReceive_member_photo()` must not be null, since `length()` is called on it. An empty
		// string falls to the else branch and shows the default head. For example, photos
		// "a.jpg;b.jpg" with ids "7;9" split into two pairs and take the grid path.
		if(aboutMessage.getReceive_member_photo().length()>0){
			String[] strphoto = aboutMessage.getReceive_member_photo().split(";");
			String[] strmemendId = aboutMessage.getReceive_member_id().split(";");
			if (strphoto.length == 1) {
				iv_tab_row.setVisibility(View.GONE);
				iv_msg_item.setVisibility(View.VISIBLE);
				// `DEVELOP_FLG` chooses between two base hosts. Both build the URL as base +
				// member id + "/" + photo file name.
				if(Constant.DEVELOP_FLG){
					Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/member/" + aboutMessage.getReceive_member_id() + "/" + aboutMessage.getReceive_member_photo();
				}else{
					Url_pho = "http://photos.example//VHS-RUN/uploads/member/" + aboutMessage.getReceive_member_id() + "/" + aboutMessage.getReceive_member_photo();
				}
				// The literal text "null" counts as having no photo.
				if(!aboutMessage.getReceive_member_photo().equals("null") && aboutMessage.getReceive_member_photo().length()>0){
					App.getIns().display(Url_pho,iv_msg_item, options);
				}else{
					iv_msg_item.setImageResource(R.drawable.hear_sex_man);
				}
			} else { // 画像太枚机能
				iv_tab_row.setVisibility(View.VISIBLE);
				iv_msg_item.setVisibility(View.GONE);
				int n = strphoto.length;
				// The loop is bounded by the shorter of the two arrays, so a photo without a
				// matching id is skipped. Only indices 0–3 have image views; for example, 5 photos
				// with 5 ids show the first four.
				for (int i = 0; i < n && i < strmemendId.length; i++) {
					if(Constant.DEVELOP_FLG){
						Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/member/" + strmemendId[i] + "/" + strphoto[i];
					}else{
						Url_pho = "http://photos.example//VHS-RUN/uploads/member/" + strmemendId[i] + "/" + strphoto[i];
					}
					if(i==0){
						if(!strphoto[i].equals("null") && strphoto[i].length()>0){
							App.getIns().display(Url_pho, iv_msg_item1, options);
						}else{
							iv_msg_item1.setImageResource(R.drawable.hear_sex_man);
						}	
					}
					else if(i==1 ){
						if(!strphoto[i].equals("null") && strphoto[i].length()>0){
							App.getIns().display(Url_pho, iv_msg_item2, options);
						}else{
							iv_msg_item2.setImageResource(R.drawable.hear_sex_man);
						}	
					}
					else if(i==2 ){
						if(!strphoto[i].equals("null") && strphoto[i].length()>0){
							App.getIns().display(Url_pho, iv_msg_item3, options);
						}else{
							iv_msg_item3.setImageResource(R.drawable.hear_sex_man);
						}	
					}
					else if(i==3 ){
						if(!strphoto[i].equals("null") && strphoto[i].length()>0){
							App.getIns().display(Url_pho, iv_msg_item4, options);
						}else{
							iv_msg_item4.setImageResource(R.drawable.hear_sex_man);
						}	
					}
				}
			}
		}else{
			iv_msg_item.setImageResource(R.drawable.hear_sex_man);
		}
		
		tv_msg_nc.setText(aboutMessage.getReceive_member_nickname());
		// `TimeUtil.formatMessageTime` turns the raw send time into the displayed text.
		tv_msg_xmy.setText(TimeUtil.formatMessageTime(aboutMessage.getSend_time()));
		tv_msg_qm.setText(aboutMessage.getContent());
		
		
		
		// Both conditions must hold for the button to appear. For such rows the time view is
		// hidden so the button can take its place.
		if ("0".equals(aboutMessage.getVerify_status())) {	
			if(aboutMessage.getContent().startsWith("我")) {
				// 已联系时间关闭
				tv_msg_xmy.setVisibility(View.GONE);
				btn_agree.setVisibility(View.VISIBLE);
				// The click handler casts `context` to `FriendMessageActivity`, so the adapter
				// must be constructed with that activity, or the click throws
				// `ClassCastException`. `position` is final so the listener can capture it.
				btn_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FriendMessageActivity) context).answerGreet(aboutMessage.getGroup_id(),
								position);
					}
				});	
			}
		}
		
		
		
		


		return view;
	}
	
	
}
