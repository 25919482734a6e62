/*
 * Lists SystemMessage records as rows, each showing a bold heading picked from the message type,
 * the message content and the publish time. Callers add records with setData and remove them with
 * clearList; the adapter keeps its own list and copies the given items into it.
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

import velravo.vhs.healthrun.entity.SystemMessage;
import velravo.vhs.vhealth.R;

public class AboutAideAdater extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<SystemMessage> ListSystemessage;

	private TextView tv_sys_aid1, tv_sys_aid2, tv_sys_aid3;

	public AboutAideAdater(Context context) {

		mInflater = LayoutInflater.from(context);
		ListSystemessage = new ArrayList<SystemMessage>();
	}

	/**
	 * Appends the items to the held list instead of replacing it, so two calls without clearList
	 * show both batches. Nothing here refreshes the view, so new rows appear only once
	 * notifyDataSetChanged runs.
	 */
	public void setData(List<SystemMessage> ListSystemessage) {
		this.ListSystemessage.addAll(ListSystemessage);
	}

	public void clearList() {
		ListSystemessage.clear();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return ListSystemessage.get(position);
	}

	@Override
	public int getCount() {
		return ListSystemessage.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and ignores convertView, so the three TextView fields
		// always refer to the row built last.
		View view = mInflater.inflate(R.layout.about_aide_item, null);

		tv_sys_aid1 = (TextView) view.findViewById(R.id.tv_sys_aid1);
		tv_sys_aid2 = (TextView) view.findViewById(R.id.tv_sys_aid2);
		tv_sys_aid3 = (TextView) view.findViewById(R.id.tv_sys_aid3);
		tv_sys_aid1.getPaint().setFakeBoldText(true);
		SystemMessage systemsg = ListSystemessage.get(position);
		// Type "2" gets the system-notice heading, and every other type gets the feedback heading,
		// including unknown values. getType must return non-null here.
		if (systemsg.getType().equals("2")) {
			tv_sys_aid1.setText("系统通知");
		} else {
			tv_sys_aid1.setText("意见反馈");
		}
		tv_sys_aid2.setText(systemsg.getContent());
		tv_sys_aid3.setText(systemsg.getPublish_time());
		return view;
	}

}
