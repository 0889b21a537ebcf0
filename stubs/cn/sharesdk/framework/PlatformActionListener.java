package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's share result callback. */
public interface PlatformActionListener {
	void onError(Platform platform, int action, Throwable t);

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);
}
