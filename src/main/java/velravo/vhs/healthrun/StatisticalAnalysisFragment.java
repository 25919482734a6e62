/*
 * Draws a speed-over-time line chart for one activity from the step and location records held by
 * App. Both lists are copied in onActivityCreated. Step records take priority, and location
 * records are used only when there are no step records. For each record, the x value is the number
 * of seconds since the first record and the y value is the running average speed in km/h. Points
 * are thinned to roughly one per thirtieth of the total time. The bottom label shows the total
 * duration as h:mm:ss, and reads 0:00:00 when there are no records.
 */
package velravo.vhs.healthrun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import velravo.vhs.healthrun.adapter.HorizontalValueLabelAdapter;
import velravo.vhs.healthrun.adapter.VerticalValueLabelAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.chartview.ChartView;
import velravo.vhs.healthrun.chartview.LinearSeries;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

public class StatisticalAnalysisFragment extends Fragment {

	private static final CommonLog log = LogFactory.createLog();

	private View mView;
	private SharedPreferences userinfo;
	
	// 接收的步数表数据
	private ArrayList<ActionStep> actionStep_lst;
	// 接收的定位表数据
	private ArrayList<ActionDetail> actionDetail_lst;

	// 运动距离
	private float sport_distance = 0;
	// 两点之间的距离
	private float distance = 0;
	// 前一点累加
	private float preDistance = 0;
	// 经纬度
	private double geoLat = 0;
	private double geoLng = 0;

	private long duration;

	// 平均速度
	private float ave_speed = 0;
	// 前一点的平均速度
	private float pre_speed = 0;
	// 最高速度
	private float highest_speed = 0;
	// 最高速度的时间
	private long highest_speed_time;

	// 时间格式
	private SimpleDateFormat df;
	// 开始的时间
	private Date start_time;
	// 最后一点的时间
	private Date last_time;

	// 当前时间
	private long this_time;
	// 当前点距第一个点的时间（秒）
	private long elapsed_time;
	// 运动时间
	private long all_time;
	// 每个点之间的时间（根据所有的时间/30个点来按照均衡的时间间隔去获取）
	private int between_by_everyPoint;
	// 当前点的运动时间
	private float thisPointTime;
	// 前一个点的运动时间
	private float prePointTime;

	// 步数记录条数
	private int num;
	// 定位记录条数
	private int num_point;

	// 用于记录步数点
	private int step = 0;

	// 身高
	private String height;
	/**
	 * Parsed from the string preference and used as a whole-number factor in the step-based
	 * distance.
	 */
	private Integer height_number;

	// 用于存放前一经纬度对象数据
	private LatLng prePoint;
	// 用于存放目前记录中的经纬度对象数据
	private LatLng point;
	
	private float sportTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_statistical_analysis,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 复制全局数据
		actionDetail_lst = new ArrayList<ActionDetail>();
		// The records are copied into fresh lists, so later changes to the App-wide lists do not
		// alter the records this chart iterates over.
		actionDetail_lst.addAll(App.getIns().getActionDetailList());
		actionStep_lst = new ArrayList<ActionStep>();
		actionStep_lst.addAll(App.getIns().getActionStepList());
		
		// 设置时间格式
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		userinfo = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// 身高
		height = userinfo.getString("height", "170");
		// Integer.valueOf throws NumberFormatException if the stored height is not a whole number,
		// such as "170.5".
		height_number = Integer.valueOf(height);

		ChartView chartView = (ChartView) mView.findViewById(R.id.chart_view);
		
		//配置显示的系列
		LinearSeries line = new LinearSeries();
		line.setLineColor(0xFF00B4FF);

		line.setLineWidth(2f);
		
		// These counts decide the branch below: any step record wins over location records.
		num = actionStep_lst.size();
		num_point = actionDetail_lst.size();

