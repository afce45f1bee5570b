/*
 * Receives the outcome of PluginHelper.pluginHttp on that method's worker thread: either the
 * response body text or onError.
 */
package com.elravik.Util;

public interface SdkHttpListener {
	public void onResponse(String response);

	public void onError();
}
