/* Stand-in for Play game services' achievement, which can't be had here: one loaded snapshot. */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mId;
	private final String mName;
	private final int mState;
	private final int mCurrentSteps;
	private final int mTotalSteps;

	/** A total of 0 steps makes a standard achievement. */
	public Achievement(String id, String name, int state, int currentSteps, int totalSteps) {
		mId = id;
		mName = name;
		mState = state;
		mCurrentSteps = currentSteps;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getState() {
		return mState;
	}

	public int getType() {
		// Here the type comes from the total; Play game services sets it per achievement.
		return mTotalSteps == 0 ? TYPE_STANDARD : TYPE_INCREMENTAL;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
