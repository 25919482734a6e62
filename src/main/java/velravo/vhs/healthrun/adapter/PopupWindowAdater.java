/*
 * Fills a popup list with category rows. Callers load items with setData and empty them with
 * cleanList. For each row, getView shows the category name and picks one of two icons depending on
 * whether the category has sub data. setData appends to what is already held, so a reload needs
 * cleanList first.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.entity.Acategory;
import velravo.vhs.vhealth.R;

public class PopupWindowAdater extends BaseAdapter{
	private LayoutInflater mInflater;
	TextView  tv_PopupWindow_title;
	ImageView iv_get_into;
	Acategory  acategory;
	Context context;
	List<Acategory> ListAcategory;
	public PopupWindowAdater(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		ListAcategory = new ArrayList<Acategory>();
	}
	/**
	 * The items are copied into the adapter's own list rather than replacing it, so repeated calls
	 * keep adding rows and duplicates are kept.
	 */
	public void setData(List<Acategory> ListAcategory) {
		this.ListAcategory.addAll(ListAcategory);
	}
	public void cleanList(){
		ListAcategory.clear();
	}
	@Override
	public int getCount() {
		return ListAcategory.size();
	}
	@Override
	public Object getItem(int position) {
		return ListAcategory.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the view fields below
		// only ever hold the most recently built row.
		convertView = mInflater.inflate(R.layout.popupwindow_item,null);
		tv_PopupWindow_title = (TextView) convertView.findViewById(R.id.popup_item); 
		iv_get_into=(ImageView) convertView.findViewById(R.id.iv_get_into); 
		acategory= ListAcategory.get(position);
		// The arrow icon is shown only when the sub data is non-empty text other than the literal
		// word "null"; any other value gets the other drawable.
		if(!acategory.getSub_data().equals("null")&&acategory.getSub_data().length()>0){
			iv_get_into.setImageResource(R.drawable.get_into);
		}else{
			iv_get_into.setImageResource(R.drawable.toumin_r1_c1);
		}
		tv_PopupWindow_title.setText(acategory.getCategory_name());
		return convertView;
	}

}
