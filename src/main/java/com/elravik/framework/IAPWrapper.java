/*
 * Helpers that the payment plug-ins share. getOrderInfo checks a product table and adds the user
 * id, and getPayOrderId posts that table to order_url through PluginHelper.pluginHttp.
 * replaceNotifyURL picks a notify address for each plug-in, and onPayResult hands a result code
 * and message to the game's JavaScript. None of them keeps state of its own.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class IAPWrapper {

	/** The product info with user_id, or null when the product id, price or user id is missing. */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> info, String userID) {
		if (isEmpty(info.get("Product_Id")) || isEmpty(info.get("Product_Price")) || isEmpty(userID)) {
			return null;
		}
		// The table is copied, so the caller's table never gains user_id.
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(info);
		orderInfo.put("user_id", userID);
		return orderInfo;
	}

	/** Asks the pay server at the developer param order_url for an order id. */
	public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		Hashtable<String, String> sendInfo = new Hashtable<String, String>(orderInfo);
		// When order_url is not set, get gives null and Hashtable.put throws NullPointerException
		// here, before any request starts.
		sendInfo.put("server_url", PluginHelper.getParamsInfo().get("order_url"));
		// The listener is called later on pluginHttp's own thread, not on the caller's thread.
		PluginHelper.pluginHttp(ctx, sendInfo, listener);
	}

	/** The developer param "<plug-in class>_notify_url" when set, else url. */
	public static String replaceNotifyURL(Class<?> cls, String url) {
		// For IAPOnlineGoogle the key is IAPOnlineGoogle_notify_url; an empty value counts as
		// unset.
		String param = PluginHelper.getParamsInfo().get(cls.getSimpleName() + "_notify_url");
		return isEmpty(param) ? url : param;
	}

	public static void onPayResult(InterfaceIAP adapter, final int ret, final String msg) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// With ret 0 and msg ok, the script is g_payResultCallbck(0,"ok");
				// JSONObject.quote escapes any quote inside msg with a backslash, so msg stays one
				// string literal.
				Cocos2dxJavascriptJavaBridge.evalString(String.format("g_payResultCallbck(%d,%s);", ret, JSONObject.quote(msg)));
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
