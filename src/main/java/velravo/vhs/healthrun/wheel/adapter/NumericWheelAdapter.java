package velravo.vhs.healthrun.wheel.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：显示 minValue 到 maxValue 的整数，每个数后面可跟一个单位（setTextType）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** Sets the unit shown after every value, e.g. "公斤". */
	public void setTextType(String textType) {
		this.textType = textType;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Index 0 shows minValue.
		return (minValue + index) + textType;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 30 to 150 gives 121 items.
		return maxValue - minValue + 1;
	}
}
