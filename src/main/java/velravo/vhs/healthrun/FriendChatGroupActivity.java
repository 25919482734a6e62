/*
 * Shows the members of a group chat in a grid and opens a member's detail screen when one is
 * tapped. The members come from App.getIns().getAboutPersonList(), the shared list that
 * FriendMessageActivity.splitAboutPerson refills before opening a chat, so this screen shows
 * whatever was stored there last. The activity registers itself in both App's list and its finish
 * stack; finish leaves the stack and onDestroy leaves the list.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import velravo.vhs.healthrun.adapter.AboutGroupChatAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

public class FriendChatGroupActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView iv_groupchart;
	private AboutGroupChatAdater aboutGroupChatAdater;
	private GridView GroupChart;
	private List<AboutPerson> aboutPersonList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend_chat_group);

		App.getIns().add(this);

		// 添加到finish集合
		App.getIns().addToStack(this);

		// 初始化布局
		initView();

	}

	private void initView() {

		iv_groupchart = (ImageView) findViewById(R.id.iv_groupchart);

		// The same list object is given to the adapter and indexed in onItemClick, so a grid
		// position maps directly to an entry here.
		aboutPersonList = App.getIns().getAboutPersonList();

		GroupChart = (GridView) findViewById(R.id.group_chat_main);

		aboutGroupChatAdater = new AboutGroupChatAdater(this);
		aboutGroupChatAdater.setData(aboutPersonList);
		GroupChart.setAdapter(aboutGroupChatAdater);
		aboutGroupChatAdater.notifyDataSetChanged();
		GroupChart.setOnItemClickListener(this);

		iv_groupchart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_groupchart:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// 从finish集合移除
		App.getIns().removeFromStack(this);
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	// grid item 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen only when online; otherwise it shows the connectivity notice and
		// stays on the grid.
		if (NetWorkUtil.netWorkConnection(this)) {

			AboutPerson aboutPerson = aboutPersonList.get(position);

			Intent intet = new Intent();
			intet.setClass(this, HealthFriendDetailActivity.class);
			intet.putExtra("nickname", aboutPerson.getNickname());
			// The member's friend id travels under the runner_id key together with the nickname.
			intet.putExtra("runner_id", aboutPerson.getFriend_id());
			startActivity(intet);
		} else {
			UndoBarController.show(FriendChatGroupActivity.this,
					Constant.CHECK_NETCONNECTION);
		}
	}
}
