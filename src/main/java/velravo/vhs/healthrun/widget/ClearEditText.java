/*
 * Adds a clear icon to the right end of an EditText that shows only while the field has focus and
 * text. Text and focus changes both refresh the icon, and a release over the icon empties the
 * field. A right drawable set in XML becomes the icon; otherwise a built-in one is used.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import velravo.vhs.vhealth.R;

/**
 * 右侧带清除按钮的输入框：获得焦点且有内容时显示，点击清空内容。
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.clear_normal);
		}
		// The icon is a square 1.2 times the text size, so 40 px text gives a 48 px icon.
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (mClearDrawable == null) {
			return; // 父类构造时 setText 会先调到这里
		}
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The x range between the right padding edge and the start of the total right padding is
		// the strip the icon occupies.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			// setText("") fires onTextChanged, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
