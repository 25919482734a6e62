/*
 * Lists CompanyMessage records as rows of content and publish time. setData appends a batch to the
 * adapter's own list, clearList empties it, and getView inflates a new about_company_item row for
 * each position.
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

import velravo.vhs.healthrun.entity.CompanyMessage;
import velravo.vhs.vhealth.R;

public class AboutCompanyAdater extends BaseAdapter {

	private LayoutInflater mInflater;

	Context context;

	List<CompanyMessage> CompanyMesgList;

	CompanyMessage companymsg;

	TextView textcompany, textTime;

	public AboutCompanyAdater(Context context) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		CompanyMesgList = new ArrayList<CompanyMessage>();

	}

	/**
	 * Appends rather than replaces, so a refresh needs clearList first, or rows appear twice.
	 */
	public void setData(List<CompanyMessage> CompanyMesgList) {

		this.CompanyMesgList.addAll(CompanyMesgList);
	}

	public void clearList() {

		CompanyMesgList.clear();
	}

	@Override
	public int getCount() {

		return CompanyMesgList.size();
	}

	@Override
	public Object getItem(int position) {

		return CompanyMesgList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused, so textcompany and textTime always refer to the row built
		// last.
		View view = mInflater.inflate(R.layout.about_company_item, null);
		textcompany = (TextView) view.findViewById(R.id.tv_sys_company2);
		textTime = (TextView) view.findViewById(R.id.tv_sys_company3);

		companymsg = CompanyMesgList.get(position);
		textcompany.setText(companymsg.getContent());
		textTime.setText(companymsg.getPublish_time());
		return view;
	}

}
