/*
 * Lists people, one row each with a nickname and an avatar. setData swaps in the caller's list,
 * and cleanList empties whatever list is currently held. getView builds each avatar URL from the
 * friend id and photo file name, choosing the host by Constant.DEVELOP_FLG. It then hands the URL
 * to App.getIns().display with the shared image options.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class  RunAdapter extends BaseAdapter{
	TextView  textView;
	ImageView iv_head;
	Context context;  
	String Url_pho;
	List<AboutPerson> PersonData; 
	/**
	 * The image options show the default avatar for an empty URI or a failed load and reset the
	 * view before loading. They also cache to disk, scale exactly, decode as RGB_565 and fade in
	 * over 300 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder() 
	.showImageForEmptyUri(R.drawable.hear_sex_man) 
	.showImageOnFail(R.drawable.hear_sex_man) 
	.resetViewBeforeLoading() 
	.cacheOnDisc() 
	.imageScaleType(ImageScaleType.EXACTLY) 
	.bitmapConfig(Bitmap.Config.RGB_565) 
	.displayer(new FadeInBitmapDisplayer(300)).build();
	public RunAdapter(Context context) {
		this.context = context;
		this.PersonData = new  ArrayList<AboutPerson>();
	}
	public void cleanList(){
		this.PersonData.clear();
	}
	/**
	 * The adapter keeps the caller's list itself rather than a copy, so later cleanList calls
	 * clear the caller's list too.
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
		// A fresh row is inflated each time; recycled views are not reused.
		convertView = View.inflate(context,R.layout.activity_abtrunning_item, null);
		textView = (TextView) convertView.findViewById(R.id.tv_run_title);
		iv_head = (ImageView) convertView.findViewById(R.id.iv_head_pic);
		AboutPerson aboutPerson = PersonData.get(position);
		// A non-null, non-empty photo name leads to a URL ending in uploads/member/<friend
		// id>/<photo>. For example, friend id 7 with "a.jpg" ends in member/7/a.jpg. Otherwise the
		// default avatar is set directly.
		if(aboutPerson.getPhoto()!=null&&aboutPerson.getPhoto().length()>0){
			if(Constant.DEVELOP_FLG){
				Url_pho = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/member/"+aboutPerson.getFriend_id()+"/"+aboutPerson.getPhoto();
			}else{
				Url_pho = "http://healthrun.example/VHS-RUN/uploads/member/"+aboutPerson.getFriend_id()+"/"+aboutPerson.getPhoto();
			}
			App.getIns().display(Url_pho, iv_head, options);
		}else{
			iv_head.setImageResource(R.drawable.hear_sex_man);
		}
		textView.setText(aboutPerson.getNickname()); 
		return convertView;
	}

}
