/*
 * Shows the summary of one finished workout and lets the user share a picture of it. onCreate
 * wires the views, builds three tab fragments and starts a background thread that loads the
 * workout's detail rows, step rows and summary record from the database tables. That thread stores
 * the lists on the App singleton and posts message 1 to mHandler, which, on the UI thread,
 * dismisses the loading dialog, fills the time, distance, calorie and step texts and only then
 * attaches the pager adapter. The radio group and the pager keep each other in step, and sharing
 * writes PNG files to external storage before opening the one-key share panel on the file named by
 * filepath.
 */
package velravo.vhs.healthrun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionStepTable;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.vhealth.R;

/**
 * The activity itself is the click, tab, page-change, undo and map-screenshot listener, so every
 * callback below reads and writes the same fields.
 */
public class SportCompletedActivity extends FragmentActivity implements View.OnClickListener,
RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, UndoBarController.UndoListener,
AMap.OnMapScreenShotListener 
{
		private static final CommonLog log = LogFactory.createLog();
		public static String				TEST_IMAGE;
		private RadioGroup radioGroup;
		private RadioButton rb_movement_locus,rb_statistical_analysis,rb_taking_pictures_along_the_way;
		private RelativeLayout layout_arrow_select_first,layout_arrow_select_second,layout_arrow_select_third;
		private ViewPager viewPager;
		private TextView tv_title,tv_sport_time,tv_sport_distance,tv_burn,tv_step_number;
		private Button btn_back;
		private ImageView iv_btn_share;
		/**
		 * List order is the page order: index 0, 1 and 2 must match the pager positions used in
		 * onCheckedChanged and onPageSelected.
		 */
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		/**
		 * Held as a field because onClick asks this fragment whether it has data and for its map.
		 */
		MovementLoucsFragment movementLocusFragment;
	
		// db操作
				private ArrayList<ActionDetail> actionDetail_lst;
				/**
				 * These lists and the table helpers are filled on the background thread in
				 * check_DB and read on the UI thread only after message 1 arrives.
				 */
				private ArrayList<ActionStep> actionStep_lst;
				private ActionDetailTable actionDetailTable;
				private ActionStepTable actionStepTable;
				private ActionLstTable actionLstTable;
				private ActionLst actionLst;
				
				/**
				 * action_id comes from the intent extra when present, otherwise from the newest
				 * record for member_id; member_id is "" when the preference is missing.
				 */
				private String action_id, member_id;
				private SharedPreferences userinfo;
				private int totalSec = 0;
				/**
				 * Two fixed decimals for the distance, e.g. 3.456 is shown as "3.46".
				 */
				private DecimalFormat df_two;
				private String start_time;
		private LoadingDialog pd;
		/**
		 * 图片存储地址
		 */
		private static final String FILE_SCREEN1 = "pic_screen1.png";
		/**
		 * 图片存储地址
		 */
		private static final String FILE_SCREEN2 = "pic_screen2.png";
		/**
		 * 图片存储地址
		 */
		private static final String FILE_NAME = "pic_screen.png";
		/**
		 * Both the local image path and the file path handed to sharing; ScreenshotsPicture and
		 * savePicture write to this same file.
		 */
		private String filepath = Environment.getExternalStorageDirectory()
				+ "/" + FILE_SCREEN2;
		/**
		 * Last map screenshot, set in onMapScreenShot and scaled in savePicture.
		 */
		Bitmap  bitsrc; 
		/**
		 * Last whole-window capture, set by currtPicture or ScreenshotsPicture and used as the
		 * base image in savePicture.
		 */
		Bitmap watermark ;
		/**
		 * Filled by getResolution; values under 700 pick the narrow-screen sizes and offsets in
		 * savePicture and createBitmap.
		 */
		int widthPixels;//屏幕分辨率
		
		//图片地址
		public static String TEST_IMAGE_URL = "";
		
		
		/**
		 * Sets up views and fragments, then loads the workout off the UI thread; the pager stays
		 * without an adapter until the load finishes.
		 */
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sport_completed);
			App.getIns().add(this);
			// Must run before any share, since widthPixels drives the image layout.
			getResolution();
			
			// Paired with stopSDK in onDestroy.
			ShareSDK.initSDK(this);

			
			
			iv_btn_share = (ImageView)findViewById(R.id.iv_btn_share);
			iv_btn_share.setOnClickListener(this);
			
			tv_title = (TextView)findViewById(R.id.tv_title_sport_completed);
			tv_sport_time = (TextView)findViewById(R.id.tv_sport_time_sport_completed);
			tv_sport_distance = (TextView)findViewById(R.id.tv_sport_distance_sport_completed);
			tv_burn = (TextView)findViewById(R.id.tv_burn_sport_completed);
			tv_step_number = (TextView)findViewById(R.id.tv_step_number_sport_completed);
			
			btn_back = (Button)findViewById(R.id.btn_back_sport_completed);
			
			radioGroup = (RadioGroup)findViewById(R.id.rg_sport_completed);
			radioGroup.setOnCheckedChangeListener(this);
			rb_movement_locus = (RadioButton)findViewById(R.id.rb_movement_locus_sport_completed);
			rb_statistical_analysis = (RadioButton)findViewById(R.id.rb_statistical_analysis_sport_completed);
			rb_taking_pictures_along_the_way = (RadioButton)findViewById(R.id.rb_taking_pictures_along_the_way_sport_completed);
			
			
			btn_back.setOnClickListener(this);
			
			layout_arrow_select_first = (RelativeLayout)findViewById(R.id.layout_arrow_select_first_sport_completed);
			layout_arrow_select_second = (RelativeLayout)findViewById(R.id.layout_arrow_select_second_sport_completed);
			layout_arrow_select_third = (RelativeLayout)findViewById(R.id.layout_arrow_select_third_sport_completed);
			
			viewPager  = (ViewPager)findViewById(R.id.vp_sport_completed);
			
			// Created now but only attached to the pager when the handler sets the adapter.
			movementLocusFragment = new MovementLoucsFragment();
			StatisticalAnalysisFragment statisticalAnalysisFragment = new StatisticalAnalysisFragment();
			TakingPictureFragment takingPictureFragment = new TakingPictureFragment();
			
			fragments.add(movementLocusFragment);
			fragments.add(statisticalAnalysisFragment);
			fragments.add(takingPictureFragment);
			
    		
					// The back key can close the dialog, a touch outside it cannot.
					pd = new LoadingDialog(this,"请稍等...");
					pd.setCancelable(true);
					pd.setCanceledOnTouchOutside(false);
					
					df_two = new DecimalFormat("0.00");
					actionDetail_lst = new ArrayList<ActionDetail>();
					actionStep_lst = new ArrayList<ActionStep>();
					actionDetailTable = new ActionDetailTable(this);
					actionStepTable = new ActionStepTable(this);
					actionLstTable = new ActionLstTable(this);

					// For title and back only the presence of the extra matters, not its value; it
					// just swaps the label text.
					Intent intent = getIntent();
					if (intent != null && intent.getStringExtra("title") != null) {
						tv_title.setText("运动详细");
					}
					if (intent != null && intent.getStringExtra("back") != null) {
						btn_back.setText("运动历史");
					}
					if (intent != null && intent.getStringExtra("action_id") != null) {
						action_id = intent.getStringExtra("action_id");
						log.e("action_id = " + action_id);
					}
					userinfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					member_id = userinfo.getString("member_id", "");
					// The checked tab shows no text while the others show their labels;
					// onCheckedChanged keeps this pattern.
					rb_movement_locus.setText("");
					// Dismissed in handler case 1 once the data is on screen.
					pd.show();
					// 开启线程处理数据库操作
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The lists are published to App before the message is sent, so they
							// are in place before the adapter is attached.
							check_DB();
							log.i("time_start为" + System.currentTimeMillis());
							App.getIns().setActionDetailList(actionDetail_lst);
							App.getIns().setActionStepList(actionStep_lst);
							log.i("time_start为" + System.currentTimeMillis());
							// Assumes check_DB found a summary record; totalSec is the duration in
							// seconds passed to TimeUtil for display.
							totalSec = actionLst.getSeconds();
							log.i("time_start为" + System.currentTimeMillis());
							// what = 1 matches the only case in mHandler, which runs on the UI
							// thread where it was created.
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			ShareSDK.stopSDK(this);
			App.getIns().remove(this);
		}

		/**
		 * Resolves the workout id, then loads its detail rows, step rows and summary. With no id,
		 * it polls up to 50 times at 100 ms, at most about 5 s, while the intent has no extras and
		 * the is_add_database flag reads false; a missing flag defaults to true, so no wait. E.g.
		 * if the flag turns true after 1.2 s, about 12 sleeps pass before the newest id is
		 * queried.
		 */
		private void check_DB() {
			// 数据库操作
			if (action_id == null || action_id.length() <= 0) {
				// Opened right after a run (no extras): the stopping service may still be saving it.
				for (int i = 0; i < 50 && getIntent().getExtras() == null && !getSharedPreferences("action_cache", MODE_PRIVATE).getBoolean("is_add_database", true); i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				// Takes the newest record for this member once the wait ends, whether or not the
				// flag turned true.
				action_id = actionLstTable.queryLatestActionID(member_id);
			}
			// 明细信息
			log.i("action_id为" + action_id);
			log.i("time_start为" + System.currentTimeMillis());
			actionDetail_lst = actionDetailTable.queryData(action_id);
			log.i("time_end为" + System.currentTimeMillis());
			log.i("Step_time_start为" + System.currentTimeMillis());
			actionStep_lst = actionStepTable.queryData(action_id);
			log.i("Step_time_end为" + System.currentTimeMillis());
			// 运动信息
			actionLst = actionLstTable.queryData(member_id, action_id);
			// Stores the summary's test method on App for code outside this activity.
			App.getIns().test_method = actionLst.getTest_method();
			
		}

		@Override
		protected void onStart() {
			super.onStart();
		}
		
		/**
		 * Each case shows the share icon only on the track tab, shows one arrow, blanks the
		 * checked button's text and moves the pager. Moving the pager calls onPageSelected, which
		 * re-checks the same button; checking an already checked button does not fire this
		 * listener again, so there is no loop.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_movement_locus_sport_completed:
				iv_btn_share.setVisibility(View.VISIBLE);
				layout_arrow_select_first.setVisibility(View.VISIBLE);
				layout_arrow_select_second.setVisibility(View.GONE);
				layout_arrow_select_third.setVisibility(View.GONE);
				rb_movement_locus.setText("");
				rb_statistical_analysis.setText("统计分析");
				rb_taking_pictures_along_the_way.setText("沿途拍照");
				viewPager.setCurrentItem(0);
				break;

			case R.id.rb_statistical_analysis_sport_completed:
				iv_btn_share.setVisibility(View.GONE);
				layout_arrow_select_first.setVisibility(View.GONE);
				layout_arrow_select_second.setVisibility(View.VISIBLE);
				layout_arrow_select_third.setVisibility(View.GONE);
				rb_movement_locus.setText("运动轨迹");
				rb_statistical_analysis.setText("");
				rb_taking_pictures_along_the_way.setText("沿途拍照");
				viewPager.setCurrentItem(1);
				break;
				
			case R.id.rb_taking_pictures_along_the_way_sport_completed:
				iv_btn_share.setVisibility(View.GONE);
				layout_arrow_select_first.setVisibility(View.GONE);
				layout_arrow_select_second.setVisibility(View.GONE);
				layout_arrow_select_third.setVisibility(View.VISIBLE);
				rb_movement_locus.setText("运动轨迹");
				rb_statistical_analysis.setText("统计分析");
				rb_taking_pictures_along_the_way.setText("");
				viewPager.setCurrentItem(2);
				break;
			
			}
		}

		/**
		 * Share starts with the loading dialog; the back button just finishes the activity.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_btn_share:
				pd.show();
				// When hasData() is true the map image comes back later through onMapScreenShot,
				// which dismisses the dialog and opens sharing. Otherwise the screen is captured
				// at once and sharing starts here.
				if(movementLocusFragment.hasData()){
					movementLocusFragment.getAMap().getMapScreenShot(this);
				}else{
					// Writes the window capture straight to the file filepath points to, so
					// sharing sees it at once.
					ScreenshotsPicture();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					showShare(false, null);
				}
				break;

			case R.id.btn_back_sport_completed:
				finish();
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * A swipe checks the matching button, which runs onCheckedChanged to update arrows, labels
		 * and the share icon.
		 */
		@Override
		public void onPageSelected(int position) {
			
			switch (position) {
			case 0:
				rb_movement_locus.setChecked(true);
				break;
			case 1:
				rb_statistical_analysis.setChecked(true);
				break;
			case 2:
				rb_taking_pictures_along_the_way.setChecked(true);
				break;
			
			}
		}
		 /**
		  * Serves the shared fragment list by position; the count is the list size, three here.
		  */
		 class TabPagerAdapter extends FragmentPagerAdapter {  
		        ArrayList<Fragment> fragments;  
		        public TabPagerAdapter(FragmentManager fm,ArrayList<Fragment> frags) {  
		            super(fm);  
		            fragments = frags;  
		        }  

		        @Override  
		        public Fragment getItem(int pos) {  
		            return fragments.get(pos);  
		        }  

		        @Override  
		        public int getCount() {  
		            return fragments.size();  
		        }  
		    }  

		@Override
		public void onUndo(Parcelable token) {
			
		}
				private Handler mHandler = new Handler() {
					// Runs on the main thread because the Handler is created with the activity.
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							log.i("time_start为" + System.currentTimeMillis());
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}

							log.i("time_start为" + System.currentTimeMillis());

							// Fills the summary texts; showShare later reads the distance and time
							// back from these views.
							tv_sport_time.setText(TimeUtil.getTimeForShow(totalSec));
							tv_sport_distance.setText(df_two.format(actionLst.getDistance()));
							tv_burn.setText(actionLst.getCalorie() + "");
							tv_step_number.setText(actionLst.getStep() + "");
							start_time = actionLst.getStart_time();
							
							// The adapter is set only here, after the data is loaded, and the page
							// listener is registered after it.
							viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),fragments));  
					        viewPager.setOffscreenPageLimit(3);//内存中保留fragment的个数  
					        viewPager.setCurrentItem(0);  
					        viewPager.setOnPageChangeListener(SportCompletedActivity.this);
					        rb_movement_locus.setText("");
					        rb_statistical_analysis.setText("统计分析");
							rb_taking_pictures_along_the_way.setText("沿途拍照");
							break;
						}
					}
				};
		
				/** 分享 */
				private void showShare(boolean silent, String platform) {
					// Share text is built from the start time and the distance and time shown on
					// screen, so it matches what the user sees.
					String strContext = "我在"+start_time+",使用\u201c健康交行\u201d运动了"+tv_sport_distance.getText()+"公里"+",用时"+tv_sport_time.getText()+"。";
					
					
					
					final OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.ic_launcher,
							getString(R.string.app_name));
					
					 // address是接收人地址
					oks.setAddress("12345678901");
					// title标题
					oks.setTitle("健康交行");
					// titleUrl是标题的网络链接
					oks.setTitleUrl("http://share.example/run/");
					// text是分享文本
					oks.setText(strContext);
					// imagePath是图片的本地路径
					oks.setImagePath(filepath);
					// imageUrl是图片的网络路径
					oks.setImageUrl(TEST_IMAGE_URL);
					// url是分享链接
					oks.setUrl("http://share.example/run/");
					// filePath是待分享的本地文件路径
					oks.setFilePath(filepath);
					// comment是我对这条分享的评论
					oks.setComment(getString(R.string.share));
					// site是分享此内容的网站名称
					oks.setSite(getString(R.string.app_name));
					// siteUrl是分享此内容的网站地址
					oks.setSiteUrl("http://share.example/run/");
					// venueName是分享社区名称
					oks.setVenueName("健康交行");
					// venueDescription是分享社区描述
					oks.setVenueDescription("该应用通过实时获取天气信息,来提醒用户今天是否适合户外运动,并且才用GPS定位技术,追踪运动路线,实时监测运动里程等信息,来准确的计算出用户消耗的卡路里.用户还可以通过参加活动来获取相应的积分,并且通过积分的兑换以获取奖励,最终达到鼓励用户多多参加运动健身.");
					 // silent是否直接分享
					oks.setSilent(silent);
					// 要直接分享的平台名称
					if (platform != null) {
						// Only set when a platform is named; both callers pass null and false, so
						// the share panel lets the user choose.
						oks.setPlatform(platform);
					}

					oks.show(this);
				}

				@Override
				public void onMapScreenShot(Bitmap bitmap) {
					// Saves the raw map shot, keeps it in bitsrc, then on success captures the
					// window, composites both into the shared file and opens sharing.
					try {
						File file = new File(Environment.getExternalStorageDirectory(),
								FILE_NAME);
						FileOutputStream fos = new FileOutputStream(file);
						// PNG is lossless, so the quality value 100 has no effect on the output.
						boolean b = bitmap.compress(CompressFormat.PNG, 100, fos);
						bitsrc=bitmap;
						try {  
	                        fos.flush();  
	                        fos.close();  
	                    } catch (Exception e) {  
	                        e.printStackTrace();  
	                    } 
						// Order matters: currtPicture sets watermark and savePicture needs both
						// watermark and bitsrc.
						if (b) {
							currtPicture();
							savePicture();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							showShare(false, null);
						} else {
							// On a failed compress no composite is made and no share opens.
							Toast.makeText(this, "截屏失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				/** 当前屏幕截图 */
				public void currtPicture() {
					// Draws the whole window into a bitmap of its current size; the view must be
					// laid out, as a zero width or height makes createBitmap throw.
					View cv = getWindow().getDecorView(); 
					Bitmap Bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Config.ARGB_8888);
					Canvas canvas = new Canvas(Bmp);
					cv.draw(canvas);
					watermark=Bmp;
					
					File file = new File(Environment.getExternalStorageDirectory(),
							FILE_SCREEN1);
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(file);
						Bmp.compress(CompressFormat.PNG, 90, fos);
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			/** 当前屏幕 */
			public void ScreenshotsPicture() {
				// Same capture as currtPicture but saved to the shared file, for the case with no
				// map data.
				View cv = getWindow().getDecorView(); 
				Bitmap Bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Config.ARGB_8888);
				Canvas canvas = new Canvas(Bmp);
				cv.draw(canvas);
				watermark=Bmp;
				
				File file = new File(Environment.getExternalStorageDirectory(),
						FILE_SCREEN2);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					Bmp.compress(CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} 
			
			  /** 保存截图 */
			  public void savePicture() 
			  {
				  // Scales the map shot to the window width and a height picked by screen width,
				  // then overlays it on the window capture. E.g. narrow, window 1280 tall: 640 +
				  // 106 = 746; wide, 1920 tall: 960 + 320 = 1280.
				  Bitmap mWatermarkBitmap;
				  if(widthPixels<700)
				    	mWatermarkBitmap = createBitmap(watermark, zoomBitmap(bitsrc,watermark.getWidth(),watermark.getHeight()/2+watermark.getHeight()/12));
				    else
				    	mWatermarkBitmap = createBitmap(watermark, zoomBitmap(bitsrc,watermark.getWidth(),watermark.getHeight()/2+watermark.getHeight()/6));
				    
				    // Overwrites the file filepath points to, so sharing picks up the composite.
				    File file = new File(Environment.getExternalStorageDirectory(),
							FILE_SCREEN2);
				    FileOutputStream fos;
				    try {
				    	fos = new FileOutputStream(file);
				    	mWatermarkBitmap.compress(CompressFormat.PNG, 90, fos);
				    	fos.flush();
				    	fos.close();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
			  }

			  /** 往图片上添加图片，组合成一张图 */
			  private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
			    // Returns null when there is no base image.
			    if (src == null) {
			      return null;
			    }
			    // src is the window capture and watermark is the scaled map passed from
			    // savePicture.
			    int w = src.getWidth();
			    int h = src.getHeight();
			    int ww = watermark.getWidth();
			    int wh = watermark.getHeight();

			    // 创建的图片格式
			    Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			    Canvas cv = new Canvas(newb);
			    cv.drawBitmap(src, 0, 0, null);
			    // The overlay's width equals the window width, so x is 0; y is wh/4 - 5 on narrow
			    // screens (wh 746 gives 181) and wh/5 - 30 on wide ones (wh 1280 gives 226).
			    if(widthPixels<700)
			    	cv.drawBitmap(watermark, w - ww , wh / 4 - 5, null); 
			    else
			    	cv.drawBitmap(watermark, w - ww, wh /5-30, null);
			    
			    cv.save(Canvas.ALL_SAVE_FLAG);
			    cv.restore();
			    return newb;
			  }

			  // 缩放Bitmap的图片来符合原始截图的图片
			  private Bitmap zoomBitmap(Bitmap src, int destWidth, int destHeigth) {
			    // Returns null when there is no map shot.
			    if ( src == null ) {
			      return null;
			    }
			    int w = src.getWidth();
			    int h = src.getHeight();
			    // Separate factors stretch both axes to the exact target, e.g. 1080x900 to
			    // 1080x1280 gives 1.0 and about 1.42.
			    float scaleWidth = ((float) destWidth) / w;
			    float scaleHeight = ((float) destHeigth) / h;
			    Matrix matrix = new Matrix();
			    matrix.postScale(scaleWidth, scaleHeight);
			    // Filtering is on, so the stretched image is smoothed.
			    return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
			  }
			  
			  public void getResolution() {
			    	// Reads the default display's pixel width into widthPixels.
			    	DisplayMetrics dm = new DisplayMetrics(); 
					  getWindowManager().getDefaultDisplay().getMetrics(dm); 
					  widthPixels= dm.widthPixels; 
			    }
		};
