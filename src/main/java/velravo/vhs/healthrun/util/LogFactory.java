/*
 * Hands out a new CommonLog on every call; nothing is cached.
 */
package velravo.vhs.healthrun.util;

/**
 * 创建使用默认 TAG（Constant.Log_appName）的 CommonLog。
 */
public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}

}
