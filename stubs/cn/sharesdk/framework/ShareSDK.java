// Stand-in for ShareSDK's ShareSDK: no share or sign-in service here; it lists the platforms, none of them authorized.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	// ShareSDK's names of the platforms whose names and logos the app's resources hold.
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Wechat",
			"WechatMoments", "WechatFavorite", "Renren", "Douban" };

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[PLATFORMS.length];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Platform(PLATFORMS[i]);
		}
		return list;
	}
}
