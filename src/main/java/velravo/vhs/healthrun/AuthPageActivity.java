/*
 * Manages sign-in of each ShareSDK platform: every platform is listed with its logo, name and
 * whether it is authorized, and tapping a row removes the account or starts authorization. This
 * activity is the action listener of every platform, so results come back to it. ShareSDK is
 * started in onCreate and stopped in onDestroy.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.vhealth.R;

/**
 * 授权管理：列出分享平台和它们的授权状态，点一个平台就请求授权或取消授权
 */
public class AuthPageActivity extends Activity implements AdapterView.OnItemClickListener,
		PlatformActionListener {

	private ListView lvPlats;
	private Platform[] platforms;
	private PlatformAdapter platformAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_auth);
		App.getIns().add(this);
		ShareSDK.initSDK(this);
		findViewById(R.id.llTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registering this activity on each platform routes authorization results, such as
		// onError, back here.
		platforms = ShareSDK.getPlatformList(this);
		for (Platform platform : platforms) {
			platform.setPlatformActionListener(this);
		}
		lvPlats = (ListView) findViewById(R.id.lvPlats);
		platformAdapter = new PlatformAdapter();
		lvPlats.setAdapter(platformAdapter);
		lvPlats.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Platform platform = platforms[position];
		// A valid platform is signed out, otherwise authorization starts; the refresh right after
		// shows a sign-out at once, while an authorization result arrives later through the
		// listener.
		if (platform.isValid()) {
			platform.removeAccount();
		} else {
			platform.authorize();
		}
		platformAdapter.notifyDataSetChanged();
	}

	// 授权失败：行重新显示平台的状态，并提示原因
	@Override
	public void onError(Platform platform, int action, final Throwable t) {
		// The adapter and Toast are touched through runOnUiThread, so the callback can report from
		// any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformAdapter.notifyDataSetChanged();
				Toast.makeText(AuthPageActivity.this,
						getString(R.string.weibo_oauth_regiseter) + "失败：" + t.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		App.getIns().remove(this);
	}

	/**
	 * One row a platform: the logo and name the resources hold under the platform's name in lower
	 * case (logo_sinaweibo, sinaweibo), checked when authorized.
	 */
	private class PlatformAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return platforms.length;
		}

		@Override
		public Object getItem(int position) {
			return platforms[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every field is set again on each call, so a recycled row never
			// keeps another platform's state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.auth_page_item, null);
			}
			ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			CheckedTextView ctvName = (CheckedTextView) convertView.findViewById(R.id.ctvName);
			Platform platform = platforms[position];
			String name = platform.getName().toLowerCase();
			ivLogo.setImageResource(getResources().getIdentifier("logo_" + name, "drawable", getPackageName()));
			String platform_name = getString(getResources().getIdentifier(name, "string", getPackageName()));
			// isValid decides both the check mark and whether the "not yet authorized" suffix is
			// added to the name.
			ctvName.setChecked(platform.isValid());
			ctvName.setText(platform.isValid() ? platform_name
					: platform_name + "（" + getString(R.string.not_yet_authorized) + "）");
			return convertView;
		}
	}
}
