/*
 * Drives the wrapper as the game would and checks two outputs: the messages sent to the game, read
 * back as "Unity" log lines of the form Object.Method(message), and the activities started on the
 * test activity for a result. The helpers build on each other: initialised gives a wrapper with
 * its clients built but not signed in, signedIn adds a sign-in, and answerChooser plays out the
 * account chooser when one was started.
 */
package com.evrevik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The wrapper's jobs, joined as the Unity host example joins them, read from what the game gets
 * back. The stand-in service is shared in the process, so each test signs in whether or not an
 * account is known yet, and uses keys and ids of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesServicesWrapperTest {
	/**
	 * Rebuilt for each test and set as UnityPlayer.currentActivity; its shadow records the
	 * activities started from it.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Every expected message begins with "Game.", the object name set here.
		GooglePlayGamesServicesWrapper.gameObjectName = "Game";
	}

	/**
	 * Only the newest line is returned, so each assertion checks the message sent by the call just
	 * before it.
	 */
	private static String lastMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static String encode(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Calls on this wrapper before any sign-in exercise the signed-out paths.
	 */
	private GooglePlayGamesServicesWrapper initialised() {
		GooglePlayGamesServicesWrapper wrapper = new GooglePlayGamesServicesWrapper();
		wrapper.init(activity);
		return wrapper;
	}

	/** Plays Android and the player: the DummyActivity that the wrapper started, and its chooser. */
	private void answerChooser(int resultCode) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DummyActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(GooglePlayGamesServicesWrapper.RC_UNUSED, started.requestCode);
		// setup runs DummyActivity.onCreate, which registers itself in mDummyActivity and starts
		// the chooser for RC_RESOLVE.
		Activity dummy = Robolectric.buildActivity(DummyActivity.class, started.intent).setup().get();
		assertSame(dummy, GooglePlayGamesServicesWrapper.mDummyActivity);
		IntentForResult chooser = shadowOf(dummy).getNextStartedActivityForResult();
		assertEquals(GooglePlayGamesServicesWrapper.RC_RESOLVE, chooser.requestCode);
		// Delivered to DummyActivity.onActivityResult, which forwards it to the wrapper, clears
		// mDummyActivity and finishes, as the next two lines check.
		shadowOf(dummy).receiveResult(chooser.intent, resultCode, null);
		assertNull(GooglePlayGamesServicesWrapper.mDummyActivity);
		assertTrue(dummy.isFinishing());
	}

	private GooglePlayGamesServicesWrapper signedIn() {
		GooglePlayGamesServicesWrapper wrapper = initialised();
		wrapper.signIn();
		// When an account is already chosen, connect succeeds at once and nothing is started, so
		// the chooser is answered only when one is waiting.
		if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
			answerChooser(Activity.RESULT_OK);
		}
		assertEquals("Game.GPGSOnAuthResult(Success)", lastMessage());
		return wrapper;
	}

	@Test
	public void initBuildsTheThreeClients() {
		GooglePlayGamesServicesWrapper wrapper = new GooglePlayGamesServicesWrapper();
		// A null activity makes init return false and build no clients.
		assertFalse(wrapper.init(null));
		assertNull(wrapper.mGamesClient);
		assertTrue(wrapper.init(activity));
		assertNotNull(wrapper.mGamesClient);
		assertNotNull(wrapper.mPlusClient);
		assertNotNull(wrapper.mAppStateClient);
	}

	@Test
	public void firstSignInGoesThroughTheChooserAndBackingOutReportsError4() {
		// Signing out first forgets any chosen account, so the sign-in below must go through the
		// chooser.
		signedIn().signOut();
		GooglePlayGamesServicesWrapper wrapper = initialised();
		wrapper.signIn();
		answerChooser(Activity.RESULT_OK);
		assertEquals("Game.GPGSOnAuthResult(Success)", lastMessage());
		assertTrue(wrapper.hasAuthorised());

		wrapper.signOut();
		wrapper.signIn();
		answerChooser(Activity.RESULT_CANCELED);
		// The 4 matches ConnectionResult.SIGN_IN_REQUIRED, the code of the failure that started
		// the chooser.
		assertEquals("Game.GPGSOnAuthResult(Error4)", lastMessage());
		assertFalse(wrapper.hasAuthorised());
	}

	@Test
	public void knownAccountSignsInWithoutTheChooser() {
		signedIn();
		GooglePlayGamesServicesWrapper wrapper = initialised();
		// signedIn left an account chosen, so silent sign-in succeeds without starting any
		// activity.
		assertTrue(wrapper.silentSignIn());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Game.GPGSOnAuthResult(Success)", lastMessage());
		assertTrue(wrapper.hasAuthorised());
	}

	@Test
	public void signOutAndLostConnectionReportSignedOut() {
		GooglePlayGamesServicesWrapper wrapper = signedIn();
		wrapper.signOut();
		assertEquals("Game.GPGSOnAuthResult(SignedOut)", lastMessage());
		assertFalse(wrapper.hasAuthorised());

		wrapper = signedIn();
		// Called directly because disconnect on the clients only clears their connected flag and
		// never calls onDisconnected.
		wrapper.onDisconnected();
		assertEquals("Game.GPGSOnAuthResult(SignedOut)", lastMessage());
		assertFalse(wrapper.hasAuthorised());
	}

	@Test
	public void achievementsChangeOnlyWhileSignedInAndLoadInTheirFormat() {
		// All three start hidden; a total of 0 steps makes "std" and "hid" standard and "inc"
		// incremental with 5 steps.
		GamesClient.defineAchievement("std", "Std", 0);
		GamesClient.defineAchievement("inc", "Inc", 5);
		GamesClient.defineAchievement("hid", "Hid", 0);
		GooglePlayGamesServicesWrapper signedOut = initialised();
		// Ignored while signed out: the first load below still shows all three hidden with no
		// steps.
		signedOut.unlockAchievement("std");
		signedOut.incrementAchievement("inc", 1);
		signedOut.revealAchievement("hid");

		GooglePlayGamesServicesWrapper wrapper = signedIn();
		wrapper.loadAchievements();
		assertEquals("Game.GPGSOnAchievementLoaded(Success)", lastMessage());
		String data = wrapper.getAchievementData();
		// Each entry is name;id;state;type; and incremental ones add current;total;, so
		// "Inc;inc;2;1;0;5;" is hidden, incremental, 0 of 5; contains is used because achievements
		// defined by earlier tests can appear in the same data.
		assertTrue(data, data.contains("Std;std;2;0;Inc;inc;2;1;0;5;Hid;hid;2;0;"));

		wrapper.unlockAchievement("std");
		wrapper.incrementAchievement("inc", 2);
		wrapper.revealAchievement("hid");
		wrapper.closeAchievementData();
		assertEquals("", wrapper.getAchievementData());
		wrapper.loadAchievements();
		data = wrapper.getAchievementData();
		// std is unlocked (0), inc is at 2 of 5 but still hidden (2) because incrementing does not
		// reveal it, and hid is revealed (1).
		assertTrue(data, data.contains("Std;std;0;0;Inc;inc;2;1;2;5;Hid;hid;1;0;"));
	}

	@Test
	public void screensStartForRcUnusedOnlyWhenSignedIn() {
		// Nothing may start while signed out; the next activity started is the first one after
		// sign-in.
		GooglePlayGamesServicesWrapper signedOut = initialised();
		signedOut.showAchievements();
		signedOut.showAllLeaderBoards();
		signedOut.showLeaderBoards("board");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		GooglePlayGamesServicesWrapper wrapper = signedIn();
		wrapper.showAchievements();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GooglePlayGamesServicesWrapper.RC_UNUSED, started.requestCode);
		assertEquals(wrapper.mGamesClient.getAchievementsIntent().getAction(), started.intent.getAction());
		wrapper.showAllLeaderBoards();
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GooglePlayGamesServicesWrapper.RC_UNUSED, started.requestCode);
		assertEquals(wrapper.mGamesClient.getAllLeaderboardsIntent().getAction(), started.intent.getAction());
	}

	@Test
	public void leaderboardShowsTheScoreSubmittedWhileSignedIn() {
		// The 900 sent while signed out is not kept, so the leaderboard below shows 300 as its
		// best score.
		initialised().submitScore("board", 900);
		GooglePlayGamesServicesWrapper wrapper = signedIn();
		wrapper.submitScore("board", 300);
		wrapper.showLeaderBoards("board");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GooglePlayGamesServicesWrapper.RC_UNUSED, started.requestCode);
		assertEquals("board", started.intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertEquals(300L, started.intent.getLongExtra(GamesClient.EXTRA_BEST_SCORE, 0));
	}

	@Test
	public void savedKeyLoadsBackAndOthersDoNot() {
		String saved = encode("level=3");
		// Saved by one wrapper and loaded by another: the saved state is held by the service, not
		// by the wrapper.
		signedIn().saveToCloud(1, saved);
		GooglePlayGamesServicesWrapper wrapper = signedIn();
		wrapper.loadFromCloud(1);
		// Reports key 1 and 7, the byte length of "level=3" once decoded.
		assertEquals("Game.GPGSOnStateLoaded(Success;1;7)", lastMessage());
		assertEquals(saved, wrapper.getLoadedData(1));

		wrapper.loadFromCloud(3);
		// Key 3 was never saved: the load reports an error with 0 bytes and leaves an empty
		// string, while key 4, never loaded, gives null from both getters.
		assertEquals("Game.GPGSOnStateLoaded(Error;3;0)", lastMessage());
		assertEquals("", wrapper.getLoadedData(3));
		assertNull(wrapper.getLoadedData(4));
		assertNull(wrapper.getConflictData(4));
	}

	@Test
	public void conflictShowsBothCopiesAndResolvingStoresTheChosenOne() {
		String first = encode("first");
		signedIn().saveToCloud(2, first);
		GooglePlayGamesServicesWrapper wrapper = signedIn();
		// This wrapper's client has never loaded key 2 and so still knows version 0, while the
		// first save raised it to 1; the write is held back as unsynced, and the next load reports
		// a conflict with version 1.
		wrapper.saveToCloud(2, encode("second"));
		wrapper.loadFromCloud(2);
		assertEquals("Game.GPGSOnStateConflict(1)", lastMessage());
		// The loaded data is this wrapper's own unsynced copy and the conflict data is the
		// service's copy.
		assertEquals(encode("second"), wrapper.getLoadedData(2));
		assertEquals(first, wrapper.getConflictData(2));

		// Version "1" is still current, so the chosen bytes are written (version 2) and reloaded:
		// 5 is the length of "first". The conflict data keeps the copy from the conflict.
		wrapper.resolveState(2, "1", first);
		assertEquals("Game.GPGSOnStateLoaded(Success;2;5)", lastMessage());
		assertEquals(first, wrapper.getLoadedData(2));
		assertEquals(first, wrapper.getConflictData(2));
	}
}
