/*
 * Implements InterfaceIAP for Google Play as a three-step purchase. payForProduct checks readiness
 * and network, addPayment asks the order server for an order id, and payInSDK opens the Play
 * purchase dialog with that id as the developer payload. The constructor starts GoogleWrapper
 * initialisation on the main thread, with callbacks that forward into payResult. GoogleWrapper
 * then handles the activity result and the server notification: it gets the target from
 * getNotifyURL and reports back through payResult on this object. mOrderId is shared state, set by
 * the latest successful order request.
 */
package com.elravik.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineGoogle implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineGoogle";
	private Activity    mActivity = null;
	private InterfaceIAP mIAPOnline = null;
	/**
	 * Overwritten by each successful order request; getBuyIntent and getOrderId read whatever is
	 * current, so overlapping payments share one value.
	 */
	private String mOrderId = "";
	/**
	 * Base address handed to IAPWrapper.replaceNotifyURL in getNotifyURL; it is public, so it can
	 * be changed before a purchase.
	 */
	public String notifyUrl = "http://pay.payments.example/v5/GoogleplayPayNotice/payNotice/"; 
	
	public IAPOnlineGoogle(Context context) {
		// The context must be an Activity, or this cast throws; construction also starts SDK
		// initialisation at once.
		mActivity = (Activity)context;
		// This instance is the identity passed to initSDK and to IAPWrapper.onPayResult.
		mIAPOnline = this;
		
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	/*********Configuration interface**************/
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Init success and failure both go through payResult with the codes GoogleWrapper
				// chooses, so callers receive them like payment results.
				ILoginCallback initCallback = new ILoginCallback() {

					@Override
					public void onFailed(int ret, String msg) {
						payResult(ret, msg);
					}

					@Override
					public void onSuccessed(int ret, String msg) {
						payResult(ret, msg);
					}
				};
				if(!GoogleWrapper.getInstance().initSDK(mActivity, cpInfo, initCallback, mIAPOnline)) {
		    		payResult(6, "initSDK return false!");
		    	}	
			}
		});
		
    }
	
	/*********Payment interface******************/
	@Override
	public void payForProduct(final Hashtable<String, String> cpInfo) {
		LogD("payForProduct: " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				// These checks fail fast with codes 1 and 3 before any order request is sent.
				if(!GoogleWrapper.getInstance().isInited()) {
					payResult(1, "inited failed!");
					return;
				}
				
				if(!PluginHelper.networkReachable(mActivity)) {
					payResult(3, "Network not available!");
					return;
				}
				addPayment(cpInfo);	
			}
		});
		
	}
	
	/**
	 * 向AnySdk服务器获取交易 id
	 * @param info    产品信息
	 */
	private void addPayment(final Hashtable<String, String> info) {
		// Role_Id serves as the user id for the order request; a null order info ends the payment
		// with code 1.
		String userID = info.get("Role_Id");
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(info, userID);
		if (orderInfo == null) {
			payResult(1, "getOrderInfo error");
			return;
		}
		orderInfo.put("plugin_id", getPluginId());
		LogD("orderInfo:" + orderInfo.toString());
		IAPWrapper.getPayOrderId(mActivity, orderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String msg) {
				LogD(msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					// Only an exact, case-sensitive "ok" proceeds. A missing "data" or "order_id"
					// throws JSONException, which is reported as code 1.
					if(status != null && status.equals("ok")) {
						JSONObject dataJsonObj = jsonObject.getJSONObject("data");
						mOrderId = dataJsonObj.getString("order_id");
						
						//向google付费
						payInSDK(info);
					}
					else {
						// 后台返回了错误码
						payResult(1, msg);
					}
					
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, "getPayOrderId onResponse error");
				}
			}
			
			@Override
			public void onError() {
				payResult(3, "onError");
				
			}
		});
		
	}
	
	
	/**
	 *  向google服务器付费
	 */
	private void payInSDK(final Hashtable<String, String> productInfo) {
		try{
			String productId = productInfo.get("Product_Id");
			LogD("pay params:" + productId);
			
			// If GP_Service is still null (not connected or disconnected), the
			// NullPointerException is caught by the generic handler below and reported as "pay
			// failed".
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// mOrderId goes in as the developer payload, tying the Play purchase to
						// the server order.
						Bundle buyIntentBundle = GoogleWrapper.getInstance().GP_Service.getBuyIntent(3, mActivity.getPackageName(), productId, "inapp", mOrderId);
						LogD("buyIntentBundle: " + buyIntentBundle.toString());
						int response = buyIntentBundle.getInt("RESPONSE_CODE");
						LogD("response: " + response);
						if(response == 0) {
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							LogD("pendingIntent.getIntentSender() = " + pendingIntent.getIntentSender());
							// The same 14386 request code is matched in GoogleWrapper's
							// onActivityResult, which picks up the result.
							mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 14386, new Intent(), 0, 0, 0);
						}
						else {
							// Codes 1 to 7 get a text, and any other nonzero code gives an empty
							// message; all are reported as 1. For example, response 7 gives
							// payResult(1, "Failure to purchase since item is already owned").
							String msg = "";
							switch(response) {
								case 	1: msg = "User pressed back or canceled a dialog"; break;
								case	2: msg = "Network connection is down"; break;
								case	3: msg = "Billing API version is not supported for the type requested"; break;
								case	4: msg = "Requested product is not available for purchase"; break;
								case	5: msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest"; break;
								case	6: msg = "Fatal error during the API action"; break;
								case	7: msg = "Failure to purchase since item is already owned"; break;
								default: break;
							}
							payResult(1, msg);
 						}
					} catch (RemoteException e) {
						LogE("RemoteException", e);
						payResult(1, "pay failed");
					} 
					catch (Exception e) {
						LogE("Exception", e);
						payResult(1, "pay failed");
					}
					
				}
			});
		}
		catch (Exception e) {
			// This catch covers only the setup before posting; errors inside the runnable are
			// caught there.
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	@Override
	public String getSDKVersion() {
		return GoogleWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return GoogleWrapper.getInstance().getPluginVersion();
		
	}

	@Override
	public String getPluginId() {
		return GoogleWrapper.getInstance().getPluginId();
	}
	
	@Override
	public String getOrderId() {
		return mOrderId;
	}
	
	public String getNotifyURL() {
		// Passes the runtime class of this object along with the base URL.
		return IAPWrapper.replaceNotifyURL(mIAPOnline.getClass(), notifyUrl);
	}


	///////////////////////////////////////////////////////////////
    //////////////// protected util functions. ///////////////////
    protected void payResult(int ret, String msg) {
		// Every outcome, init results included, goes to IAPWrapper.onPayResult with this instance
		// as the source.
		LogD("payResult: " + ret + " msg : " + msg);
    	IAPWrapper.onPayResult(mIAPOnline, ret, msg);
	}
    
    protected void LogE(String msg, Exception e) {
    	if(e == null)
    		PluginHelper.LogE(LOG_TAG, msg);
    	else
    		PluginHelper.LogE(LOG_TAG, msg, e);
    }
    
    protected void LogD(String msg) {
    	// Logging errors are swallowed so that payment flows never fail on a log call.
    	try {
    		PluginHelper.LogD(LOG_TAG, msg);
    	} catch(Exception e) {
    		LogE("LogD error", e);
    	}
    }
}
