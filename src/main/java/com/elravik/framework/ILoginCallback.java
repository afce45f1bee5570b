/*
 * Reports a login's success or failure, each with a code and a message.
 */
package com.elravik.framework;

public interface ILoginCallback {
	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
