/*
 * Lists hot labels by their AsubData names. The row at selectItem gets the highlight color and
 * every other row gets the normal color. Callers change the selection with setSelectItem and then
 * refresh the list themselves, because neither setSelectItem nor setData notifies the view.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.entity.AsubData;
import velravo.vhs.vhealth.R;

/**
 * @Description 热门标签  的适配器
 * 
 */
public class HotLabelAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	AsubData asubData;
	private List<AsubData> ListTable;
	TextView txv;
	/**
	 * Defaults to 0, so the first label starts highlighted. A value outside 0..count-1 highlights
	 * no row.
	 */
	private int selectItem = 0;

	public int getSelectItem() {
		return selectItem;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public HotLabelAdapter(Context context) {
		this.mContext = context;
		ListTable = new ArrayList<AsubData>();
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * Appends to the rows already held, so repeated calls with the same list repeat its rows.
	 */
	public void setData(List<AsubData> ListTable) {
		this.ListTable.addAll(ListTable);
	}

	@Override
	public int getCount() {
		return ListTable.size();
	}

	@Override
	public Object getItem(int position) {
		return ListTable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position, so text and color are always set from scratch.
		convertView = mInflater.inflate(R.layout.hotlabel_list_item, null);
		
		txv = (TextView) convertView.findViewById(R.id.tv_hotLabel);
		asubData = ListTable.get(position);
		txv.setText(asubData.getSub_name());
		if (position == selectItem) {
			txv.setTextColor(mContext.getResources().getColor(R.color.title_menu_onclick));
		} else {
			txv.setTextColor(mContext.getResources().getColor(R.color.title_menu_helthpaper));
		}
		return convertView;
	}
}
