// Stand-in for the game's Play Games sign-in helper (no Google Play services here): sign-in
// succeeds with the device's first "com.google" account (AccountManager) and fails when there is
// none; signOut ends it, onStop disconnects and onStart connects the signed-in account again.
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
	private Account mAccount;

	/**
	 * clientsToUse is ignored here, while the Play Games GameHelper picks from it which APIs its
	 * client connects to.
	 */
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
		mAccount = accounts[0];
		onStart(mActivity);
	}

	public void signOut() {
		mClient = null;
		mAccount = null;
	}

	public void onStart(Activity activity) {
		if (mAccount != null) {
			mClient = new GoogleApiClient(mAccount);
			mListener.onSignInSucceeded();
		}
	}

	public void onStop() {
		mClient = null;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		Log.d("GameHelper", "onActivityResult(" + requestCode + "," + responseCode + ")");
	}
}
