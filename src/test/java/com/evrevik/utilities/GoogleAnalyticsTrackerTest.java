/*
 * Checks the tracker's calls by reading back the log lines written under the tag
 * "GoogleAnalytics", in the order they were written. setUp initialises the tracker on a freshly
 * built activity, so every expected list begins with the session-start line.
 */
package com.evrevik.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tracker's jobs, read from what reaches the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTrackerTest {
	/**
	 * The line logged when setUp calls Initialize; the name is that of the plain Activity class
	 * built there.
	 */
	private static final String START = "session start: android.app.Activity";
	private final GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();

	@Before
	public void setUp() {
		tracker.Initialize(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Only the message text is kept, in log order, so a test can compare the whole sequence of
	 * hits at once.
	 */
	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			hits.add(item.msg);
		}
		return hits;
	}

	@Test
	public void sessionStartsAndStops() {
		tracker.CleanUp();
		assertEquals(Arrays.asList(START, "session stop: android.app.Activity"), hits());
	}

	@Test
	public void eachHitCarriesItsValues() {
		tracker.SendView("Menu");
		tracker.SendEvent("ui", "press", "play", 5);
		tracker.SendTiming("load", 1200, "level", "one");
		assertEquals(Arrays.asList(START, "view: Menu", "event: ui, press, play, 5", "timing: load, 1200, level, one"), hits());
	}

	@Test
	public void optOutStopsHitsOnlyForTrueInAnyCase() {
		// The opt-out value is a string: "TRUE" counts as true despite its case, while "yes" does
		// not, so it turns hits back on and only "Shown" reaches the log.
		tracker.SetOptOut("TRUE");
		tracker.SendView("Hidden");
		tracker.SetOptOut("yes");
		tracker.SendView("Shown");
		assertEquals(Arrays.asList(START, "view: Shown"), hits());
	}
}
