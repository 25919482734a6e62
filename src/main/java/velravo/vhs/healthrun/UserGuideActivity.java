/*
 * Shows a four-page swipeable user guide with a page indicator, and closes when the back image on
 * the last page is tapped. The activity registers itself with App in onCreate and removes itself
 * in onDestroy.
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

public class UserGuideActivity extends Activity {

	private ImageView btn_back = null;
	private ScrollViewGroup viewGroup;  
	private PageControlView pageControl; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		App.getIns().add(this);
		
		viewGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup_user_guide);  
        viewGroup.addView(View.inflate(this, R.layout.layout_user_guide01, null));  
        viewGroup.addView(View.inflate(this, R.layout.layout_user_guide02, null));
        viewGroup.addView(View.inflate(this, R.layout.layout_user_guide03, null));
        
        View appView = View.inflate(this, R.layout.layout_user_guide04, null);
        viewGroup.addView(appView);  
        // Opens the guide at the first of the four pages just added.
        viewGroup.setCurrentScreenIndex(0);
        
        // The indicator is bound after all four pages are added, so it is attached to the full
        // set.
        pageControl = (PageControlView) findViewById(R.id.pageControl_user_guide);  
        pageControl.bindScrollViewGroup(viewGroup);  
        
        // The back button lives inside the fourth page's layout, so it is looked up on appView
        // rather than on the activity.
        btn_back = (ImageView) appView.findViewById(R.id.ib_back_user_guide);
    	btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserGuideActivity.this.finish();
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the App registration in onCreate.
		App.getIns().remove(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}
}
