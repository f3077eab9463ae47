/*
 * Wraps the EasyTracker analytics library for one Android activity. Initialize stores the activity
 * and starts tracking it, and CleanUp stops tracking that same stored activity. The send methods
 * pass events, timings and screen views to the shared tracker. Initialize must run before CleanUp
 * or SetOptOut, since both use the stored activity.
 */
package com.evrevik.utilities;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsTracker {
	private Activity currentActivity;
		
	public void CleanUp() {
		EasyTracker.getInstance().activityStop(currentActivity);
	}
	
	public void Initialize(Activity activity) {
		currentActivity = activity;
		EasyTracker.getInstance().activityStart(activity);
	}
	
	public void SendEvent(String category, String action, String label, long value) {
		Tracker easyTracker = EasyTracker.getTracker();
	    easyTracker.sendEvent(category, action, label, value);
	}
	
	public void SendTiming(String category, long intervalInMilliseconds, String name, String label) {
		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.sendTiming(category, intervalInMilliseconds, name, label);
	}
	
	public void SendView(String screen) {
		Tracker easyTracker = EasyTracker.getTracker();
	    easyTracker.sendView(screen);
	}
	
	public void SetOptOut(String optOutStr) {
		// Only "true" in any letter case opts out, so "TRUE" opts out while "yes" or "1" leaves
		// tracking on.
		boolean optOut = optOutStr.equalsIgnoreCase("true");
		GoogleAnalytics ga = GoogleAnalytics.getInstance(currentActivity);
		ga.setAppOptOut(optOut);	
	}
}
