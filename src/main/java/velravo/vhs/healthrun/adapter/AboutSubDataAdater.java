/*
 * Backs a list of AsubData rows. Callers append with setData and empty with clearList, and getView
 * builds each row from a fresh about_subdata_item layout, showing the sub name and choosing the
 * arrow image by whether small data is present. Neither mutator calls notifyDataSetChanged, so the
 * caller has to refresh the view after changing the list.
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

import velravo.vhs.healthrun.entity.AsubData;
import velravo.vhs.vhealth.R;

public class AboutSubDataAdater extends BaseAdapter {

	private LayoutInflater mInflater;
	List<AsubData> ListAboutAsubData;
	AsubData asubData;
	Context context;
	TextView subdata_item;
	ImageView iv_subdata_into;

	public AboutSubDataAdater(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.ListAboutAsubData = new ArrayList<AsubData>();
	}

	/**
	 * Appends to the rows already held rather than replacing them, so calling it twice with the
	 * same list shows each row twice.
	 */
	public void setData(List<AsubData> ListAboutAsubData) {
		this.ListAboutAsubData.addAll(ListAboutAsubData);
	}
	public void clearList() {
		this.ListAboutAsubData.clear();
	}
	@Override
	public int getCount() {
		return ListAboutAsubData.size();
	}

	@Override
	public Object getItem(int position) {
		return ListAboutAsubData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call and ignores convertView, so nothing from an earlier row
		// carries over and no holder is needed.
		convertView = mInflater.inflate(R.layout.about_subdata_item, null);

		subdata_item = (TextView) convertView.findViewById(R.id.subdata_item);
		iv_subdata_into = (ImageView) convertView.findViewById(R.id.iv_subdata_into);

		asubData = ListAboutAsubData.get(position);

		// The literal text "null" is treated like an empty value, so both cases show the
		// transparent image instead of the arrow.
		if (!asubData.getSmall_data().equals("null")
				&& asubData.getSmall_data().length()>0) {
			
			iv_subdata_into.setImageResource(R.drawable.get_into);
			
		} else {
			
			iv_subdata_into.setImageResource(R.drawable.toumin_r1_c1);
		
		}

		subdata_item.setText(asubData.getSub_name());

		return convertView;
	}

}
