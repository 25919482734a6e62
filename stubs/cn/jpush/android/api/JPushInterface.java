// Stand-in for the JPush SDK's JPushInterface: no push service here, so each call is taken and does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The callback stands for JPush's TagAliasCallback; the code passes none.
	 */
	public static void setAlias(Context context, String alias, Object callback) {
	}
}
