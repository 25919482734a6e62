/*
 * Feeds a wheel from an array. Row i is items[i] and the row count is items.length, so every
 * element must be non-null.
 */
package velravo.vhs.healthrun.wheel.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器：每一项显示数组元素的 toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
