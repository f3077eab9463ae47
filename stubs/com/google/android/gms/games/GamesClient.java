/*
 * Stand-in for Play game services' games client, which can't be had here. Achievements and
 * leaderboards live in the service, in memory and shared by every client in the process.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final String EXTRA_INVITATION = "invitation";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final String EXTRA_BEST_SCORE = "best_score";

	// Each achievement's current state, by id, in the order they were defined.
	private static final Map<String, Achievement> sAchievements = new LinkedHashMap<String, Achievement>();
	// Each leaderboard's best score, by id.
	private static final Map<String, Long> sBestScores = new HashMap<String, Long>();

	private GamesClient(Builder builder) {
		super(builder);
	}

	/**
	 * Stands for the game's setup on the service's console: the achievement starts hidden; a total
	 * of 0 steps makes a standard one.
	 */
	public static void defineAchievement(String achievementId, String name, int totalSteps) {
		sAchievements.put(achievementId, new Achievement(achievementId, name, Achievement.STATE_HIDDEN, 0, totalSteps));
	}

	private static void update(Achievement a, int state, int currentSteps) {
		sAchievements.put(a.getAchievementId(), new Achievement(a.getAchievementId(), a.getName(), state, currentSteps, a.getTotalSteps()));
	}

	public void revealAchievement(String achievementId) {
		// No connection check here; Play services' clients throw when not connected.
		Achievement a = sAchievements.get(achievementId);
		if (a != null && a.getState() == Achievement.STATE_HIDDEN) {
			update(a, Achievement.STATE_REVEALED, a.getCurrentSteps());
		}
	}

	public void unlockAchievement(String achievementId) {
		Achievement a = sAchievements.get(achievementId);
		if (a != null) {
			update(a, Achievement.STATE_UNLOCKED, a.getTotalSteps());
		}
	}

	/** Adds steps to an incremental achievement and unlocks it at its total. */
	public void incrementAchievement(String achievementId, int numSteps) {
		Achievement a = sAchievements.get(achievementId);
		if (a == null || a.getType() != Achievement.TYPE_INCREMENTAL) {
			return;
		}
		int steps = Math.min(a.getCurrentSteps() + numSteps, a.getTotalSteps());
		update(a, steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState(), steps);
	}

	public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
		// Answers at once and ignores forceReload, unlike Play services' asynchronous load.
		listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(sAchievements.values()));
	}

	/** Keeps the leaderboard's best score. */
	public void submitScore(String leaderboardId, long score) {
		Long best = sBestScores.get(leaderboardId);
		// Higher always wins here; Play game services also has lower-is-better leaderboards.
		if (best == null || score > best) {
			sBestScores.put(leaderboardId, score);
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	/** The leaderboard's screen, with what it would show: its id and best score. */
	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
				.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
				.putExtra(EXTRA_BEST_SCORE, sBestScores.get(leaderboardId));
	}

	/** Forgets the account, then tells the listener. */
	public void signOut(OnSignOutCompleteListener listener) {
		forgetAccount();
		listener.onSignOutComplete();
	}

	public static class Builder extends GooglePlayServicesClient.Builder<Builder> {
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			super(context, callbacks, failedListener);
		}

		/** Popups are not shown by the stand-in. */
		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public GamesClient create() {
			return new GamesClient(this);
		}
	}
}
