/*
 * Draws a vertical picker from an AbstractWheelTextAdapter. It reuses one item view and one empty
 * view to paint every visible row at its offset from the centre. Row height comes from measuring
 * the first item once and stays cached until the adapter changes. Touch moves build up in
 * scrollingOffset and become item steps through setCurrentItem, which clamps the index and
 * notifies the changed listeners. With no adapter or no items the row height is 0, so nothing is
 * drawn and touches go to the default View handling.
 */
package velravo.vhs.healthrun.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.wheel.adapter.AbstractWheelTextAdapter;
import velravo.vhs.vhealth.R;

/**
 * 竖直滚轮选择控件：当前项画在中间的高亮条上，上下各画出可见的相邻项；
 * 手指上下拖动每过半项切换一项，点击上下的项直接选中它。
 */
public class WheelView extends View {
	/** Items shown when the height is wrap_content. */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter viewAdapter;
	/**
	 * This is the index of the centred row, kept within 0 to count-1 whenever the adapter has
	 * items.
	 */
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	// One item view and one empty view, re-filled and drawn for every row
	private View itemView, emptyView;
	private int itemHeight;
	// Drag distance not yet turned into item steps, between -itemHeight/2 and itemHeight/2
	private float scrollingOffset;
	private float lastTouchY, downY;
	private Drawable centerDrawable;

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Dropping the cached views and height makes getItemHeight inflate and measure again with
		// the new adapter's layout.
		itemView = emptyView = null;
		itemHeight = 0;
		// Keeps the current item inside the new range without notifying the listeners.
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects item index (clamped to the items); the changed listeners hear of it only if it differs. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Height of one row: the natural height of the first item. */
	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			itemView = viewAdapter.getItem(0, itemView, null);
			itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = itemView.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Only the first and last items are measured for width, not those between them.
		if (getItemHeight() > 0) {
			for (int i : new int[] { 0, viewAdapter.getItemsCount() - 1 }) {
				itemView = viewAdapter.getItem(i, itemView, null);
				itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				width = Math.max(width, itemView.getMeasuredWidth());
			}
		}
		// Unless the parent fixes the height, it asks for five rows, so a 48 px row gives 240 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		if (h == 0) {
			return;
		}
		// This is the top edge of the centre row, where the highlight drawable and the current
		// item are painted.
		int top = (getHeight() - h) / 2;
		centerDrawable.setBounds(0, top, getWidth(), top + h);
		centerDrawable.draw(canvas);
		// The range covers rows from the centre to the edge plus two spares for rows sliding in
		// during a drag. A height of 240 with a 48 px row gives 240 / 2 / 48 + 2 = 4 rows each
		// side.
		int range = getHeight() / 2 / h + 2;
		for (int i = currentItem - range; i <= currentItem + range; i++) {
			View view;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				view = itemView = viewAdapter.getItem(i, itemView, null);
			} else {
				// Rows past either end draw the empty item, or nothing when the adapter has none.
				view = emptyView = viewAdapter.getEmptyItem(emptyView, null);
			}
			if (view == null) {
				continue;
			}
			// Each reused view is measured and laid out at full width and one row height before it
			// is drawn.
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// Row i sits (i - currentItem) rows from the centre, shifted by the drag not yet
			// turned into steps.
			canvas.translate(0, top + (i - currentItem) * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getItemHeight();
		if (!isEnabled() || h == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = downY = event.getY();
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging down brings earlier items to the centre, dragging up later ones.
			while (scrollingOffset > h / 2f && currentItem > 0) {
				// Each step removes one row from the offset, so an offset of 30 with a 48 px row
				// becomes -18 after one step back.
				scrollingOffset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -h / 2f && currentItem < viewAdapter.getItemsCount() - 1) {
				scrollingOffset += h;
				setCurrentItem(currentItem + 1);
			}
			// At either end no step is possible, so the offset is clamped to half a row.
			scrollingOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollingOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A tap without a drag selects the row under the finger.
			if (Math.abs(event.getY() - downY) < h / 4f) {
				// This gives the row count from the centre: with height 240 and row 48, a tap at y
				// = 200 gives round(80 / 48) = 2 items down.
				setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / h));
			}
			// On release the wheel snaps to the centred item without animation.
			scrollingOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// While active the view consumes every event, so it keeps receiving the MOVE and UP of the
		// gesture.
		return true;
	}
}
