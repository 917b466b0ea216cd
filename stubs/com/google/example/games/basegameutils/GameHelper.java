package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.Sdk;

/**
 * Stand-in for Play Games' sign-in helper (a sign-in service): signed out at start; a
 * user-initiated sign-in succeeds on the main looper.
 */
public class GameHelper {
    private static final String TAG = "GameHelper";
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedIn;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs; the real helper connects its client here.
     */
    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    /**
     * Empty here; the real helper uses the result to finish a sign-in resolution.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void beginUserInitiatedSignIn() {
        Log.i(TAG, "sign-in started");
        Sdk.post(new Runnable() {
            public void run() {
                signedIn = true;
                Log.i(TAG, "signed in");
                listener.onSignInSucceeded();
            }
        });
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }
}
