/*
 * Process-wide static state shared by all plug-ins: the host context, the engine's GL view and the
 * registered activity callbacks. Every host forwarder loops over the same callback list. The two
 * post helpers choose the thread that a runnable runs on.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The host's entry to the framework: it gives its activity with init, the engine's view with
 * setGLSurfaceView, and forwards its activity results and lifecycle to the plug-ins' callbacks.
 */
public class PluginWrapper {
	/**
	 * The context is null until init, and each init replaces it, so a new activity takes over from
	 * the old one.
	 */
	private static Context sContext = null;
	private static GLSurfaceView sGLSurfaceView = null;
	/**
	 * Callbacks run in the order they were registered, and one added twice is called twice. If a
	 * callback registers another while the list is being walked, the loop throws
	 * ConcurrentModificationException.
	 */
	private static final ArrayList<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallbacks.add(callback);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : sCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onResume() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onResume();
		}
	}

	public static void onRestart() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onRestart();
		}
	}

	public static void onStop() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onStop();
		}
	}

	public static void onDestroy() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onDestroy();
		}
	}

	public static void runOnMainThread(Runnable r) {
		// This always posts, even when called from the main thread, so the runnable runs on a
		// later turn of the looper.
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void runOnGLThread(Runnable r) {
		// Without a view set, GL work runs on the main thread instead.
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			runOnMainThread(r);
		}
	}
}
