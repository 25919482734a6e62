// Stand-in for ShareSDK's PlatformActionListener: only onError, the one answer the stand-in platforms give.
package cn.sharesdk.framework;

public interface PlatformActionListener {
	void onError(Platform platform, int action, Throwable t);
}
