/*
 * Shared services for plug-ins, built on the context that PluginWrapper.init stores. They cover
 * developer params read from manifest meta-data, the debuggable flag, the app label, a network
 * check, a form POST that runs on its own thread and reports to an SdkHttpListener, and log
 * wrappers. Methods that read PluginWrapper.getContext need init to have run first; before it, the
 * context is null and they throw NullPointerException.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class PluginHelper {

	/** The developer params: the app's manifest meta-data, each value as a string. */
	public static Hashtable<String, String> getParamsInfo() {
		// The table is built fresh on each call, so later meta-data changes are seen and a caller
		// can change the table without affecting anyone else.
		Hashtable<String, String> params = new Hashtable<String, String>();
		try {
			Context ctx = PluginWrapper.getContext();
			// Only NameNotFoundException is caught; a null context throws NullPointerException out
			// of this method.
			Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// An app without meta-data gives an empty table, so every lookup returns null.
			if (metaData != null) {
				for (String key : metaData.keySet()) {
					// String.valueOf turns non-string values into text: an integer 7 becomes "7"
					// and a boolean true becomes "true".
					params.put(key, String.valueOf(metaData.get(key)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogE("PluginHelper", "getParamsInfo error", e);
		}
		return params;
	}

	public static boolean getDebugModeStatus() {
		return (PluginWrapper.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getApplicationName() {
		Context ctx = PluginWrapper.getContext();
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}

	public static boolean networkReachable(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// When there is no active network the info is null, so the result is false rather than an
		// exception.
		return info != null && info.isConnected();
	}

	/** POSTs every field but server_url to server_url, on a background thread. */
	public static void pluginHttp(Context ctx, final Hashtable<String, String> info, final SdkHttpListener listener) {
		// Each call starts a new thread and the listener runs on it, so listener code that needs
		// the main or GL thread must post there itself, for example with
		// PluginWrapper.runOnGLThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					StringBuilder form = new StringBuilder();
					// Hashtable iteration order is unspecified, so the order of fields in the body
					// is not fixed.
					for (Map.Entry<String, String> e : info.entrySet()) {
						if (!e.getKey().equals("server_url")) {
							// The & goes before every field except the first, and keys and values
							// are form-encoded in UTF-8. For example, {Product_Id=gold_100, note=a
							// b} gives Product_Id=gold_100&note=a+b, with the fields in either
							// order.
							form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
						}
					}
					// A missing server_url makes new URL(null) throw MalformedURLException, which
					// the catch turns into onError.
					HttpURLConnection conn = (HttpURLConnection) new URL(info.get("server_url")).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200, including other 2xx codes, is treated as a
					// failure.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					in.close();
				} catch (Exception e) {
					LogE("PluginHelper", "pluginHttp error", e);
					listener.onError();
					return;
				}
				// onResponse is called outside the try, so an exception it throws ends this thread
				// instead of being turned into onError.
				listener.onResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
			}
		}).start();
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
