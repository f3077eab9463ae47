/* Stand-in for Play game services' achievement buffer, which can't be had here. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> mAchievements;

	public AchievementBuffer(Collection<Achievement> achievements) {
		mAchievements = new ArrayList<Achievement>(achievements);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return mAchievements.iterator();
	}

	/** Releases the buffer, which holds nothing after it. */
	public void close() {
		mAchievements.clear();
	}
}
