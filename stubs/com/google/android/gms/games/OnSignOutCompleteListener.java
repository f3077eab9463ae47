/* Stand-in for Play game services' sign-out listener, which can't be had here. */
package com.google.android.gms.games;

public interface OnSignOutCompleteListener {
	void onSignOutComplete();
}
