/*
 * Stand-in for Google Analytics v2's tracker, which can't be had here: each hit is logged with its
 * values under the tag "GoogleAnalytics", unless the app has opted out.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	static final String TAG = "GoogleAnalytics";

	private void send(String hit) {
		// Hits are logged here, never sent to Analytics.
		if (!GoogleAnalytics.sAppOptOut) {
			Log.i(TAG, hit);
		}
	}

	public void sendEvent(String category, String action, String label, Long value) {
		send("event: " + category + ", " + action + ", " + label + ", " + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		send("timing: " + category + ", " + intervalInMilliseconds + ", " + name + ", " + label);
	}

	public void sendView(String appScreen) {
		send("view: " + appScreen);
	}
}
