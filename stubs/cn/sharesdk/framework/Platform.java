// Stand-in for ShareSDK's Platform: a sign-in platform that is never authorized; asking to sign in or out answers onError.
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		fail();
	}

	public void removeAccount() {
		fail();
	}

	private void fail() {
		if (listener != null) {
			listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException("授权服务不可用"));
		}
	}
}
