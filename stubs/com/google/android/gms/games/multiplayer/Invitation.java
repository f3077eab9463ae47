/* Stand-in for Play game services' multiplayer invitation, which can't be had here. */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
	String getInvitationId();
}
