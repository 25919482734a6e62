/*
 * Presents a four-page swipeable product introduction. Three plain pages and a last page with a
 * back control are added to the ScrollViewGroup in that order, and a PageControlView is bound to
 * the group. The back control closes the activity. App.getIns() add and remove are paired in
 * onCreate and onDestroy.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.widget.PageControlView;
import velravo.vhs.healthrun.widget.ScrollViewGroup;
import velravo.vhs.vhealth.R;

/**
 * 
 * @description 产品介绍界面
 * @ClassName ProductIntroduceActivity.java
 */
public class ProductIntroduceActivity extends Activity {

	private ScrollViewGroup viewGroup;
	private PageControlView pageControl;
	private ImageView btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_introduce);

		App.getIns().add(this);

		viewGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup_product_introduce);

		// 将layout加入ScrollViewGroup
		viewGroup.addView(View.inflate(this, R.layout.layout_product_introduce01, null));
		viewGroup.addView(View.inflate(this, R.layout.layout_product_introduce02, null));
		viewGroup.addView(View.inflate(this, R.layout.layout_product_introduce03, null));
		// 最后一页（含返回按钮）
		View appView = View.inflate(this, R.layout.layout_product_introduce04, null);
		// Kept as appView so the back control can be found inside this page's own view tree.
		viewGroup.addView(appView);
		// Index 0 is the first page added, layout_product_introduce01.
		viewGroup.setCurrentScreenIndex(0);

		// 找到各控件
		pageControl = (PageControlView) findViewById(R.id.pageControl_product_introduce);
		// Bound after all four pages are added and the index is set, so the group already holds
		// its pages when the indicator attaches.
		pageControl.bindScrollViewGroup(viewGroup);
		btn_back = (ImageView) appView.findViewById(R.id.ib_back_product_introduce);

		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.getIns().remove(this);
	}

	/**
	 * onPause and onResume only call through to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
