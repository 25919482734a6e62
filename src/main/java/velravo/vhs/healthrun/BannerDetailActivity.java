/*
 * Shows the server page for the intent's paper_id in a WebView, with a progress bar while it loads
 * and a failure overlay that retries when tapped. The URL is built once in onCreate and reused for
 * every retry. The WebView client hides the bar when a page finishes or fails, and shows the
 * overlay on failure. The key listener spends Back on the WebView history before the activity
 * handles it, and the activity stays registered with App from onCreate to onDestroy.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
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
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

public class BannerDetailActivity extends Activity implements View.OnClickListener {
	private String page_url;
	private Button btn_back;
	private WebView webView;
	private ProgressBar pb;
	private RelativeLayout layout_page_failed_bg;
	private LinearLayout layout_page_failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_detail);
		
		App.getIns().add(this);
		
		btn_back = (Button) this.findViewById(R.id.btn_back_banner_detail);
		btn_back.setOnClickListener(this);

		layout_page_failed_bg = (RelativeLayout) this
				.findViewById(R.id.layout_page_failed_bg_banner_detail);
		layout_page_failed = (LinearLayout) this
				.findViewById(R.id.layout_page_failed_banner_detail);

		pb = (ProgressBar) this.findViewById(R.id.pb_banner_detail);
		// Shown before the first load; only onPageFinished or onReceivedError hide it.
		pb.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_banner_detail);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);// 设置显示缩放按钮
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		
		String paper_id = this.getIntent().getStringExtra("paper_id");
		// DEVELOP_FLG picks the host; both branches build the same query, with paper_id appended
		// unencoded, or as the text "null" when the extra is missing.
		if(Constant.DEVELOP_FLG)
		{
			page_url = "http://192.168.2.114:8080/VHS-RUN/index.php?"
					+ "m=Interface&a=getPaperDetail&"
					+ "paper_id="+paper_id+"&title=yes";
		}else{
			page_url = "http://server.stepsapp.example/index.php?"
					+ "m=Interface&a=getPaperDetail&"
					+ "paper_id="+paper_id+"&title=yes";
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				pb.setVisibility(View.GONE);
				layout_page_failed_bg.setVisibility(View.VISIBLE);
				layout_page_failed.setVisibility(View.VISIBLE);
			}

		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	         // Consumes a Back key-down only when the WebView has history; otherwise it returns
	         // false and the activity's own Back handling runs.
	         if(event.getAction() == KeyEvent.ACTION_DOWN){
	          if(keyCode == KeyEvent.KEYCODE_BACK){
	           if(webView.canGoBack()){//表示按返回键
	            webView.goBack();//后退 
	            return true;//已处理
	           }
	          }
	         }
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
	public void onClick( View view ) {
		switch(view.getId()){
		case R.id.layout_page_failed_banner_detail:
			// Retry hides the overlay, shows the bar again and reloads the same page_url.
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
