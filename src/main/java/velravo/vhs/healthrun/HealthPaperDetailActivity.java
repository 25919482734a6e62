/*
 * Shows one health paper, picked by the "paper_id" extra, in a WebView loaded from the server,
 * with the "paper_title" extra as the header. A progress bar stays visible until the page
 * finishes, and a load error swaps it for a failure overlay whose tap reloads the page. The back
 * key first steps back through the WebView history and leaves the screen only when there is none.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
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

public class HealthPaperDetailActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_title;
	private Button btn_back;
	private WebView webView;
	private String page_url;
	private ProgressBar pb;
	private RelativeLayout layout_page_failed_bg;
	private LinearLayout layout_page_failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_paper_detail);
		App.getIns().add(this);

		// 初始化控件信息
		btn_back = (Button) findViewById(R.id.btn_back_health_paper_detail);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title_health_paper_detail);
		layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_health_paper_detail);
		layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_health_paper_detail);
		pb = (ProgressBar) findViewById(R.id.pb_health_paper_detail);
		pb.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_health_paper_detail);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true); // 显示放大缩小 controler
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 默认缩放级别
		wSet.setUseWideViewPort(true);// 使用宽视口
		wSet.setLoadWithOverviewMode(true);
		// 获取intent传过来的值
		Intent intent = getIntent();
		String paper_id = intent.getStringExtra("paper_id");
		String paper_title = intent.getStringExtra("paper_title");
		// When opened from the menu the back button is relabelled; the default is false.
		boolean is_menu = intent.getBooleanExtra("is_menu", false);
		if (is_menu) {
			btn_back.setText("返回");
		}
		tv_title.setText(paper_title);
		// A missing paper_id is concatenated as the text "null" into the query.
		if (Constant.DEVELOP_FLG) {
			page_url = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getPaperDetail&paper_id="
					+ paper_id;
		} else {
			page_url = "http://api.example/index.php?m=Interface&a=getPaperDetail&paper_id="
					+ paper_id;
		}
		webView.setWebViewClient(new WebViewClient() {

			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the progress bar for every finished page, including ones reached by links.
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				pb.setVisibility(View.GONE);
				// Shows the failure overlay; it stays until tapped, since onPageFinished only
				// hides the progress bar.
				layout_page_failed_bg.setVisibility(View.VISIBLE);
				layout_page_failed.setVisibility(View.VISIBLE);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event is handled, so a back press goes back exactly one page.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				// Returning false lets the activity handle the key, so back with no history closes
				// the screen.
				return false;
			}

		});
		layout_page_failed.setOnClickListener(this);
		webView.loadUrl(page_url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_health_paper_detail:
			this.finish();
			break;
		case R.id.layout_page_failed_health_paper_detail:
			// Retries with the first page_url, not the page that failed, after restoring the
			// progress bar and hiding the overlay.
			pb.setVisibility(View.VISIBLE);
			layout_page_failed_bg.setVisibility(View.GONE);
			layout_page_failed.setVisibility(View.GONE);
			webView.loadUrl(page_url);
			break;
		}
	}
}
