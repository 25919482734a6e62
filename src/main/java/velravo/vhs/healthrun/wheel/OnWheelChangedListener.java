package velravo.vhs.healthrun.wheel;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {
	/**
	 * Called when the current item of the wheel has changed.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
