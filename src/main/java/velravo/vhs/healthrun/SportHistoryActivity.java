/*
 * Shows one month of a member's runs: totals, a list of the runs and a line chart of kilometres
 * per day. queryMonth reads the month on a background thread into action_list and chart_list, then
 * sends message 1 to mHandler, which fills the totals, list and chart on the UI thread. The month
 * buttons are disabled between these two steps so the shared lists are not overwritten mid-read.
 * Tapping a run opens its detail page, and the switch button toggles between list and chart.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import velravo.vhs.healthrun.adapter.GraphicAdapter;
import velravo.vhs.healthrun.adapter.HistoryVerticalValueLabelAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.chartview.ChartView;
import velravo.vhs.healthrun.chartview.LinearSeries;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ChartViewKilometer;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

/**
 * file: SportHistoryActivity.java<br>
 * description:运动历史类，一个月的运动汇总、运动列表和每日公里数折线图
 */
public class SportHistoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button btn_back, btn_switch, btn_pre_month, btn_next_month;
	private TextView tv_date, tv_sport_times, tv_seconds, tv_sport_distance, tv_step, tv_calorie;
	private LinearLayout layout_graphic;
	private View layout_chart;
	private ListView lv_graphic;
	private ChartView chart_view;
	private ProgressBar pb;
	private GraphicAdapter graphicAdapter;
	private ActionLstTable actionLstTable;
	private String member_id;
	// 显示的月份
	private Calendar month;
	private SimpleDateFormat df_month;
	private DecimalFormat df;
	/**
	 * Written by the query thread and read by mHandler after message 1; only one query runs at a
	 * time.
	 */
	private ArrayList<ActionLst> action_list;
	private ArrayList<ChartViewKilometer> chart_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_history);
		App.getIns().add(this);
		btn_back = (Button) findViewById(R.id.btn_back_sport_history);
		btn_switch = (Button) findViewById(R.id.btn_switch_sport_history);
		btn_pre_month = (Button) findViewById(R.id.btn_pre_month_sport_history);
		btn_next_month = (Button) findViewById(R.id.btn_next_month_sport_history);
		tv_date = (TextView) findViewById(R.id.tv_date_sport_history);
		tv_sport_times = (TextView) findViewById(R.id.tv_sport_times_sport_history);
		tv_seconds = (TextView) findViewById(R.id.tv_seconds_sport_history);
		tv_sport_distance = (TextView) findViewById(R.id.tv_sport_distance_sport_history);
		tv_step = (TextView) findViewById(R.id.tv_step_sport_history);
		tv_calorie = (TextView) findViewById(R.id.tv_calorie_sport_history);
		layout_graphic = (LinearLayout) findViewById(R.id.layout_graphic_sport_history);
		lv_graphic = (ListView) findViewById(R.id.lv_graphic_sport_history);
		chart_view = (ChartView) findViewById(R.id.chart_view_sport_history);
		// 折线图和它的单位在同一个容器里，一起显示或隐藏
		layout_chart = (View) chart_view.getParent();
		pb = (ProgressBar) findViewById(R.id.pb_sport_history);

		btn_back.setOnClickListener(this);
		btn_switch.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		graphicAdapter = new GraphicAdapter(this, lv_graphic);
		lv_graphic.setAdapter(graphicAdapter);
		lv_graphic.setOnItemClickListener(this);

		member_id = getSharedPreferences("user_info", MODE_PRIVATE).getString("member_id", "");
		actionLstTable = new ActionLstTable(this);
		df = new DecimalFormat("0.00");
		df_month = new SimpleDateFormat("yyyy-MM");
		// Starts at the current month; Calendar.add rolls the year, so January minus one month
		// gives December of the year before.
		month = Calendar.getInstance();
		queryMonth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_history:
			finish();
			break;
		case R.id.btn_switch_sport_history:// 列表和折线图切换
			// The button text always names the view that is hidden, the one a tap would show.
			if (layout_graphic.getVisibility() == View.VISIBLE) {
				layout_graphic.setVisibility(View.GONE);
				layout_chart.setVisibility(View.VISIBLE);
				btn_switch.setText("列表");
			} else {
				layout_chart.setVisibility(View.GONE);
				layout_graphic.setVisibility(View.VISIBLE);
				btn_switch.setText("图表");
			}
			break;
		case R.id.btn_pre_month_sport_history:
			month.add(Calendar.MONTH, -1);
			queryMonth();
			break;
		case R.id.btn_next_month_sport_history:
			month.add(Calendar.MONTH, 1);
			queryMonth();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActionLst actionLst = (ActionLst) graphicAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("title", "运动详细");
		intent.putExtra("back", "运动历史");
		// The detail page finds the run by its action_id; title and back set its header text.
		intent.putExtra("action_id", actionLst.getAction_id());
		intent.setClass(SportHistoryActivity.this, SportCompletedActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the shown month off the main thread. start_time is "yyyy-MM-dd HH:mm:ss", so "yyyy-MM"
	 * sorts before every run of the month and the next month's "yyyy-MM" after all of them. The
	 * month buttons stay off until the answer is shown, so one query runs at a time.
	 */
	private void queryMonth() {
		final String this_month = df_month.format(month.getTime());
		Calendar next = (Calendar) month.clone();
		next.add(Calendar.MONTH, 1);
		final String next_month = df_month.format(next.getTime());
		// Calendar.MONTH counts from 0, so 1 is added for the shown month.
		tv_date.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		btn_pre_month.setEnabled(false);
		btn_next_month.setEnabled(false);
		pb.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				action_list = actionLstTable.queryThisMonth(member_id, this_month, next_month);
				// The chart query is given only this month's "yyyy-MM".
				chart_list = actionLstTable.queryChart(member_id, this_month);
				// Message 1 tells mHandler both lists are ready.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	// 显示一个月的汇总、列表和折线图
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			// Totals over the month's runs; distance is a float shown with two decimals, so 3.456
			// is shown as "3.46".
			int seconds = 0, step = 0, calorie = 0;
			float distance = 0;
			for (ActionLst actionLst : action_list) {
				seconds += actionLst.getSeconds();
				distance += actionLst.getDistance();
				step += actionLst.getStep();
				calorie += actionLst.getCalorie();
			}
			// The number of runs in the month is the count of rows returned.
			tv_sport_times.setText(action_list.size() + "");
			tv_seconds.setText(TimeUtil.getTimeForShow(seconds));
			tv_sport_distance.setText(df.format(distance));
			tv_step.setText(step + "");
			tv_calorie.setText(calorie + "");
			graphicAdapter.clear();
			graphicAdapter.setList(action_list, true);
			showChart();
			// The buttons are only re-enabled once every view has been updated, so the next query
			// cannot start earlier.
			pb.setVisibility(View.GONE);
			btn_pre_month.setEnabled(true);
			btn_next_month.setEnabled(true);
		}
	};

	/**
	 * One point per day of the month, its kilometres or 0. ChartView keeps every series it is
	 * given, so each month is drawn in a new ChartView put in the old one's place.
	 */
	private void showChart() {
		ViewGroup parent = (ViewGroup) chart_view.getParent();
		// The new chart takes the old one's index, layout params and id, so it sits in the same
		// place with the same size.
		int index = parent.indexOfChild(chart_view);
		ChartView chart = new ChartView(this);
		chart.setId(R.id.chart_view_sport_history);
		parent.removeViewAt(index);
		parent.addView(chart, index, chart_view.getLayoutParams());
		chart_view = chart;

		// The array has days + 1 slots so that the index is the day of the month; slot 0 is never
		// used and days without an entry stay 0.
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		float[] kilometers = new float[days + 1];
		// start_day is "yyyy-MM-dd"
		for (ChartViewKilometer day : chart_list) {
			// For "yyyy-MM-07", substring(8, 10) is "07", which parses to day 7; a second entry
			// for the same day overwrites the first.
			kilometers[Integer.parseInt(day.getStart_day().substring(8, 10))] = day.getDistance_day();
		}
		LinearSeries line = new LinearSeries();
		line.setLineColor(0xFF00B4FF);
		line.setLineWidth(2f);
		// x runs from day 1 to the last day, so the chart's x axis spans exactly the days of the
		// month.
		for (int i = 1; i <= days; i++) {
			line.addPoint(new LinearSeries.LinearPoint(i, kilometers[i]));
		}
		chart_view.addSeries(line);
		chart_view.setLeftLabelAdapter(new HistoryVerticalValueLabelAdapter(this)); // Y轴：公里
		chart_view.setBottomLabelAdapter(new HistoryVerticalValueLabelAdapter(this)); // X轴：日
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
}
