// Stand-in for the game's Play Games sign-in helper (no Google Play services here): sign-in
// succeeds with the device's first "com.google" account (AccountManager) and fails when there is
// none; signOut and onStop end the connection.
package com.gg3824.google.gameservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private GameHelperListener mListener;
	private GoogleApiClient mClient;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient != null;
	}

	public void beginUserInitiatedSignIn() {
		Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mListener.onSignInFailed();
			return;
		}
		mClient = new GoogleApiClient(accounts[0]);
		mListener.onSignInSucceeded();
	}

	public void signOut() {
		mClient = null;
	}

	public void onStop() {
		signOut();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		Log.d("GameHelper", "onActivityResult(" + requestCode + "," + responseCode + ")");
	}
}