		// 有步数数据
		if (num > 0) {
			// 获取start_time和last_time
			try {
				last_time = df.parse(actionStep_lst.get(num - 1)
						.getRecord_time());
				start_time = df.parse(actionStep_lst.get(0).getRecord_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
			log.i("num为" + num);
			log.i("last_time为" + last_time);
			log.i("start_time为" + start_time);
			// Whole seconds between the first and last record, which is the span of the x axis.
			all_time = (last_time.getTime() - start_time.getTime()) / 1000;
			
			//所有时间除以30所得的时间间隔（求出平均时间，以进行平均截取点）
			between_by_everyPoint=(int) (all_time/30);
          
			// The chart always starts at (0, 0). For example, all_time of 600 s gives an interval
			// of 20 s, so a point is added only once more than 20 s have passed since the last
			// plotted one. Under 30 s the interval is 0, so every strictly later timestamp is
			// plotted.
			line.addPoint(new LinearSeries.LinearPoint(0, 0));
			// 遍历获取每一行的数据
			for (int i = 0; i < num; i++) {
				try {
					// 第一个点
					if (i == 0) {
						// prePointTime is reset here so that the spacing check below measures from
						// zero for this run.
						elapsed_time = 0;
						thisPointTime=0;
						prePointTime=thisPointTime;

					}
					// 第一个点以外的点，则elapsed_time为当前点的时间减去第一个点的时间
					else {
						this_time = 
								df.parse(actionStep_lst.get(i).getRecord_time()).getTime();
						// Each record is measured from the first record, not the previous one, so
						// elapsed_time serves directly as the x value.
						elapsed_time = 
								(this_time - df
										.parse(actionStep_lst.get(0)
												.getRecord_time()).getTime()) / 1000;
						thisPointTime =elapsed_time;

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 第一个点
				if (i == 0) {
					// For the first record the distance stays 0 whatever its step count.
					step = actionStep_lst.get(0).getStep();
					sport_distance = 0;
				}
				// 第一个点以外的点
				else {
					// The step count is treated as the total since the start. Distance is step *
					// height / 400 in integer arithmetic: 1000 steps at 170 gives 170000 / 400 =
					// 425, and any remainder is dropped before the float assignment.
					step = actionStep_lst.get(i).getStep();
					// 运动距离
					sport_distance = step * height_number / 400;
				}

				// 平均速度
				// 第一个点
				if (i == 0) {
					ave_speed = 0;
				}
				// 第一个点以外的点
				else {
					// Speed since the start in km/h: metres per second times 3.6. 425 m over 300 s
					// gives about 5.1. If a later record has the same time as the first, elapsed_time
					// is 0 and the float division yields Infinity or NaN.
					ave_speed = sport_distance / elapsed_time * 3600 / 1000;
				}

				// 最高速度
				if (ave_speed >= pre_speed) {
					// The comparison is only against the previous point's average, so
					// highest_speed is the larger of the two latest averages. highest_speed_time
					// takes the current elapsed_time in both branches.
					highest_speed = ave_speed;
					highest_speed_time = elapsed_time;
				} else {
					highest_speed = pre_speed;
					highest_speed_time = elapsed_time;
				}

				// Carries this point's average into the next iteration's comparison.
				pre_speed = ave_speed;
				
				//当前点与上一个记录点之间的时间超过平均间隔，则添加一个点
				if (thisPointTime-prePointTime> between_by_everyPoint) {
					// prePointTime advances only when a point is plotted, so the gap is measured
					// from the last plotted point, not the last record.
					prePointTime=thisPointTime;
					line.addPoint(new LinearSeries.LinearPoint(thisPointTime, ave_speed));
				}

			}
			//加上最后的时间
			line.addPoint(new LinearSeries.LinearPoint(all_time, ave_speed));
			
			// The closing point at all_time repeats the last average, so the line reaches the
			// right edge even if the last record was not sampled.
			chartView.addSeries(line);
			
			int times = (int) all_time;

			// Splits the seconds into h:mm:ss. For example, 3725 s gives s = 5 and min = 62, then
			// h = 1 and min = 2, formatted as "1:02:05". Hours are not capped.
			int s = times % 60;
			int min = times / 60;
			int h = 0;
			
			if (min >= 60) {
				h = min / 60;
				min = min % 60;
			}
			
			chartView.setBottomLabelAdapter(new HorizontalValueLabelAdapter(getActivity(),  //X轴标签
					String.format("%1$01d:%2$02d:%3$02d", h, min, s)));
			chartView.setLeftLabelAdapter(new VerticalValueLabelAdapter(getActivity())); 	//Y轴标签
		}
		// 有定位数据
		else if (num_point > 0) {
			// 获取start_time和last_time
			try {
				last_time = df.parse(actionDetail_lst.get(num_point - 1)
						.getRecord_time());
				start_time = df.parse(actionDetail_lst.get(0).getRecord_time());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same time span and sampling interval as the step branch, but taken from the location
			// record times.
			all_time = (last_time.getTime() - start_time.getTime()) / 1000;
			
			//所有时间除以30所得的时间间隔（求出平均时间，以进行平均截取点）
			between_by_everyPoint=(int) (all_time/30);
		
			// 遍历获取每一行的数据
			line.addPoint(new LinearSeries.LinearPoint(0, 0));

			for (int i = 0; i < num_point; i++) {
				try {
					// 第一个点
					if (i == 0) {
						elapsed_time = 0;
						thisPointTime=0;
						prePointTime=thisPointTime;

					}
					// 第一个点以外的点，则elapsed_time为当前点的时间减去第一个点的时间
					else {
						this_time = 
								df.parse(actionDetail_lst.get(i).getRecord_time()).getTime();
						elapsed_time = 
								(this_time - df
										.parse(actionDetail_lst.get(0)
												.getRecord_time()).getTime()) / 1000;
						thisPointTime =elapsed_time;

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 第一个点的运动距离
				if (i == 0) {
					// 获取经纬度
					geoLat = actionDetail_lst.get(i).getLat();
					geoLng = actionDetail_lst.get(i).getLon();
					// 转换坐标系统
					point = AMapUtil.convertToLatLng(new LatLonPoint(geoLat,
							geoLng));
					// distance, preDistance and sport_distance all restart at 0 at the first fix.
					distance = 0;
					preDistance = 0;
					sport_distance = 0;
				}
				// 第一个点以外的点则计算运动距离sport_distance
				else {
					// 获取经纬度
					geoLat = actionDetail_lst.get(i).getLat();
					// Raw coordinates are converted through AMapUtil to a LatLng before the
					// distance to the previous fix is measured.
					geoLng = actionDetail_lst.get(i).getLon();
					// 转换坐标系统
					point = AMapUtil.convertToLatLng(new LatLonPoint(geoLat,
							geoLng));
					// 计算点与点之间的距离
					distance = AMapUtils.calculateLineDistance(point, prePoint);
					// 记录时间差
					try {
						// duration is the gap to the previous record, unlike elapsed_time, which
						// is measured from the first record.
						duration = (df
								.parse(actionDetail_lst.get(i).getRecord_time())
								.getTime() - df.parse(
								actionDetail_lst.get(i - 1).getRecord_time())
								.getTime()) / 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A zero gap is skipped to avoid dividing by zero, and so is any segment of 10
					// m/s or more. For example, 50 m in 4 s is 12.5 m/s and is not added. When a
					// segment is skipped, sport_distance keeps its previous total.
					if (duration != 0) {
						// 经过处理的，有效的定位点
						// 排除速度太大的点
						if ((distance / duration) < 10) {
							sport_distance = distance + preDistance;
							preDistance = sport_distance;
						}
					}

				}

				// prePoint moves to this fix even when its segment was rejected, so the next
				// segment is measured from here.
				prePoint = point;

				// 平均速度
				// 第一个点
				if (i == 0) {
					ave_speed = 0;
				}
				// 第一个点以外的点
				else {
					// Same km/h formula as the step branch, using the filtered map distance in
					// metres.
					ave_speed = sport_distance / elapsed_time * 3600 / 1000;
				}

				// 最高速度
				if (ave_speed >= pre_speed) {
					highest_speed = ave_speed;
					highest_speed_time = elapsed_time;
				} else {
					highest_speed = pre_speed;
					highest_speed_time = elapsed_time;
				}

				pre_speed = ave_speed;
				
				//当前点与上一个记录点之间的时间超过平均间隔，则添加一个点
				if (thisPointTime-prePointTime> between_by_everyPoint) {
					prePointTime=thisPointTime;
					line.addPoint(new LinearSeries.LinearPoint(thisPointTime, ave_speed));
				}

			}
			line.addPoint(new LinearSeries.LinearPoint(all_time, ave_speed));
			chartView.addSeries(line);
			
			int times = (int) all_time;

			int s = times % 60;
			int min = times / 60;
			int h = 0;
			
			if (min >= 60) {
				h = min / 60;
				min = min % 60;
			}
			
			chartView.setBottomLabelAdapter(new HorizontalValueLabelAdapter(getActivity(),  //X轴标签
					String.format("%1$01d:%2$02d:%3$02d", h, min, s)));
			chartView.setLeftLabelAdapter(new VerticalValueLabelAdapter(getActivity())); 	//Y轴标签
		}
		//其他情况   
		else{
			// With no records of either kind the chart gets no series, and the axis label reads
			// 0:00:00.
			chartView.setBottomLabelAdapter(new HorizontalValueLabelAdapter(getActivity(),  //X轴标签
					String.format("%1$01d:%2$02d:%3$02d", 0, 0, 0)));
			chartView.setLeftLabelAdapter(new VerticalValueLabelAdapter(getActivity()));     //Y轴标签
		}
		
	}
}
