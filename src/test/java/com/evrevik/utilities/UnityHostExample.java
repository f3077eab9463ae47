package com.evrevik.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part with the plug-in, as a game would, and prints the log, where every
 * UnitySendMessage and analytics hit shows. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		// Sends the log to standard output, where every message and hit of the run is printed.
		ShadowLog.stream = System.out;
		// As Unity does: its activity, then the plug-in's objects.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();
		tracker.Initialize(activity);
		tracker.SendView("Main Menu");
		tracker.SendEvent("ui", "press", "play", 1);
		tracker.SendTiming("load", 1200, "level", "1");

		// As the game's setup on the service's console does.
		GamesClient.defineAchievement("first_win", "First Win", 0);
		GamesClient.defineAchievement("ten_wins", "Ten Wins", 10);

		GooglePlayGamesServicesWrapper wrapper = new GooglePlayGamesServicesWrapper();
		// Every wrapper message goes to this object, so the log shows lines like
		// PlayGames.GPGSOnAuthResult(Success).
		GooglePlayGamesServicesWrapper.gameObjectName = "PlayGames";
		wrapper.init(activity);
		// This relies on no account being chosen yet in the process, so it starts DummyActivity
		// for the chooser.
		wrapper.signIn();

		// As Android does: the DummyActivity that the wrapper started; as the player does: an account
		// picked in the chooser.
		Activity dummy = Robolectric.buildActivity(DummyActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		// RESULT_OK completes the sign-in, and the calls below change nothing while signed out.
		shadowOf(dummy).receiveResult(shadowOf(dummy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		wrapper.unlockAchievement("first_win");
		// 3 of 10 steps leaves ten_wins locked.
		wrapper.incrementAchievement("ten_wins", 3);
		wrapper.loadAchievements();
		System.out.println("achievements: " + wrapper.getAchievementData());
		wrapper.closeAchievementData();

		wrapper.submitScore("high_scores", 4200);
		wrapper.showLeaderBoards("high_scores");

		// saveToCloud takes Base64 text, and getLoadedData gives the same text back.
		wrapper.saveToCloud(0, Base64.encodeToString("level=3".getBytes(), Base64.DEFAULT));
		wrapper.loadFromCloud(0);
		System.out.println("loaded: " + wrapper.getLoadedData(0));

		wrapper.signOut();
		tracker.CleanUp();
	}
}
