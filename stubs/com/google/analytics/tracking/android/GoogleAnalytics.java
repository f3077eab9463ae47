/* Stand-in for Google Analytics v2's app-wide settings, which can't be had here: the opt-out. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics sInstance = new GoogleAnalytics();

	// While set, the tracker sends no hits.
	static boolean sAppOptOut = false;

	public static GoogleAnalytics getInstance(Context context) {
		// Ignores the context, which Analytics uses to build its instance.
		return sInstance;
	}

	public void setAppOptOut(boolean optOut) {
		sAppOptOut = optOut;
	}
}
