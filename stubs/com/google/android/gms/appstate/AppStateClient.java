/*
 * Stand-in for Play services' cloud save client, which can't be had here. The service keeps each
 * key's bytes and version, in memory and shared by every client in the process; each client keeps
 * the version that it last loaded or wrote, and the bytes it could not write over a newer one.
 */
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final Map<Integer, byte[]> sServerData = new HashMap<Integer, byte[]>();
	private static final Map<Integer, Integer> sServerVersions = new HashMap<Integer, Integer>();

	private final Map<Integer, Integer> mKnownVersions = new HashMap<Integer, Integer>();
	private final Map<Integer, byte[]> mUnsyncedData = new HashMap<Integer, byte[]>();

	private AppStateClient(Builder builder) {
		super(builder);
	}

	private static int serverVersion(int stateKey) {
		return sServerVersions.getOrDefault(stateKey, 0);
	}

	/** Writes when this client knows the current version, else keeps the bytes as unsynced. */
	public void updateState(int stateKey, byte[] data) {
		if (mKnownVersions.getOrDefault(stateKey, 0) != serverVersion(stateKey)) {
			mUnsyncedData.put(stateKey, data);
			return;
		}
		sServerData.put(stateKey, data);
		sServerVersions.put(stateKey, serverVersion(stateKey) + 1);
		mKnownVersions.put(stateKey, serverVersion(stateKey));
	}

	/** Reports a conflict while this client holds unsynced bytes for the key, else the service's bytes. */
	public void loadState(OnStateLoadedListener listener, int stateKey) {
		// Answers before returning and needs no connection, unlike Play services, which answers
		// asynchronously and throws while not connected.
		byte[] unsynced = mUnsyncedData.get(stateKey);
		if (unsynced != null) {
			listener.onStateConflict(stateKey, String.valueOf(serverVersion(stateKey)), unsynced, sServerData.get(stateKey));
			return;
		}
		mKnownVersions.put(stateKey, serverVersion(stateKey));
		byte[] data = sServerData.get(stateKey);
		listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data);
	}

	/** Writes the chosen bytes over the given version when it is still the current one. */
	public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
		mUnsyncedData.remove(stateKey);
		if (resolvedVersion.equals(String.valueOf(serverVersion(stateKey)))) {
			mKnownVersions.put(stateKey, serverVersion(stateKey));
		}
		updateState(stateKey, resolvedData);
		loadState(listener, stateKey);
	}

	public static class Builder extends GooglePlayServicesClient.Builder<Builder> {
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			super(context, callbacks, failedListener);
		}

		public AppStateClient create() {
			return new AppStateClient(this);
		}
	}
}
