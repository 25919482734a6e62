/*
 * Backs a selectable list of sport types in the same way the measurement list does. setList adds
 * entries to the adapter's own list, and clear empties it. getView recycles rows, keeping the
 * looked-up views in a holder stored as the row's tag. It picks an icon from the type code, sets
 * the name, and shows the tick for indexes present in the map handed in by the caller.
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

import velravo.vhs.healthrun.entity.SportType;
import velravo.vhs.vhealth.R;

/**
 * 运动类型选择列表的adapter
 */
public class SportTypeAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	/**
	 * Entries are held as Object and cast to SportType when drawn, so anything else added here
	 * fails in getView.
	 */
	private ArrayList<Object> sportTypelst;
	
	private Context context;
	
	private ListView listView;
	
	/**
	 * Row index to any value; a present key means that row is selected, and the map is owned and
	 * updated by the caller.
	 */
	private HashMap<Integer, Integer> map;
	
	public SportTypeAdapter(Context context,ListView listView,HashMap<Integer, Integer> map) { 
        this.context=context;
        this.listView=listView;
        this.map=map;
        this.mInflater = LayoutInflater.from(context);
        sportTypelst = new ArrayList<Object>();
    }
	
	

	/**
	 * Ignores null or empty input and otherwise appends, so reloading needs clear first. flag is
	 * not used.
	 */
	public void setList(ArrayList<Object> SportTypelst, boolean flag) {
		if (SportTypelst!=null&&SportTypelst.size()>0) {
			this.sportTypelst.addAll(SportTypelst);
		}
	}

	
	public void clear() {
		sportTypelst.clear();
	}

	
	@Override
	public int getCount() {
		return sportTypelst.size();
	}

	
	@Override
	public Object getItem(int index) {
		return sportTypelst.get(index);
	}

	
	@Override
	public long getItemId(int index) {
		return index;
	}

	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		SportType item = (SportType)getItem(index);
        
        ItemViewHolder holder = null;
        if (convertView == null) {
        	convertView = this.mInflater.inflate(R.layout.list_item_sport_type, parent, false);
        }
        // The tag is null on a freshly inflated view, which triggers building a holder.
        holder = (ItemViewHolder) convertView.getTag();
        if (holder == null) {
        	holder = new ItemViewHolder();
        	holder.sport_type_icon= (ImageView) convertView.findViewById(R.id.iv_picture_sport_type_item);
        	holder.sport_type_name= (TextView) convertView.findViewById(R.id.tv_type_name_sport_type_item);
        	holder.sport_type_select_icon=(ImageView)convertView.findViewById(R.id.iv_select_sport_type_item);
        }
        
        if (item != null) {
        	int type_icon=item.getSport_type_icon();
        	// Codes 0, 1 and 2 select the run, walk and ride pictures; other codes leave the image
        	// as it was.
        	switch (type_icon) {
			case 0:
				holder.sport_type_icon.setImageResource(R.drawable.health_race_imageview_run);
				break;

			case 1:
				holder.sport_type_icon.setImageResource(R.drawable.health_race_imageview_walk);
				break;
				
			case 2:
				holder.sport_type_icon.setImageResource(R.drawable.health_race_imageview_ride);
				break;

			default:
				break;
			}
        	
        	holder.sport_type_name.setText(item.getSport_type_name());
        	
        	// Presence of the index key alone decides visibility; for example, an empty map hides
        	// every tick.
        	if (map.get(index)!=null) {
        		holder.sport_type_select_icon.setVisibility(View.VISIBLE);
			}else {
				holder.sport_type_select_icon.setVisibility(View.GONE);
			}
        	convertView.setTag(holder);
        }
        
        return convertView;
	}

	/**
	 * 内部类
	 */
	public class ItemViewHolder {
		public SportType item;
		public ImageView sport_type_icon;
		public TextView sport_type_name;
		public ImageView sport_type_select_icon;
	}
	
}
