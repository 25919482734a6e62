package velravo.vhs.healthrun.chartview;

import android.widget.BaseAdapter;

/**
 * 坐标轴标签的适配器：ChartView 给出每条网格线的数值，子类为每个数值做出标签视图。
 * Position 0 is the smallest value (the bottom or left end of the axis).
 */
public abstract class LabelAdapter extends BaseAdapter {
	/**
	 * Empty until ChartView sets values, so getCount starts at 0.
	 */
	private double[] mValues = new double[0];

	/**
	 * Package-private, so only ChartView's package sets the values.
	 */
	void setValues(double[] values) {
		mValues = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mValues.length;
	}

	/** The axis value of label position. */
	@Override
	public Double getItem(int position) {
		return mValues[position];
	}
}
