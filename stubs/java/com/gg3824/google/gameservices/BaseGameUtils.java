// Stand-in for the Play Games helpers' alert: showAlert shows a plain message dialog with OK.
package com.gg3824.google.gameservices;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseGameUtils {
	public static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
