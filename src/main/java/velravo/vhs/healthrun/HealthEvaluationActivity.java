/*
 * Opens a remote evaluation site in an embedded WebView and signs the member in through a single
 * sign-on URL. The URL's uName parameter is the member name built in onCreate and encrypted with
 * DesUtil. The WebViewClient keeps links inside the view, hides the progress bar when a page
 * finishes and shows a tappable failure overlay on an error. onClick hides that overlay and
 * reloads the same page_url. A key listener lets back step through WebView history first, and the
 * activity is added to and removed from the App registry over its lifetime.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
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

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.DesUtil;
import velravo.vhs.vhealth.R;

public class HealthEvaluationActivity extends Activity implements View.OnClickListener {
	
	private CommonLog log = new CommonLog("des");
	/**
	 * Holds the sign-on address so that the retry tap reloads it with the same encrypted uName.
	 */
	private String page_url;

	private Button btn_back;
	private RelativeLayout layout_page_failed_bg;
	private LinearLayout layout_page_failed;
	private ProgressBar pb;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_evaluation);
		App.getIns().add(HealthEvaluationActivity.this);
		btn_back = (Button) findViewById(R.id.btn_back_banner_detail);
		btn_back.setOnClickListener(this);
		layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		pb = (ProgressBar) findViewById(R.id.pb_banner_detail);

		pb.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_banner_detail);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wSet.setUseWideViewPort(true);
		// Wide viewport with overview mode fits the page to the screen width, with zoom available
		// from a far default.
		wSet.setLoadWithOverviewMode(true);
		
		getIntent().getStringExtra("paper_id");
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// 单点登录用户名：前缀 + 会员ID，DES 加密后作为 uName 参数
		String sso = "JTYH" + sp.getString("member_id", "");
		log.e(sso);
		
		// Stays null if DesUtil throws, and string concatenation then puts the text "null" into
		// the uName parameter.
		String uName = null;
		try {
			DesUtil des = new DesUtil();
			uName = des.encrypt(sso);
		} catch (Exception e) {
			e.printStackTrace();
		}
		page_url = "http://203.0.113.10:9093/remoteCall.do?method=ssologin&uName=" + uName + "";

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in this view and returning true keeps followed links inside this screen
				// instead of passing them on.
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
				// Both overlay layers appear; the inner layout carries the click listener used for
				// retry.
				layout_page_failed_bg.setVisibility(View.VISIBLE);
				layout_page_failed.setVisibility(View.VISIBLE);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Back is consumed only on key down while history is available; otherwise false
				// lets the activity close as usual.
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
		App.getIns().remove(HealthEvaluationActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_page_failed_banner_detail:
			// The spinner is shown and the overlay hidden before reloading, so the next page
			// callback decides what stays visible.
			pb.setVisibility(View.VISIBLE);
			layout_page_failed_bg.setVisibility(View.GONE);
			layout_page_failed.setVisibility(View.GONE);
			webView.loadUrl(page_url);
			break;
		case R.id.btn_back_banner_detail:
			finish();
			break;
		default:
			break;
		}
	}

}
