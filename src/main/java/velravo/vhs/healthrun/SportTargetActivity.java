/*
 * Lets the user pick a daily exercise target in one of three modes (recommended, custom or
 * slimming) and saves it as a goal. onCreate derives a basal metabolic rate (BMR) from the stored
 * profile, and from it a recommended calorie, distance and step target. The same two ratios
 * convert every mode's calories: calorie / (BMR × 0.038) gives distance, and calorie × 230000 /
 * (BMR × height × 0.042) gives steps. A background thread loads the saved goal and posts to
 * mHandler, whose radio selection runs onCheckedChanged to fill the three text views and show one
 * mode panel. Seek bar moves (custom) and wheel turns (slim) then rewrite those views, and save
 * reads the goal back from their text.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.wheel.OnWheelChangedListener;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

public class SportTargetActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/* 声明用户中心的对象 */
	private SharedPreferences userinfo;

	/* 声明控件对象 */
	private Button btn_back, btn_save;
	/**
	 * Checking one of its three buttons drives onCheckedChanged, which swaps the visible panel and
	 * the target texts.
	 */
	private RadioGroup rg_target;
	private RadioButton rb_recommend, rb_custom, rb_slim;
	/**
	 * After any radio selection only one of the three panels is visible, and onClick uses that
	 * visibility to decide which mode to save.
	 */
	private RelativeLayout layout_select_duration_target;
	private WheelView select_weight, select_duration;
	private ImageView iv_recommend;
	private TextView tv_custom_target, tv_calorie, tv_step, tv_distance;

	/**
	 * Progress holds the calorie value itself; the bar is enabled only while the custom mode is
	 * checked.
	 */
	private SeekBar seekBar;

	/* 声明滚轮的适配器 */
	private DateNumericAdapter weightAdapter, durationAdapter;

	private Goal goal;
	private GoalHistoryTable goalHistoryTable;

	/* 声明数据对象 */
	private String member_id, birth, weight, height, sex, mode;
	/* 从个人信息过来为1，从主界面为0，默认为0 */
	private int judge;
	/* 年龄，基础代谢率 */
	private int age, BMR;

	/* 数据库中保存的目标卡路里、步数、里程 */
	private int calorie = 0, step = 0;
	private float distance = 0.0f;

	/* 瘦身月份，公斤 */
	private int slim_month = 0, slim_weight = 0;
	/* 自定义 卡路里 ，步数、里程 */
	private int calorie_custom = 0;
	private float distance_custom = 0.0f;
	private int step_custom = 0;

	/* 瘦身运动，卡路里 ，步数、里程，燃烧卡路里 */
	private int calorie_slim = 0, calorie_slim_burn = 0;
	private float distance_slim = 0.0f;
	private int step_slim = 0;

	/* 用来生成logcat */
	private final static CommonLog log = LogFactory.createLog();

	/* 判断标志 */
	private boolean isFirstCustom = true;
	/**
	 * True only in custom mode, so progress set by code in the other modes does not overwrite the
	 * target texts.
	 */
	private boolean is_custom_change = false;
	private boolean is_slim_first_select = false;

	/* 声明推荐卡路里，里程、步数变量 */
	private int calorie_recommend, step_recommend;
	private float distance_recommend;

	/* 保存时从界面读取的目标参数 */
	private int calorie_for_save, step_for_save;
	private float distance_for_save;

	/* 格式化Float类型,保留后面两位小数 */
	private DecimalFormat df;

	private Float weight_number;
	private Integer height_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_target);
		App.getIns().add(this);

		/* 控件初始化 */
		btn_back = (Button) findViewById(R.id.btn_back_sport_target);
		btn_save = (Button) findViewById(R.id.btn_save_sport_target);
		rg_target = (RadioGroup) findViewById(R.id.rg_sport_target);
		rb_recommend = (RadioButton) findViewById(R.id.rb_recommend_sport_target);
		rb_custom = (RadioButton) findViewById(R.id.rb_custom_sport_target);
		rb_slim = (RadioButton) findViewById(R.id.rb_slim_sport_target);
		iv_recommend = (ImageView) findViewById(R.id.iv_recommend_sport_target);
		tv_custom_target = (TextView) findViewById(R.id.tv_custom_target_sport_target);
		layout_select_duration_target = (RelativeLayout) findViewById(R.id.layout_select_duration_target_sport_target);
		tv_calorie = (TextView) findViewById(R.id.tv_calorie_sport_target);
		tv_step = (TextView) findViewById(R.id.tv_step_sport_target);
		tv_distance = (TextView) findViewById(R.id.tv_distance_sport_target);
		seekBar = (SeekBar) findViewById(R.id.seek_sport_target);
		select_weight = (WheelView) findViewById(R.id.weight_select_sport_target);
		select_duration = (WheelView) findViewById(R.id.duration_select_sport_target);
		df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); // save parses the text back

		// 1 means the screen was opened from personal information: the back button is hidden and
		// saving then opens MenuActivity.
		judge = getIntent().getIntExtra("isFromPersonalInformation", 0); // 判断是否从个人信息传递过来
		if (judge == 1) {
			btn_back.setText("个人信息");
			btn_back.setVisibility(View.GONE);
		}
		/* 在Activity里获取SharePreferences对象 用于读取用户信息 */
		userinfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);

		/* 获取从登陆保存的用户信息 */
		member_id = userinfo.getString("member_id", "");
		birth = userinfo.getString("birth", "1980");
		weight = userinfo.getString("weight", "70");
		height = userinfo.getString("height", "170");
		sex = userinfo.getString("sex", "1");

		// Shared by both wheels, so a change of months or of kilograms recomputes the slim target
		// from both wheel positions.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTarget(select_duration, select_weight);
			}
		};

		/* 瘦身月份与公斤滚轮 */
		durationAdapter = new DateNumericAdapter(this, 1, 6, 1);
		durationAdapter.setTextType("个月");
		select_duration.setViewAdapter(durationAdapter);
		select_duration.setCurrentItem(0);
		select_duration.addChangingListener(listener);

		// Kilograms 1 to 10, indexed the same way as the month wheel.
		weightAdapter = new DateNumericAdapter(this, 1, 10, 1);
		weightAdapter.setTextType("公斤");
		select_weight.setViewAdapter(weightAdapter);
		select_weight.setCurrentItem(0);
		select_weight.addChangingListener(listener);

		// A maximum of 1000 matches the upper clamp applied to custom and slim calories.
		seekBar.setMax(1000);
		seekBar.setEnabled(false);

		/* 为Button和RadioGroup添加监听事件 */
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		rg_target.setOnCheckedChangeListener(this);

		log.i("birth" + birth);
		// Age is the current year minus the first four characters of birth, so birth must start
		// with a four-digit year.
		age = Integer.valueOf(TimeUtil.getStringNowYear())
				- Integer.valueOf(birth.substring(0, 4));
		weight_number = Float.valueOf(weight);
		height_number = Integer.valueOf(height);
		/* 计算基础代谢率BMR */
		if (sex.equals("1")) {
			// 如果是男
			BMR = (int) (13.7 * weight_number + 5 * height_number - 6.8 * age + 66); // 男女计算公式不同

			// For weight 70, height 170 and age 40, the male formula gives 959 + 850 − 272 + 66 =
			// 1603.
			log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
			log.i("birth为" + birth);
			log.i("weight_number为" + weight_number);
			log.i("height_number为" + height_number);
			log.i("age为" + age);
			log.i("BMR为" + BMR);
		} else {
			BMR = (int) (9.6 * weight_number + 1.8 * height_number - 4.7 * age + 655); // 男女计算公式不同

			log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
			log.i("birth为" + birth);
			log.i("weight_number为" + weight_number);
			log.i("height_number为" + height_number);
			log.i("age为" + age);
			log.i("BMR为" + BMR);
		}

		/* 计算推荐参数，卡路里最少为100 */
		calorie_recommend = (int) (30 * weight_number - (1.1 * BMR));
		// With 70 kg and a BMR of 1603, 30 × 70 − 1.1 × 1603 = 2100 − 1763.3, which truncates to
		// 336.
		if (calorie_recommend < 100) {
			calorie_recommend = 100;
		}
		log.i("calorie_recommend为" + calorie_recommend);
		// Two decimals, rounded half up. For example, 336 / (1603 * 0.038) = 5.516, which becomes
		// 5.52.
		distance_recommend = new BigDecimal(calorie_recommend
				/ (BMR * 0.038))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		log.i("distance_recommend为" + distance_recommend);

		// 336 × 230000 is multiplied in int first, then divided by 1603 × 170 × 0.042 ≈ 11445.4,
		// giving 6752 after truncation.
		step_recommend = (int) (calorie_recommend * 230000 / (BMR
				* height_number * 0.042));
		log.i("step_recommend为" + step_recommend);

		/* 读取数据库保存的目标 */
		goalshowThread();

		// 拖动条控件
		seekBar.setOnSeekBarChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the App registration made in onCreate.
		App.getIns().remove(this);
	}

	/**
	 * 根据所选月份和公斤数更新瘦身目标
	 */
	private void updateTarget(WheelView durationWheel, WheelView weightWheel) {

		// Wheel index 0 stands for one month, so the month is always at least 1 here.
		slim_month = durationWheel.getCurrentItem() + 1;
		// Set by mHandler just before the slim mode is restored. The first call afterwards keeps
		// slim_weight as loaded from the saved goal, because onCheckedChanged moves the weight
		// wheel only after the duration wheel.
		if (is_slim_first_select) {
			is_slim_first_select = false;
		} else {
			slim_weight = weightWheel.getCurrentItem() + 1;
		}

		log.e("slim_month为" + slim_month);
		log.e("slim_weight为" + slim_weight);

		// Guards the division below; wheel readings are already at least 1, so only a kept
		// restored weight of 0 reaches the weight floor.
		if (slim_month == 0) {
			slim_month = 1;
		}
		if (slim_weight == 0) {
			slim_weight = 1;
		}

		// Integer division: 3 kg over 2 months adds 90 / 2 = 45, so with a 336 recommendation the
		// target is 381, while 1 kg over 6 months adds only 5.
		calorie_slim_burn = (slim_weight * 30) / slim_month;
		calorie_slim = calorie_slim_burn + calorie_recommend;
		// Kept within 100 to 1000 so the progress set below stays inside the seek bar's maximum.
		if (calorie_slim < 100) {
			calorie_slim = 100;
		} else if (calorie_slim > 1000) {
			calorie_slim = 1000;
		}
		log.i("calorie_slim为" + calorie_slim);

		distance_slim = new BigDecimal(calorie_slim
				/ (BMR * 0.038))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		step_slim = (int) (calorie_slim * 230000 / (BMR * height_number * 0.042));
		log.i("step_slim为" + step_slim);

		// In slim mode the bar only displays the calories and stays disabled so it cannot be
		// dragged.
		seekBar.setEnabled(false);
		seekBar.setProgress(calorie_slim);
		tv_calorie.setText("" + calorie_slim);
		tv_step.setText("" + step_slim);
		tv_distance.setText(df.format(distance_slim));
	}

	/**
	 * 在后台读取数据库中的目标，有数据时通知界面选中对应模式
	 */
	private void goalshowThread() {
		// The query runs off the UI thread; it only fills fields, and the views are touched later
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				goalHistoryTable = new GoalHistoryTable(SportTargetActivity.this);
				goal = goalHistoryTable.queryData(member_id);
				// With no saved goal no message is sent, so no mode is checked by this code.
				if (goal != null) {
					calorie = goal.getCalorie();
					step = goal.getStep();
					distance = goal.getDistance();
					mode = goal.getMode();
					slim_month = goal.getSlim_month();
					slim_weight = goal.getSlim_weight();
					log.i("calorie为" + calorie);
					log.i("step为" + step);
					log.i("distance为" + distance);
					log.i("mode为" + mode);
					log.i("slim_month为" + slim_month);
					log.i("slim_weight为" + slim_weight);
					// 1 is the only message code mHandler handles.
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may change views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The strings match those written by onClick: 1 recommend, 2 custom, 3 slim.
				// Checking a button fires onCheckedChanged, which fills the target texts.
				if (mode.equals("1")) {
					rb_recommend.setChecked(true);
				} else if (mode.equals("2")) {
					rb_custom.setChecked(true);
				} else if (mode.equals("3")) {
					is_slim_first_select = true;
					rb_slim.setChecked(true);
				}
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_target:
			finish();
			break;
		case R.id.btn_save_sport_target:
			goal = new Goal();
			goal.setYmd(TimeUtil.getStringNowDate());
			goal.setMember_id(member_id);
			// Values come from the displayed text, so whatever the last mode branch or listener
			// wrote is what gets saved.
			calorie_for_save = Integer.parseInt(tv_calorie.getText()
					.toString());
			step_for_save = Integer.parseInt(tv_step.getText().toString());
			distance_for_save = Float.parseFloat(tv_distance.getText()
					.toString());

			goal.setCalorie(calorie_for_save);
			goal.setStep(step_for_save);
			goal.setDistance(distance_for_save);

			// The mode follows the visible panel; only slim stores months and kilograms, and the
			// other two modes store zeros.
			if (iv_recommend.getVisibility() == View.VISIBLE) {
				goal.setMode("1");
				goal.setSlim_month(0);
				goal.setSlim_weight(0);
			} else if (tv_custom_target.getVisibility() == View.VISIBLE) {
				goal.setMode("2");
				goal.setSlim_month(0);
				goal.setSlim_weight(0);
			} else if (layout_select_duration_target.getVisibility() == View.VISIBLE) {
				goal.setMode("3");
				goal.setSlim_month(slim_month);
				goal.setSlim_weight(slim_weight);
			}
			// Uses the table object created by goalshowThread's background thread.
			goalHistoryTable.insertOrReplace(goal);
			// When opened from personal information, the menu screen starts before this one
			// finishes.
			if (judge == 1) {
				Intent intent = new Intent();
				intent.setClass(SportTargetActivity.this, MenuActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_recommend_sport_target:
			// Turns off the custom path in onProgressChanged, so the setProgress below leaves the
			// recommended texts alone.
			is_custom_change = false;
			rb_recommend.setTextColor(getResources().getColor(R.color.white));
			rb_custom.setTextColor(getResources().getColor(
					R.color.gray_sport_target));
			rb_slim.setTextColor(getResources().getColor(
					R.color.gray_sport_target));

			iv_recommend.setVisibility(View.VISIBLE);
			tv_custom_target.setVisibility(View.GONE);
			layout_select_duration_target.setVisibility(View.GONE);
			log.i("calorie_recommend为" + calorie_recommend);
			log.i("distance_recommend为" + distance_recommend);
			log.i("step_recommend为" + step_recommend);
			tv_calorie.setText("" + calorie_recommend);
			tv_step.setText("" + step_recommend);
			tv_distance.setText(df.format(distance_recommend));

			seekBar.setEnabled(false);
			seekBar.setProgress(calorie_recommend);

			break;
		case R.id.rb_custom_sport_target:
			// Set before the setProgress at the end of this branch. A changed progress then also
			// runs onProgressChanged, which rewrites the steps rounded down to hundreds.
			is_custom_change = true;
			rb_recommend.setTextColor(getResources().getColor(
					R.color.gray_sport_target));
			rb_custom.setTextColor(getResources().getColor(R.color.white));
			rb_slim.setTextColor(getResources().getColor(
					R.color.gray_sport_target));

			iv_recommend.setVisibility(View.GONE);
			tv_custom_target.setVisibility(View.VISIBLE);
			layout_select_duration_target.setVisibility(View.GONE);

			// The saved calorie is reused only on the first custom selection after loading a saved
			// custom goal. Later selections keep the last seek bar value, and without a saved
			// custom goal the value starts at 0 and is raised to 100.
			if (isFirstCustom && "2".equals(mode)) {
				calorie_custom = calorie;
				isFirstCustom = false;
			}

			if (calorie_custom < 100) {
				calorie_custom = 100;
			} else if (calorie_custom > 1000) {
				calorie_custom = 1000;
			}
			log.i("calorie_custom为" + calorie_custom);

			distance_custom = new BigDecimal(calorie_custom
					/ (BMR * 0.038))
					.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			log.i("distance_custom为" + distance_custom);

			// For 100 kcal with BMR 1603 and height 170, 23000000 / 11445.4 ≈ 2009 steps.
			step_custom = (int) (calorie_custom * 230000 / (BMR
					* height_number * 0.042));
			log.i("step_custom为" + step_custom);
			tv_calorie.setText("" + calorie_custom);
			tv_step.setText("" + step_custom);
			tv_distance.setText(df.format(distance_custom));

			seekBar.setEnabled(true);
			seekBar.setProgress(calorie_custom);

			break;
		case R.id.rb_slim_sport_target:
			is_custom_change = false;
			seekBar.setEnabled(false);

			rb_recommend.setTextColor(getResources().getColor(
					R.color.gray_sport_target));
			rb_custom.setTextColor(getResources().getColor(
					R.color.gray_sport_target));
			rb_slim.setTextColor(getResources().getColor(R.color.white));

			iv_recommend.setVisibility(View.GONE);
			tv_custom_target.setVisibility(View.GONE);
			layout_select_duration_target.setVisibility(View.VISIBLE);

			// A saved recommend or custom goal stores zeros, and a fresh screen starts at zero, so
			// both values default to 1 before the wheels are positioned.
			if (slim_month == 0) {
				slim_month = 1;
			}
			if (slim_weight == 0) {
				slim_weight = 1;
			}

			log.e("slim_month为" + slim_month);
			log.e("slim_weight为" + slim_weight);

			// Index is value minus one; the duration wheel is moved first, which is why
			// updateTarget may skip reading the weight wheel once.
			select_duration.setCurrentItem(slim_month - 1);
			select_weight.setCurrentItem(slim_weight - 1);

			// Same calculation as updateTarget, but from the field values rather than the wheel
			// positions.
			calorie_slim_burn = (slim_weight * 30) / slim_month;
			calorie_slim = calorie_slim_burn + calorie_recommend;
			if (calorie_slim < 100) {
				calorie_slim = 100;
			} else if (calorie_slim > 1000) {
				calorie_slim = 1000;
			}
			log.i("calorie_slim为" + calorie_slim);

			distance_slim = new BigDecimal(calorie_slim
					/ (BMR * 0.038))
					.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			log.i("distance_slim为" + distance_slim);

			step_slim = (int) (calorie_slim * 230000 / (BMR * height_number * 0.042));
			log.i("step_slim为" + step_slim);

			seekBar.setEnabled(false);
			seekBar.setProgress(calorie_slim);
			tv_calorie.setText("" + calorie_slim);
			tv_step.setText("" + step_slim);
			tv_distance.setText(df.format(distance_slim));
			break;
		}
	}

	/**
	 * 数字滚轮的适配器
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// current is kept as currentValue; items are drawn at text size 24.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the last index rendered; the text itself comes from the numeric parent
			// adapter.
			this.currentItem = index;
			return super.getItemText(index);
		}
	}

	/**
	 * 拖动条进度变化时更新自定义目标
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Ignored outside custom mode, where progress is set only by code to mirror the calorie
		// target.
		if (is_custom_change) {
			calorie_custom = progress;
			if (calorie_custom < 100) {
				calorie_custom = 100;
			} else if (calorie_custom > 1000) {
				calorie_custom = 1000;
			}
			log.i("calorie_custom为" + calorie_custom);

			distance_custom = new BigDecimal(calorie_custom
					/ (BMR * 0.038))
					.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			log.i("distance_custom为" + distance_custom);

			step_custom = (int) (calorie_custom * 230000 / (BMR
					* height_number * 0.042));
			// For example 6752 becomes 6700.
			step_custom = step_custom / 100 * 100; // 舍去到百位
			log.i("step_custom为" + step_custom);
			tv_calorie.setText("" + calorie_custom);
			tv_step.setText("" + step_custom);
			tv_distance.setText(df.format(distance_custom));
		}
	}

	/**
	 * Only progress changes matter, so touch start and stop need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
