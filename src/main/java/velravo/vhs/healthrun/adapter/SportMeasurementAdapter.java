/*
 * Backs a selectable list of sport measurements. setList appends entries, and getView reuses
 * recycled rows through a view holder kept in the row's tag. Each row shows an icon picked from a
 * numeric code and a name, plus a tick. The tick is visible when the caller-owned map has any
 * value under that row's index. The caller marks rows by editing that map, and the adapter reads
 * it on every redraw.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.entity.SportMeasurement;
import velravo.vhs.vhealth.R;

/**
 * 运动测量选择列表的adapter
 */
public class SportMeasurementAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	/**
	 * Items are stored as Object, but getView casts each one to SportMeasurement, so only that
	 * type may be added.
	 */
	private ArrayList<Object> sportMeasurementlst;
	
	private Context context;
	
	private ListView listView;
	
	/**
	 * This map is shared with the caller; only whether a key is present matters, and its values
	 * are never read.
	 */
	private HashMap<Integer, Integer> map;
	
	
	
	public SportMeasurementAdapter(Context context,ListView listView,HashMap<Integer, Integer> map) { 
        this.context=context;
        this.listView=listView;
        this.map=map;
        this.mInflater = LayoutInflater.from(context);
        sportMeasurementlst = new ArrayList<Object>();
    }
	
	

	/**
	 * A null or empty list is ignored; anything else is added after the existing items, and flag
	 * has no effect.
	 */
	public void setList(ArrayList<Object> SportMeasurementlst, boolean flag) {
		if (SportMeasurementlst!=null&&SportMeasurementlst.size()>0) {
			this.sportMeasurementlst.addAll(SportMeasurementlst);
		}
	}

	
	public void clear() {
		sportMeasurementlst.clear();
	}

	
	@Override
	public int getCount() {
		return sportMeasurementlst.size();
	}

	
	@Override
	public Object getItem(int index) {
		return sportMeasurementlst.get(index);
	}

	
	@Override
	public long getItemId(int index) {
		return index;
	}

	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		SportMeasurement item = (SportMeasurement)getItem(index);
        
        ItemViewHolder holder = null;
        if (convertView == null) {
        	convertView = this.mInflater.inflate(R.layout.list_item_sport_measurement, parent, false);
        }
        // A newly inflated view has no tag, so a holder is built and its three views are looked up
        // once. Later reuse of the same view skips the lookups.
        holder = (ItemViewHolder) convertView.getTag();
        if (holder == null) {
        	holder = new ItemViewHolder();
        	holder.sport_measurement_icon= (ImageView) convertView.findViewById(R.id.iv_picture_sport_measurement_item);
        	holder.sport_measurement_name= (TextView) convertView.findViewById(R.id.tv_type_name_sport_measurement_item);
        	holder.sport_measurement_select_icon=(ImageView)convertView.findViewById(R.id.iv_select_sport_measurement_item);
        }
        
        if (item != null) {
        	int measurement_icon=item.getSport_measurement_icon();
        	// Codes 0, 1 and 2 map to the run, walk and ride drawables. Any other code sets no
        	// image.
        	switch (measurement_icon) {
			case 0:
				holder.sport_measurement_icon.setImageResource(R.drawable.health_race_imageview_run);
				break;

			case 1:
				holder.sport_measurement_icon.setImageResource(R.drawable.health_race_imageview_walk);
				break;
				
			case 2:
				holder.sport_measurement_icon.setImageResource(R.drawable.health_race_imageview_ride);
				break;

			default:
				break;
			}
        	
        	holder.sport_measurement_name.setText(item.getSport_measurement_name());
        	
        	// With the map holding {2=1}, only row 2 shows the tick, and every other row hides it
        	// with GONE.
        	if (map.get(index)!=null) {
        		holder.sport_measurement_select_icon.setVisibility(View.VISIBLE);
        		
			}else {
				holder.sport_measurement_select_icon.setVisibility(View.GONE);
			}
        	
        	// The holder is saved on the view only when the item is non-null.
        	convertView.setTag(holder);
        }
        
        return convertView;
	}

	/**
	 * 内部类
	 */
	public class ItemViewHolder {
		public SportMeasurement item;
		public ImageView sport_measurement_icon;
		public TextView sport_measurement_name;
		public ImageView sport_measurement_select_icon;
	}
	
}
