/*
 * Checks that a password is 6 to 16 ASCII letters or digits; null is rejected.
 */
package velravo.vhs.healthrun.util;

/**
 * 输入格式检查。
 */
public class FormatCheckUtil {

	/** 密码为 6 到 16 位字母或数字 */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

}
