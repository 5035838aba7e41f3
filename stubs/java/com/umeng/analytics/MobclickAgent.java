package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's client, which no registry here serves: it keeps the calls
 * the app makes and sends nothing anywhere.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
