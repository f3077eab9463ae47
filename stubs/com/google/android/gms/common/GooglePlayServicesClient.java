/*
 * Stand-in for the Play services client base, which can't be had here. What the games, plus and
 * app state clients do alike lives here: they share one signed-in account, none at first, as the
 * service does for every client in the process.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Context;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	// Set once the player has picked an account in the chooser.
	static boolean sAccountChosen = false;

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	protected GooglePlayServicesClient(Builder<?> builder) {
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	/** Connects with the chosen account, or fails with the account chooser as the resolution. */
	public void connect() {
		// Answers before connect returns; in Play services the callbacks come asynchronously.
		if (!sAccountChosen) {
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null)));
			return;
		}
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	/** Only disconnects: onDisconnected is not called. */
	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Forgets the account, so the next connect asks for one again. */
	protected static void forgetAccount() {
		sAccountChosen = false;
	}

	public static abstract class Builder<B extends Builder<B>> {
		final ConnectionCallbacks mCallbacks;
		final OnConnectionFailedListener mFailedListener;

		protected Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/** The stand-in grants every scope that is asked for. */
		@SuppressWarnings("unchecked")
		public B setScopes(String... scopes) {
			return (B) this;
		}
	}
}
