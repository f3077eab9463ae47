/* Stand-in for Google+ sign-in's client, which can't be had here. */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient extends GooglePlayServicesClient {
	private PlusClient(Builder builder) {
		super(builder);
	}

	/** Forgets the account, so the next sign-in asks for one again. */
	public void clearDefaultAccount() {
		forgetAccount();
	}

	public static class Builder extends GooglePlayServicesClient.Builder<Builder> {
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			super(context, callbacks, failedListener);
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}
}
