/*
 * Opens one event's detail page in an embedded WebView. The page address is built from the member
 * id stored in preferences and the event id passed in the launching Intent, and the Intent's title
 * fills the header. The WebViewClient hides the progress bar when a page finishes and shows a
 * tappable failure overlay on a load error. onClick reloads the stored page_url from that overlay.
 * A key listener lets the back key walk the WebView's own history first, and the activity
 * registers with the App registry on create and removes itself on destroy.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

public class HealthActivityDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Built once in onCreate and kept so that the retry tap in onClick reloads exactly the same
	 * address.
	 */
	private String page_url;

	private Button btn_back;
	private RelativeLayout layout_page_failed_bg;
	private LinearLayout layout_page_failed;
	private ProgressBar pb;
	private WebView webView;
	private TextView tv_title;

	private SharedPreferences userinfo;
	private String member_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_activity_detail);
		// Paired with the remove call in onDestroy, so the App registry holds this activity only
		// while it is alive.
		App.getIns().add(HealthActivityDetailActivity.this);
		btn_back = (Button) findViewById(R.id.btn_back_health_activity_detail);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title_health_activity_detail);
		layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_health_activity_detail);
		layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_health_activity_detail);
		pb = (ProgressBar) findViewById(R.id.pb_health_activity_detail);

		pb.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_health_activity_detail);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		// Zoom is enabled with a far default, and together with the wide viewport and overview
		// mode the page first appears scaled to the screen width.
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);

		userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Falls back to an empty string when no id is stored, so the query then carries an empty
		// member_id value.
		member_id = userinfo.getString("member_id", "");

		Intent intent = this.getIntent();
		String event_id = intent.getStringExtra("event_id");
		String event_title = intent.getStringExtra("event_title");

		tv_title.setText(event_title);
		// The flag switches only the host; both branches send the same getEventDetail query with
		// member_id and event_id.
		if (Constant.DEVELOP_FLG) {
			page_url = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getEventDetail&member_id="
					+ member_id + "&event_id=" + event_id;
		} else {
			page_url = "http://service.example/index.php?m=Interface&a=getEventDetail&member_id="
					+ member_id + "&event_id=" + event_id;
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// this screen.
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				pb.setVisibility(View.GONE);
				// Both overlay layers are shown; only the inner one has the click listener, so
				// tapping it runs the retry in onClick.
				layout_page_failed_bg.setVisibility(View.VISIBLE);
				layout_page_failed.setVisibility(View.VISIBLE);
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// The back key is consumed only on key down while the WebView has history;
				// otherwise false lets the activity handle back and close.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					webView.goBack();
					res = true;
				}
				return res;
			}
		});
		layout_page_failed.setOnClickListener(this);

		webView.loadUrl(page_url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(HealthActivityDetailActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_health_activity_detail:
			finish();
			break;
		case R.id.layout_page_failed_health_activity_detail:
			// The spinner is shown and the overlay hidden before reloading, so the next
			// onPageFinished or onReceivedError decides the final state.
			pb.setVisibility(View.VISIBLE);
			layout_page_failed_bg.setVisibility(View.GONE);
			layout_page_failed.setVisibility(View.GONE);
			webView.loadUrl(page_url);
			break;
		default:
			break;
		}
	}

}
