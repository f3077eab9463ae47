/*
 * Stand-in for Google Analytics v2's EasyTracker, which can't be had here: it logs each session's
 * start and stop under the tag "GoogleAnalytics" and hands out the one Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void activityStart(Activity activity) {
		// Only logs; EasyTracker starts an Analytics session.
		Log.i(Tracker.TAG, "session start: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(Tracker.TAG, "session stop: " + activity.getClass().getName());
	}
}
