/*
 * Shows the group members held by App as a grid. Tapping a member opens AboutRunningInfoActivity
 * with that member's nickname and id and closes this screen. The grid is built only when a
 * connection exists at creation time; otherwise only a notice appears, and the header image still
 * closes the screen.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutGroupChatAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

public class AboutGroupChatActivity extends Activity implements
		UndoBarController.UndoListener, OnItemClickListener,OnClickListener {
	private GridView GroupChart;
	AboutGroupChatAdater aboutGroupChatAdater;
	AboutPerson aboutPerson;
	/**
	 * Replaced in onCreate by App's list when online; otherwise it stays this empty list.
	 */
	List<AboutPerson> aboutPersonList = new ArrayList<AboutPerson>();
	ImageView iv_groupchart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_groupchat);
		iv_groupchart = (ImageView) findViewById(R.id.iv_groupchart);
		iv_groupchart.setOnClickListener(this);
		// Without a connection the grid gets no adapter and no item listener, and the activity is
		// not registered with App.
		if (NetWorkUtil.netWorkConnection(this)) {
			// Registered with App only on this path, while onDestroy removes it on both paths.
			App.getIns().add(this);
			aboutPersonList = App.getIns().getAboutPersonList();
			GroupChart = (GridView) findViewById(R.id.group_chat_main);
			aboutGroupChatAdater = new AboutGroupChatAdater(this);
			aboutGroupChatAdater.setData(aboutPersonList);
			GroupChart.setAdapter(aboutGroupChatAdater);
			aboutGroupChatAdater.notifyDataSetChanged();
			GroupChart.setOnItemClickListener(this);
		} else {
			UndoBarController.show(AboutGroupChatActivity.this,
					Constant.CHECK_NETCONNECTION, AboutGroupChatActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checked again on each tap; an offline tap only shows the notice and stays on this
		// screen.
		if (NetWorkUtil.netWorkConnection(this)) {
			// The person comes from the same list passed to the adapter, so position indexes it
			// directly.
			aboutPerson = aboutPersonList.get(position);
			Intent intet = new Intent();
			intet.setClass(AboutGroupChatActivity.this,
					AboutRunningInfoActivity.class);
			intet.putExtra("nickname", aboutPerson.getNickname());
			intet.putExtra("runner_id", aboutPerson.getFriend_id());
			startActivity(intet);
			// Finishing removes the grid from the back stack, so going back from the running info
			// screen skips it.
			finish();

		} else {
			UndoBarController.show(AboutGroupChatActivity.this,
					Constant.CHECK_NETCONNECTION, AboutGroupChatActivity.this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header image acts as the back control.
		case R.id.iv_groupchart:
			finish();
			break;

		default:
			break;
		}

	}
}
