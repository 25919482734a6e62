/*
 * Drives a chat list of AboutCharInfo messages. A message is drawn as a right-hand bubble when its
 * sender id equals the member_id saved in the user_info preferences, and as a left-hand bubble
 * otherwise. Messages of content type "2" are voice clips: they show an empty bubble that plays
 * the clip through VoiceViewUtil when tapped, while other messages show their text. Tapping an
 * avatar opens HealthFriendDetailActivity for the sender. addDataFirst prepends older messages,
 * setData appends new ones and skips duplicates, and stopVoice lets the screen end playback.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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

import velravo.vhs.healthrun.HealthFriendDetailActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutCharInfo;
import velravo.vhs.healthrun.util.VoiceViewUtil;
import velravo.vhs.vhealth.R;

public class AboutChatAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private SharedPreferences sp;
	private String voicepath;
	List<AboutCharInfo> AboutCharList;
	String member_id, Url_pho;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.portrait_male)
	.showImageOnFail(R.drawable.portrait_male) // resource or drawable
	.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
	.build();

	public AboutChatAdapter(Context context) {
		this.mContext = context;
		sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Read once, when the adapter is built. If the preference is missing the value stays null,
		// equals(null) is false, and every message is then drawn on the left.
		member_id = sp.getString("member_id", null);
		this.mInflater = LayoutInflater.from(context);
		AboutCharList = new ArrayList<AboutCharInfo>();
	}

	/**
	 * Inserts the whole batch at index 0 in its given order, so it lands above the existing
	 * messages; null or empty input is ignored.
	 */
	public void addDataFirst(List<AboutCharInfo> AboutCharList) {
		if (AboutCharList != null && AboutCharList.size() > 0) {
			this.AboutCharList.addAll(0, AboutCharList);
		}
	}

	/**
	 * Appends only messages not already held, using AboutCharInfo.equals through contains. Each
	 * check scans the whole list, so the cost grows with list size times batch size. A null
	 * argument throws here, unlike in addDataFirst.
	 */
	public void setData(List<AboutCharInfo> AboutCharList) {
		for (AboutCharInfo charinfo : AboutCharList) {
			if (!this.AboutCharList.contains(charinfo))
				this.AboutCharList.add(charinfo);
		}
	}

	public void cleanCharList() {
		AboutCharList.clear();
	}

	@Override
	public int getCount() {
		return AboutCharList.size();
	}

	@Override
	public Object getItem(int position) {
		return AboutCharList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final AboutCharInfo aboutCharInfo = AboutCharList.get(position);
		// side is 1 for the member's own message and 2 for anyone else's; the listeners read it
		// through the final copy rowSide.
		int side = 2;
		if (aboutCharInfo.getSend_member_id().equals(member_id)) {
			side = 1;
			view = mInflater
					.inflate(R.layout.chatting_item_msg_text_right, null);

		} else {
			side = 2;
			view = mInflater
					.inflate(R.layout.chatting_item_msg_text_left, null);
		}

		final int rowSide = side;

		// A new holder is made on each call and not stored on the view; being final lets the
		// listeners below reach this row's views.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_userhead = (ImageView) view
				.findViewById(R.id.iv_userhead);
		viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
		viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
		viewHolder.tvContent = (TextView) view
				.findViewById(R.id.tv_chatcontent);
		// Voice rows keep this animated background, and text rows replace it further down.
		if(side==1){
			viewHolder.tvContent.setBackgroundResource(R.anim.left_voice);
		}else{
			viewHolder.tvContent.setBackgroundResource(R.anim.right_voice);
		}
		// A photo name longer than two characters counts as present; shorter names, including an
		// empty one, show the default male portrait. A null photo name throws.
		if (aboutCharInfo.getSend_member_photo().length()>2) {
			if (Constant.DEVELOP_FLG) {
				Url_pho = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/member/"
						+ aboutCharInfo.getSend_member_id()
						+ "/"
						+ aboutCharInfo.getSend_member_photo();
			} else {
				Url_pho = "http://app-server.example//VHS-RUN/uploads/member/"
						+ aboutCharInfo.getSend_member_id()
						+ "/"
						+ aboutCharInfo.getSend_member_photo();

			}
			App.getIns().display(Url_pho, viewHolder.iv_userhead, options);
		}else{
			viewHolder.iv_userhead.setImageResource(R.drawable.portrait_male);
		}
		viewHolder.tvSendTime.setText(aboutCharInfo.getSend_time());
		viewHolder.tvUserName.setText(aboutCharInfo.getSend_member_nickname());
		// For voice messages the content is the clip's file name, which the click listener turns
		// into a URL, so no text is shown.
		if (aboutCharInfo.getContent_type().equals("2")) {	
			viewHolder.tvContent.setText("");	
		} else {
			viewHolder.tvContent.setText(aboutCharInfo.getContent());
			if (side == 1) {
				viewHolder.tvContent.setBackgroundResource(R.drawable.chatto_bg);
			} else {
				viewHolder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg);
			}
		}
		
		viewHolder.iv_userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						HealthFriendDetailActivity.class);
				intent.putExtra("nickname",
						aboutCharInfo.getSend_member_nickname());
				intent.putExtra("runner_id",
						aboutCharInfo.getSend_member_id());
				mContext.startActivity(intent);
			}
		});
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
			// Each getView creates a new listener, so this flag tracks only playback started from
			// this row. It changes only in the start and complete callbacks, not on the tap
			// itself.
			private boolean isPlay = false;

			@Override
			public void onClick(View arg0) {
				// Taps on text messages do nothing.
				if (aboutCharInfo.getContent_type().equals("2")) {

					// The clip URL is a base path plus chat id and content, e.g. chat 7 with
					// content v.amr ends in uploads/chat/7/v.amr.
					if (Constant.DEVELOP_FLG) {
						voicepath = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/chat/"
								+ aboutCharInfo.getChat_id()
								+ "/"
								+ aboutCharInfo.getContent();
					} else {
						voicepath = "http://app-server.example/VHS-RUN/uploads/chat/"
								+ aboutCharInfo.getChat_id()
								+ "/"
								+ aboutCharInfo.getContent();
					}

					// A tap while this row is marked as playing stops playback through
					// VoiceViewUtil; otherwise it starts the clip.
					if (isPlay) {
						VoiceViewUtil.stop();
					} else {
						VoiceViewUtil.paly(voicepath, new VoiceViewUtil.onComplete() {
							AnimationDrawable animationDrawable;
							@Override
							public void start() {
								isPlay = true;
								if(rowSide==1){
									viewHolder.tvContent.setBackgroundResource(R.anim.left_voice);
								}else{
									viewHolder.tvContent.setBackgroundResource(R.anim.right_voice);
								}
								// The background is set again first, so getBackground returns this
								// side's animation drawable before it is started. The cast assumes
								// both anim resources are animation-list drawables.
								animationDrawable = (AnimationDrawable) viewHolder.tvContent.getBackground();
								animationDrawable.start();
							}

							@Override
							public void complete() {
								isPlay = false;
								// animationDrawable is set only once start has run, so it is
								// checked before being stopped.
								if(animationDrawable!=null){
									animationDrawable.stop();
								}
								// After playback the bubble shows a still voice frame for its side
								// in place of the animation.
								if(rowSide==1){
									viewHolder.tvContent.setBackgroundResource(R.drawable.voice_left_3);
								}else{
									viewHolder.tvContent.setBackgroundResource(R.drawable.voice_right_3);
								}
							}
						});
					}
				}

			}
		});
		return view;
	}
	/**
	 * Stops whatever clip VoiceViewUtil is playing, whichever row started it.
	 */
	public void stopVoice(){
		VoiceViewUtil.stop();
	}

	/**
	 * Groups one row's views so the anonymous listeners can reach them after getView returns.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView iv_userhead;
	}
}
