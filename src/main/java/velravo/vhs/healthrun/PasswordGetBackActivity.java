/*
 * Shows the password-recovery web page in a WebView, with a progress bar while loading and a
 * tappable failure overlay when loading fails. The URL depends on Constant.DEVELOP_FLG, and
 * "&company=vhs" is appended in both cases. The WebViewClient keeps link navigation inside the
 * view, hides the progress bar when a page finishes and reveals the overlay on errors. Tapping the
 * overlay hides it, shows the progress bar again and reloads the same URL. The back key steps
 * through page history before it is left to close the activity.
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

/**
 * 
 * @description 找回密码界面
 * @ClassName PasswordGetBackActivity.java
 */
public class PasswordGetBackActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private String page_url;
	private ProgressBar pb;
	private LinearLayout layout_page_failed;
	private RelativeLayout layout_page_failed_bg;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_getback);

		App.getIns().add(this);

		// 找到各控件
		btn_back = (Button) findViewById(R.id.btn_back_password_getback);
		btn_back.setOnClickListener(this);
		layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_password_getback);
		layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_password_getback);
		pb = (ProgressBar) findViewById(R.id.pb_password_getback);
		// Visible from the start; only onPageFinished or onReceivedError hide it again.
		pb.setVisibility(View.VISIBLE);

		// 加载web控件相应属性
		webView = (WebView) findViewById(R.id.wv_password_get);
		WebSettings wSet = webView.getSettings();
		// Scripts run, and pages are laid out at their wide viewport width and scaled to fit, with
		// pinch and built-in zoom available.
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);

		// 根据是否是开发环境设置链接
		if (Constant.DEVELOP_FLG) {
			page_url = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=forgetPassword";
		} else {
			page_url = "http://api.example/index.php?m=Interface&a=forgetPassword";
		}
		// 构造页面url字符串
		page_url += "&company=vhs";

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is loaded in this same WebView; returning true marks the URL as
				// handled here, so it isn't passed to another app.
				view.loadUrl(url);
				return true;
			}

			// 页面加载完成监听
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}

			// 接收加载出错响应
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				pb.setVisibility(View.GONE);
				// The background and the overlay stay visible together until the overlay is
				// tapped; see onClick.
				layout_page_failed_bg.setVisibility(View.VISIBLE);
				layout_page_failed.setVisibility(View.VISIBLE);
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			// 设置按下"返回键"以后返回到上一页，而不是关闭activity。
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down of back is consumed, and only while there is history. Otherwise
				// false lets the activity handle back and finish.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		// layout_page_failed注册监听
		layout_page_failed.setOnClickListener(this);

		// 加载基础数据
		webView.loadUrl(page_url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_password_getback:
			finish();
			break;
		// Retry restores the loading state and reloads page_url, which was fixed once in onCreate.
		case R.id.layout_page_failed_password_getback:
			// 显示loading
			pb.setVisibility(View.VISIBLE);
			// 取消加载失败显示
			layout_page_failed_bg.setVisibility(View.GONE);
			layout_page_failed.setVisibility(View.GONE);
			// 重新加载页面
			webView.loadUrl(page_url);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.getIns().remove(this);
	}
}
