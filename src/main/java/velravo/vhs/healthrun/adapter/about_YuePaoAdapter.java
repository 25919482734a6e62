/*
 * Shows people to invite, one row each with an avatar, nickname and checkbox. The row starts with
 * the default avatar and replaces it with a downloaded photo when the photo name is long enough.
 * The host for that photo is chosen by Constant.DEVELOP_FLG. The checkbox mirrors each person's
 * checked flag every time the row is built.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class  about_YuePaoAdapter extends BaseAdapter{
	TextView  textView;
	ImageView iv_head;
	Context context;  
	CheckBox  ck_btn_yuepao;
	String Url_pho;
	List<AboutPerson> PersonData;
	private DisplayImageOptions options = new DisplayImageOptions.Builder() 
	.showImageForEmptyUri(R.drawable.hear_sex_man) 
	.showImageOnFail(R.drawable.hear_sex_man)
	.resetViewBeforeLoading() 
	.cacheOnDisc() 
	.imageScaleType(ImageScaleType.EXACTLY) 
	.bitmapConfig(Bitmap.Config.RGB_565) 
	.displayer(new FadeInBitmapDisplayer(300)).build();
	public about_YuePaoAdapter(Context context) {
		this.context = context;
		this.PersonData = new  ArrayList<AboutPerson>();
	}
	public void cleanList(){
		this.PersonData.clear();
	}
	/**
	 * The caller's list is kept by reference, so cleanList also empties the caller's list.
	 */
	public void setData(List<AboutPerson> PersonData) {
		this.PersonData = PersonData;
	}
	@Override
	public int getCount() {
		return PersonData.size();
	}
	@Override
	public Object getItem(int position) {
		return PersonData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so no recycled view state carries over between rows.
		convertView = View.inflate(context,R.layout.about_yuepao_item, null);
		textView = (TextView) convertView.findViewById(R.id.tv_yuepao_title);
		iv_head = (ImageView) convertView.findViewById(R.id.iv_yuepao_pic);
		// The default avatar is set before any loading, so the row never shows an empty image.
		iv_head.setImageResource(R.drawable.hear_sex_man);
		ck_btn_yuepao = (CheckBox) convertView.findViewById(R.id.ck_btn_yuepao);
		AboutPerson aboutPerson = PersonData.get(position);
		// Only a photo name longer than ten characters is loaded. An eight-character name such as
		// "ab12.jpg" keeps the default avatar.
		if(aboutPerson.getPhoto() != null&&aboutPerson.getPhoto().length()>10){
			if(Constant.DEVELOP_FLG){
				Url_pho = "http://192.168.2.114:8080/VHS-RUN/"+
							"/VHS-RUN/uploads/member/"+aboutPerson.getFriend_id()+"/"+aboutPerson.getPhoto();
			}else{
				Url_pho = "http://healthrun.example/"+
							"/VHS-RUN/uploads/member/"+aboutPerson.getFriend_id()+"/"+aboutPerson.getPhoto();
			}
			App.getIns().display(Url_pho, iv_head, options);
		}else{
			iv_head.setImageResource(R.drawable.hear_sex_man);
		}
		textView.setText(aboutPerson.getNickname());
		// The checkbox is redrawn from the entity's flag every time, so its state comes only from
		// isIschecked.
		ck_btn_yuepao.setChecked(aboutPerson.isIschecked());
		return convertView;
	}

}
