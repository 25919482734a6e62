/*
 * Writes Logcat messages under a fixed or custom tag, filtered on each call by the global switch
 * and level in Constant.
 */
package velravo.vhs.healthrun.util;

import android.util.Log;

import velravo.vhs.healthrun.app.Constant;

/**
 * 日志输出到 Logcat，开关与级别同 FileLog：Constant.Log_isShow 关闭时不输出，
 * 只输出级别不低于 Constant.Log_level（android.util.Log 的级别，2 为 VERBOSE）的日志。
 * 
 * TAG 默认为 Constant.Log_appName，也可以自己定义。
 */
public class CommonLog {

	private String tag;

	public CommonLog() {
		tag = Constant.Log_appName;
	}

	public CommonLog(String tag) {
		this.tag = tag;
	}

	private boolean isShow(int level) {
		// Example: with Log_level 5 (WARN), e() at level 6 prints and i() at level 4 does not.
		return Constant.Log_isShow && level >= Constant.Log_level;
	}

	public void i(Object str) {
		if (isShow(Log.INFO)) {
			// String.valueOf makes a null argument print as "null" rather than throw.
			Log.i(tag, String.valueOf(str));
		}
	}

	public void e(Object str) {
		if (isShow(Log.ERROR)) {
			Log.e(tag, String.valueOf(str));
		}
	}

}
