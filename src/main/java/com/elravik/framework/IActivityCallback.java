/*
 * Hooks that a plug-in registers with PluginWrapper.setActivityCallback to receive the host
 * activity's results and lifecycle.
 */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onPause();

	public void onRestart();

	public void onResume();

	public void onStop();
}
