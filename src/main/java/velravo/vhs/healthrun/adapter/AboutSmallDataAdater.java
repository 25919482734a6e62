/*
 * Shows a list of sub-data names. Each row has the item's name and the same fixed icon. `setData`
 * appends and `clearList` empties, so callers clear first when they want to replace the rows.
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

import velravo.vhs.healthrun.entity.AboutSmalldata;
import velravo.vhs.vhealth.R;

public class AboutSmallDataAdater extends BaseAdapter{
	private LayoutInflater mInflater;
	AboutSmalldata aboutSmalldata;
	ImageView iv_smalldata_into;
	TextView smalldata_item;
	Context context;
	List<AboutSmalldata> ListAboutSmallData;
	
	public AboutSmallDataAdater(Context _context){
		mInflater = LayoutInflater.from(_context);
		this.context = _context;
		ListAboutSmallData = new ArrayList<AboutSmalldata>();
	}
	public void setData(List<AboutSmalldata> listAboutSmalldata){
		// Appends to the current items; call `clearList` first to replace them.
		this.ListAboutSmallData.addAll(listAboutSmalldata);
	}
	public void clearList(){
		this.ListAboutSmallData.clear();
	}
	@Override
	public int getCount() {
		return ListAboutSmallData.size();
	}
	@Override
	public Object getItem(int index) {
		return ListAboutSmallData.get(index);
	}
	@Override
	public long getItemId(int id) {
		// The item id is just the position.
		return id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and `convertView` is ignored, so the shared view
		// fields always refer to the row being built.
		View view = mInflater.inflate(R.layout.about_subdata_item, null);
		smalldata_item = (TextView) view.findViewById(R.id.subdata_item);
		iv_smalldata_into = (ImageView) view.findViewById(R.id.iv_subdata_into);
		
		aboutSmalldata = ListAboutSmallData.get(position);
		
		
		iv_smalldata_into.setImageResource(R.drawable.toumin_r1_c1);
		smalldata_item.setText(aboutSmalldata.getSmall_name());
		
		
		return view;
	}

}
