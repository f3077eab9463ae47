/* Stand-in for Play services' cloud save listener, which can't be had here. */
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {
	void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);

	void onStateLoaded(int statusCode, int stateKey, byte[] localData);
}
