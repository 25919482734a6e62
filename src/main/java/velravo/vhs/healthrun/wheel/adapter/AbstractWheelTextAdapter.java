package velravo.vhs.healthrun.wheel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮适配器的基类：项视图是一个 TextView，或 setItemResource 指定的布局中的 TextView
 */
public abstract class AbstractWheelTextAdapter {
	/** Item resource meaning "a plain TextView made in code". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Text resource meaning "the item view itself is the TextView". */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	private int itemResource = TEXT_VIEW_ITEM_RESOURCE;
	private int itemTextResource = NO_RESOURCE;
	private int emptyItemResource = NO_RESOURCE;
	/**
	 * Opaque grey; the top byte is alpha.
	 */
	private int textColor = 0xFF585858;
	private int textSize = 20;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** Returns the number of items. */
	public abstract int getItemsCount();

	/** Returns the text shown for item index. */
	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setEmptyItemResource(int emptyItemResource) {
		this.emptyItemResource = emptyItemResource;
	}

	/** Text size in sp of the items made in code. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Styles the items made in code (not those inflated from setItemResource). */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// setTextSize(float) takes sp.
		view.setTextSize(textSize);
		view.setLines(1);
		// 8 dp in pixels: density 2 gives 16 px above and below.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}

	/** Returns the view of item index (0 .. getItemsCount()-1), reusing convertView if given. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null; WheelView draws the empty item for those rows instead.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResource == TEXT_VIEW_ITEM_RESOURCE ? new TextView(context)
					: inflater.inflate(itemResource, parent, false);
			setLayoutParams(convertView);
		}
		// With a text resource set, the layout must hold a TextView under that id, or the cast
		// fails.
		TextView textView = (TextView) (itemTextResource == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResource));
		textView.setText(getItemText(index));
		// Runs on every reuse, so a row filled by a different adapter also gets restyled.
		if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
			configureTextView(textView);
		}
		return convertView;
	}

	// Views made without a parent get layout params, which a TextView needs when its text changes.
	private void setLayoutParams(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Returns the view shown above the first and below the last item, or null for none. */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (emptyItemResource == NO_RESOURCE) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(emptyItemResource, parent, false);
			setLayoutParams(convertView);
		}
		// An empty item shows no text even when it shares the layout of the real items.
		if (emptyItemResource == itemResource && itemTextResource != NO_RESOURCE) {
			((TextView) convertView.findViewById(itemTextResource)).setText("");
		}
		return convertView;
	}
}
