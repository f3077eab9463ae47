package com.evrevik.utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Started by the wrapper for a connection failure it can resolve: shows the resolution (the
 * account chooser) for RC_RESOLVE and hands its result back to the wrapper.
 */
public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the resolution starts, so it points at this activity while the chooser is up;
		// onActivityResult clears it.
		GooglePlayGamesServicesWrapper.mDummyActivity = this;
		try {
			GooglePlayGamesServicesWrapper.mConnectionResult.startResolutionForResult(this, GooglePlayGamesServicesWrapper.RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			// The resolution could not be shown, so the wrapper hears it as cancelled.
			onActivityResult(GooglePlayGamesServicesWrapper.RC_RESOLVE, RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GooglePlayGamesServicesWrapper.mCurrentWrapper.onActivityResult(requestCode, resultCode, data);
		GooglePlayGamesServicesWrapper.mDummyActivity = null;
		// The catch path also ends here, so a resolution that could not be shown still finishes
		// this activity.
		finish();
	}
}
