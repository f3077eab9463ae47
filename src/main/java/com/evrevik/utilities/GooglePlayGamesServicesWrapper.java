package com.evrevik.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.OnSignOutCompleteListener;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.PlusClient;
import com.unity3d.player.UnityPlayer;

import java.util.Vector;

/**
 * Bridges Google Play game services to Unity: clients connect one at a time and each outcome is
 * reported back through UnitySendMessage.
 */
public class GooglePlayGamesServicesWrapper implements
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	OnSignOutCompleteListener,
	OnStateLoadedListener {
	
	private static String TAG = "GPGSWrapper";
    private static String ERROR_STRING = "Error";
    private static String SUCCESS_STRING = "Success";
    private static String SIGNED_OUT_STRING = "SignedOut";
    private static String AUTH_RESULT_STRING = "GPGSOnAuthResult";
    private static String STATE_CONFLICT_STRING = "GPGSOnStateConflict";
    private static String STATE_LOADED_STRING = "GPGSOnStateLoaded";
    private static String ACHIEVEMENT_LOADED_STRING = "GPGSOnAchievementLoaded";
    
	  // What clients to use?
    public static final int CLIENT_NONE = 0x00;
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_PLUSPROFILE = 0x08;
    /**
     * CLIENT_PLUSPROFILE is not part of CLIENT_ALL, so init never requests it.
     */
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE; 
    
    // Result Resolution Code
    static final int RC_RESOLVE = 9001;
    static final int RC_UNUSED = 9002;
    
	public static String gameObjectName = null;
	
    private AchievementBuffer achievementBuffer;
    
    // The Unity Activity we're associated with
    public static Activity mParentActivity = null;

    // Dummy Activity
    public static Activity mDummyActivity = null;
    
    // Do I want to gather debug output?
    public boolean mDebugLog = false;
    
    /**
     * Holds the most recently constructed wrapper; each constructor call replaces it.
     */
    public static GooglePlayGamesServicesWrapper mCurrentWrapper = null;
    
    // Client used to interact with Google APIs
    GamesClient mGamesClient = null;
    PlusClient mPlusClient = null;
    AppStateClient mAppStateClient = null;

    // App State Information
    
    public byte[] mKey0Data = new byte[0];
    public byte[] mKey1Data = new byte[0];
    public byte[] mKey2Data = new byte[0];
    public byte[] mKey3Data = new byte[0];
    
    public byte[] mKey0ConflictData = new byte[0];
    public byte[] mKey1ConflictData = new byte[0];
    public byte[] mKey2ConflictData = new byte[0];
    public byte[] mKey3ConflictData = new byte[0];
    
    // Scopes
    String[] mScopes = null;
    
    // What clients were requested?
    int mRequestedClients = CLIENT_NONE;

    // What clients are currently connected?
    int mConnectedClients = CLIENT_NONE;

    // What client are we currently connecting?
    int mClientCurrentlyConnecting = CLIENT_NONE;

    // Invitation ID received through an invitation notification popup
    String mInvitationId;

    // automatically start sign in?
    boolean mAutoSignIn = true;

    // Whether the user has specifically requested that the sign-in process begin.
    boolean mUserInitiatedSignIn = false;

    // The connection result we got from our last attempt to sign-in.
    public static ConnectionResult mConnectionResult = null;

    // Whether an error happened during sign-in.
    boolean mSignInError = false;

    // Are we expecting the result of a resolution flow?
    boolean mExpectingActivityResult = false;

    // Are we currently signed in?
    boolean mSignedIn = false;
	
	public GooglePlayGamesServicesWrapper() {
		// The constructor reads UnityPlayer.currentActivity, so it has to run after Unity has set
		// it or the log line below throws.
		mCurrentWrapper = this;
		mParentActivity = UnityPlayer.currentActivity;

    	debugLog("ParentActivity name is " + mParentActivity.getClass().getName());
	}
	
	public void closeAchievementData() {
		if(achievementBuffer != null) { 
			achievementBuffer.close();
		}
		achievementBuffer = null;
	}
	
	/** Connects the client that has been indicated by mClientCurrentlyConnecting. */
    private void connectCurrentClient() {
        // Each connect is posted to the UI thread, so the matching callback arrives later;
        // mClientCurrentlyConnecting must stay unchanged until it does.
        switch (mClientCurrentlyConnecting) {
        case CLIENT_GAMES:
			// Connect to Games
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGamesClient.connect();
                }
            });
            break;
        case CLIENT_PLUS:

            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlusClient.connect();
                }
            });
            break;
        case CLIENT_APPSTATE:
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAppStateClient.connect();
                }
            });
            break;
		}
    }

    /**
     * Starts connecting clients, one by one. The order is: 0) GamesClient
     * 1) PlusClient 2) AppStateClient, skipping those already connected.
     */
    private void connectNextClient() {
        // do we already have all the clients we need?
        int pendingClients = mRequestedClients & ~mConnectedClients;
        if (pendingClients == 0) {
            debugLog("All clients now connected. Sign-in successful.");
            succeedSignIn();
            return;
        }

        // which client should be next to be connected?
        if (mGamesClient != null && (pendingClients & CLIENT_GAMES) != 0) {
            debugLog("Connecting GamesClient.");
            mClientCurrentlyConnecting = CLIENT_GAMES;
        } else if (mPlusClient != null && (pendingClients & CLIENT_PLUS) != 0) {
            debugLog("Connecting PlusClient.");
            mClientCurrentlyConnecting = CLIENT_PLUS;
        } else if (mAppStateClient != null && (pendingClients & CLIENT_APPSTATE) != 0) {
            debugLog("Connecting AppStateClient.");
            mClientCurrentlyConnecting = CLIENT_APPSTATE;
        } else {
            // Only reachable when a requested client was never built, e.g. signIn before init.
            throw new AssertionError("Not all clients connected, yet no one is next. R=" +
                    mRequestedClients + ", C=" + mConnectedClients);
        }
        connectCurrentClient();
    }

	private void debugLog(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
	
	/**
	 * Gets the loaded achievement data as a semicolon delimited string with one
	 * entry per achievement:
	 * name;id;state;type;
	 * followed by currentSteps;totalSteps; for incremental achievements (type 1).
	 *
	 * @return	the formatted string, or an empty string if no achievements are loaded
	 */
	public String getAchievementData() {
		if(achievementBuffer != null) {
			StringBuilder builder = new StringBuilder();
			for(Achievement a : achievementBuffer) {
				// Fields are joined with no escaping, so a name that contains ';' shifts every
				// field after it for the parser on the Unity side.
				builder.append(a.getName() + ";" + a.getAchievementId() + ";" + a.getState() + ";" + a.getType() + ";");
			    // Type 1 marks an incremental achievement here, which adds two more fields to its
			    // entry.
			    if(a.getType() == Achievement.TYPE_INCREMENTAL) {
			    	builder.append(a.getCurrentSteps() + ";" + a.getTotalSteps() + ";");
			    }
			}
			return builder.toString();
		} else {
			return "";
		}
	}
	
	/**
	 *  Get Data Structures
	 */
	public String getConflictData(int keyNum) {
		String toReturn = null;
		// Keys outside 0 to 3 return null rather than an encoded string.
		switch(keyNum) {
		case 0:
			toReturn = Base64.encodeToString(mKey0ConflictData, Base64.DEFAULT);
			break;
		case 1:
			toReturn = Base64.encodeToString(mKey1ConflictData, Base64.DEFAULT);
			break;
		case 2:
			toReturn = Base64.encodeToString(mKey2ConflictData, Base64.DEFAULT);
			break;
		case 3:
			toReturn = Base64.encodeToString(mKey3ConflictData, Base64.DEFAULT);
			break;
		}
		// Returns the server copy stored by the last conflict, or the resolved bytes after
		// resolveState.
		return toReturn;
	}
	
	public String getLoadedData(int keyNum) {
		String toReturn = null;
		switch(keyNum) {
		case 0:
			toReturn = Base64.encodeToString(mKey0Data, Base64.DEFAULT);
			break;
		case 1:
			toReturn = Base64.encodeToString(mKey1Data, Base64.DEFAULT);
			break;
		case 2:
			toReturn = Base64.encodeToString(mKey2Data, Base64.DEFAULT);
			break;
		case 3:
			toReturn = Base64.encodeToString(mKey3Data, Base64.DEFAULT);
			break;
		}
		return toReturn;
	}
	
	/**
	 * Also turns off automatic sign-in, so later connects wait for an explicit signIn.
	 */
	private void giveUp() {
        mSignInError = true;
        mAutoSignIn = false;
        debugLog("giveUp: giving up on connection. " + (mConnectionResult == null ? "(no connection result)" :
                ("Status code: " + mConnectionResult.getErrorCode())));

		if(mConnectionResult != null) {
			UnitySendMessageSafe(AUTH_RESULT_STRING, ERROR_STRING + mConnectionResult.getErrorCode());
		}
		else {
			Log.e("GameHelper", "giveUp() called with no mConnectionResult");
            UnitySendMessageSafe(AUTH_RESULT_STRING, ERROR_STRING);
		}
    }
	
	public boolean hasAuthorised()
	{
		return mSignedIn;
	}
	
	public void incrementAchievement(String achievementId, int increment) {
		if(mSignedIn) {
			mGamesClient.incrementAchievement(achievementId, increment);
		}
	}
	
	/**
	 *  Logging In
	 */
	public boolean init(Activity parent_activity) {

		if (parent_activity == null) {
			Log.d(TAG, "ParentActivity handle required");
			return false;
		}
		mParentActivity = parent_activity;
    	debugLog("ParentActivity name is " + mParentActivity.getClass().getName());	

		// Scopes are taken from the requested clients, so every client is built with all three
		// scopes.
		mRequestedClients = CLIENT_ALL;
        Vector<String> scopesVector = new Vector<String>();		
		
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            scopesVector.add("https://www.googleapis.com/auth/games");
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            scopesVector.add("https://www.googleapis.com/auth/plus.login");
        }
        if ((mRequestedClients & CLIENT_APPSTATE) != 0) {
            scopesVector.add("https://www.googleapis.com/auth/appstate");
        }

        mScopes = new String[scopesVector.size()];
        scopesVector.copyInto(mScopes);

		// Create Google API Clients
       mGamesClient = new GamesClient.Builder(mParentActivity, this, this)
                .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setScopes(mScopes)
                .create();
       mPlusClient = new PlusClient.Builder(mParentActivity, this, this)
               .setScopes(mScopes)
               .build();        
       mAppStateClient = new AppStateClient.Builder(mParentActivity, this, this)
       .setScopes(mScopes)
       .create();
		return true;
	}
  
	/** Disconnects the given clients. */
    private void killConnections(int whatClients) {
        if ((whatClients & CLIENT_GAMES) != 0 && mGamesClient != null && mGamesClient.isConnected()) {
            // The bit is cleared before disconnect so connectNextClient treats this client as
            // pending on the next sign-in.
            mConnectedClients &= ~CLIENT_GAMES;
            mGamesClient.disconnect();
        }
        if ((whatClients & CLIENT_PLUS) != 0 && mPlusClient != null && mPlusClient.isConnected()) {
            mConnectedClients &= ~CLIENT_PLUS;
            mPlusClient.disconnect();
        }
        if ((whatClients & CLIENT_APPSTATE) != 0 && mAppStateClient != null && mAppStateClient.isConnected()) {
            mConnectedClients &= ~CLIENT_APPSTATE;
            mAppStateClient.disconnect();
        }
    }
	
	public void loadAchievements() {
		mGamesClient.loadAchievements(new OnAchievementsLoadedListener() {
			@Override
			public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {

				// The buffer from an earlier load is closed first. On success the new buffer is kept
				// until closeAchievementData; on failure it is closed here at once.
				closeAchievementData();
				if(statusCode == GamesClient.STATUS_OK) {
					achievementBuffer = buffer;
					UnitySendMessageSafe(ACHIEVEMENT_LOADED_STRING, SUCCESS_STRING);
				}
				else {
					UnitySendMessageSafe(ACHIEVEMENT_LOADED_STRING, ERROR_STRING);
					buffer.close();
				}
				
			}
		}, false);
	}
	
	// Load from Cloud
	public void loadFromCloud(int keyNum) {
		mAppStateClient.loadState(this,keyNum);
	}
	
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // Only RC_RESOLVE is handled; results for RC_UNUSED from the achievement and leaderboard
        // screens are ignored.
        if (requestCode == RC_RESOLVE) {
            // We're coming back from an activity that was launched to resolve a
            // connection problem. For example, the sign-in UI.
            mExpectingActivityResult = false;
            debugLog("onActivityResult, req " + requestCode + " response " +
                    responseCode);
            if (responseCode == Activity.RESULT_OK) {
                // Ready to try to connect again.
                debugLog("responseCode == RESULT_OK. So connecting.");
                	// Retries only the client that failed; if it connects, onConnected carries on
                	// with the rest.
                	connectCurrentClient();
            } else {
                // Whatever the problem we were trying to solve, it was not
                // solved. So give up and report an error.
                debugLog("responseCode != RESULT_OK, so not reconnecting.");
                giveUp();
            }
        }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
        debugLog("onConnected: connected! client=" + mClientCurrentlyConnecting);

        // update the clients we are connected to
        mConnectedClients |= mClientCurrentlyConnecting;

        // if this is the GamesClient, check the connection hint for an invitation
        if (mClientCurrentlyConnecting == CLIENT_GAMES && connectionHint != null) {
            debugLog("onConnected: connection hint provided. Checking for invite.");
            Invitation inv = connectionHint.getParcelable(GamesClient.EXTRA_INVITATION);
            if (inv != null && inv.getInvitationId() != null) {
                // retrieve and cache the invitation ID
                debugLog("onConnected: connection hint has a room invite!");
                mInvitationId = inv.getInvitationId();
                debugLog("Invitation ID: " + mInvitationId);
            }
        }

        // connect the next client in the queue, if any
        connectNextClient();
	
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
         mConnectionResult = result;
         debugLog("onConnectionFailed: result " + result.getErrorCode());
         // Every failure is stored in the static mConnectionResult so DummyActivity can reach it.
         if (result.hasResolution()) {
             // This problem can be fixed. So let's try to fix it.
             resolveConnectionResult();
         } else {
             // It's not a problem we can solve, so report an error.
             UnitySendMessageSafe(AUTH_RESULT_STRING, ERROR_STRING);
         }
	}

  @Override
    public void onDisconnected() {
        debugLog("onDisconnected.");
        
        // Any client that disconnects resets the whole sign-in state and clears all connected
        // bits.
        mConnectionResult = null;
        mAutoSignIn = false;		
        mSignedIn = false;		
        mSignInError = false;
        mInvitationId = null;
        mConnectedClients = CLIENT_NONE;
	
        UnitySendMessageSafe(AUTH_RESULT_STRING, SIGNED_OUT_STRING);		
    }
    
    @Override
    public void onSignOutComplete() {
    	if(mGamesClient.isConnected()) {
    		mGamesClient.disconnect();
    	}
    	
        UnitySendMessageSafe(AUTH_RESULT_STRING, SIGNED_OUT_STRING);	
    }

    @Override
    public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
        Log.e(TAG, "Conflict arose in data for key " + stateKey);
		switch(stateKey) {
		case 0:
			// Local data replaces the loaded slot and server data goes to the conflict slot, so
			// Unity can read both before calling resolveState.
			mKey0Data = localData;
			mKey0ConflictData = serverData;
			break;
		case 1:
			mKey1Data = localData;
			mKey1ConflictData = serverData;
			break;
		case 2:
			mKey2Data = localData;
			mKey2ConflictData = serverData;
			break;
		case 3:
			mKey3Data = localData;
			mKey3ConflictData = serverData;
			break;
		default:
			break;
		}
        // Unity gets only the resolved version; it must send that same version back to
        // resolveState.
        UnitySendMessageSafe(STATE_CONFLICT_STRING, resolvedVersion);
    }

    @Override
    public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
    	if(statusCode != AppStateClient.STATUS_OK)
    	{
    		Log.e(TAG, "Error in loading key data " + stateKey + " " + statusCode);

    		// A failed load always reports a length of 0 and leaves the slot holding its old data.
    		UnitySendMessageSafe(STATE_LOADED_STRING, ERROR_STRING+";"+stateKey+";"+0);
    	}
    	else
    	{
    		switch(stateKey) {
    		case 0:
    			mKey0Data = localData;
    			break;
    		case 1:
    			mKey1Data = localData;
    			break;
    		case 2:
    			mKey2Data = localData;
    			break;
    		case 3:
    			mKey3Data = localData;
    			break;
    		default:
    			break;
    		}
    		
    		// Reply format is status;key;byteCount; the length is read from localData, so a null
    		// payload would throw.
    		UnitySendMessageSafe(STATE_LOADED_STRING, SUCCESS_STRING+";"+stateKey+";"+localData.length);
    	}
    }
    
    /**
     * Attempts to resolve a connection failure by launching the DummyActivity,
     * which handles the resolution UI.
     */
    private void resolveConnectionResult() {
        debugLog("resolveConnectionResult: trying to resolve result: " + mConnectionResult);
        // The result is shown in DummyActivity launched under RC_UNUSED; onActivityResult reacts
        // to RC_RESOLVE only, so that reply has to come back through another path.
        if (mConnectionResult.hasResolution()) {
        	debugLog("result has resolution. Starting it.");
        	try {
                // We try to launch the resolution for the current failure.
        		mExpectingActivityResult = true;
                debugLog("Resolving intent with activity " + mParentActivity);
        		Intent intent = new Intent(mParentActivity, DummyActivity.class);                 
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        		mParentActivity.startActivityForResult(intent, RC_UNUSED);
        	} catch (Exception e) {
        			// The resolution could not be started, so we just start
        			// connecting from scratch.
        			debugLog("SendIntentException.");
        			connectCurrentClient();
        	}
        }
        else {
        	debugLog("resolveConnectionResult: result has no resolution. Giving up.");
        	giveUp();
        }
    }
    
    public void resolveState(int stateKey, String resolvedVersion, String bytes) {
        debugLog("Length of bytes received " + bytes.length());
        // The slot and its conflict copy both take the chosen bytes so later reads agree until the
        // next load or conflict.
        byte[] currentByte = Base64.decode(bytes, Base64.DEFAULT);
		switch(stateKey) {
		case 0:
			mKey0Data = currentByte;
			mKey0ConflictData = currentByte;
			break;
		case 1:
			mKey1Data = currentByte;
			mKey1ConflictData = currentByte;
			break;
		case 2:
			mKey2Data = currentByte;
			mKey2ConflictData = currentByte;
			break;
		case 3:
			mKey3Data = currentByte;
			mKey3ConflictData = currentByte;
			break;
		default:
			break;
		}
    	mAppStateClient.resolveState(this, stateKey, resolvedVersion, currentByte);
    }
    
    public void revealAchievement(String achievementId) {
    	if(mSignedIn) {
        	mGamesClient.revealAchievement(achievementId);
    	}
    }
    
    public void saveToCloud(int keyNum, String bytes) {
        debugLog("Length of bytes received " + bytes.length());
    	mAppStateClient.updateState(keyNum, Base64.decode(bytes, Base64.DEFAULT));
    }
    
    public void showAchievements() {
    	if(mSignedIn) {
    		Intent intent = mGamesClient.getAchievementsIntent();
	        if(intent != null) 
	        	mParentActivity.startActivityForResult(intent, RC_UNUSED);
    	}
    }
    
    public void showAllLeaderBoards() {
    	if(mSignedIn) {
	        Intent intent = mGamesClient.getAllLeaderboardsIntent();
	        if(intent != null) 
	        	mParentActivity.startActivityForResult(intent, RC_UNUSED);
    	}
    }
    
    public void showLeaderBoards(String leaderBoardId) {
    	if(mSignedIn) {
	        Intent intent = mGamesClient.getLeaderboardIntent(leaderBoardId);
	        if(intent != null) 
	        	mParentActivity.startActivityForResult(intent, RC_UNUSED);
    	}
    }

	public boolean signIn() {
		if (!hasAuthorised()) {
			// Clears the connected bits so every requested client is connected again, starting
			// with GamesClient.
			mConnectedClients = CLIENT_NONE;
			connectNextClient();
		}
		// Always returns true; the outcome arrives later as a GPGSOnAuthResult message.
		return true;
	}
	/**
	 *  Logging Out
	 */
	public void signOut() {
        mConnectionResult = null;
        mAutoSignIn = false;		
        mSignedIn = false;		
        mSignInError = false;

        if (mPlusClient != null && mPlusClient.isConnected()) {
            // clear the default account in order to allow the user to potentially choose a
            // different account from the account chooser

            mPlusClient.clearDefaultAccount();
        }
        if(mGamesClient != null && mGamesClient.isConnected()) {
        	// GamesClient is left connected here and dropped in onSignOutComplete after the
        	// sign-out call finishes.
        	mGamesClient.signOut(this);
        }
        // the GamesClient is disconnected in onSignOutComplete
        killConnections(CLIENT_PLUS | CLIENT_APPSTATE);
    }

	/**
	 *  Silent Connection
	 */
	public boolean silentSignIn() {
		return signIn();
	}
	
	public void submitScore(String leaderboardId, long score) {
		if(mSignedIn)
			mGamesClient.submitScore(leaderboardId, score);
	}
	  
	/**
     * Called when we are connected to the clients.
     */
    private void succeedSignIn() {
        debugLog("All requested clients connected. Sign-in succeeded!");

        mSignedIn = true;
        mSignInError = false;
        mAutoSignIn = true;
        mUserInitiatedSignIn = false;

		UnitySendMessageSafe(AUTH_RESULT_STRING, SUCCESS_STRING);		
    }
    
    private void UnitySendMessageSafe(String callbackName, String message) {
    	// Messages are dropped silently until gameObjectName is set.
    	if(gameObjectName != null && callbackName != null)
    		UnityPlayer.UnitySendMessage(gameObjectName, callbackName, message);
    }
	
	/**
	 *  Achievements
	 */
	public void unlockAchievement(String achievementId) {
		if(mSignedIn)
			mGamesClient.unlockAchievement(achievementId);
	}
}
