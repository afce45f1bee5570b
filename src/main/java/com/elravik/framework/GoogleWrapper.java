/*
 * Holds one shared connection to the Play billing service for the payment plugin: initSDK binds it
 * once, and mIsInited tracks whether it is ready. When the service connects, the wrapper checks
 * billing support, consumes any purchases still owned and reports to the login callback. When the
 * service drops, the reference is cleared and failure is reported. Purchase results come in
 * through the activity callback from setActivityCallback and go to the adapter's notify URL in
 * sendGPPayResult; only after the server answers "ok" is the purchase consumed with Play.
 * GP_Service stays null until the connection comes up, so initSDK must run before any purchase.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.elravik.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper {
	private static final String LOG_TAG = "GoogleWrapper";
	
	/**
	 * Created on the first getInstance call and shared by every caller; there is no locking around
	 * the null check.
	 */
	private static GoogleWrapper mInstance = null;
	
	private boolean      mIsInited       = false;
	private Activity     mActivity       = null;
	private IAPOnlineGoogle mIAPAdapter  = null;
	public String mRMB_Exchange;
	private static final String CHANNEL = "google";
	private static final String SDK_VERSION = "v3";
	private static final String PLUGIN_VERSION = "2.0.1_v3";
	private static final String PLUGIN_ID = "37";
	
	public IInAppBillingService GP_Service;   //谷歌的支付服务对象
	/**
	 * Kept so that onDestroy can unbind the same connection object that was passed to bindService.
	 */
	private ServiceConnection GP_ServiceConn; //GP服务
	
	
	public static GoogleWrapper getInstance() {
		if(mInstance == null) {
    		mInstance = new GoogleWrapper();
		}
    	return mInstance;
	}
	
    
    /**
     * Returns true at once if already inited, so the activity, adapter and callback of a repeated
     * call are ignored. Otherwise the bind is asynchronous, and the real outcome reaches
     * initCallback later from the connection callbacks.
     */
    public boolean initSDK(Activity act, Hashtable<String, String> curInfo, final ILoginCallback initCallback, InterfaceIAP adapter) {
    	if(mIsInited) 
    		return true;
    	
    	// The adapter must be an IAPOnlineGoogle; any other InterfaceIAP throws ClassCastException
    	// here.
    	mIAPAdapter = (IAPOnlineGoogle)adapter;
    	mActivity = act;
		// Missing "RMB_Exchange" falls back to the string "1".
		mRMB_Exchange = curInfo.get("RMB_Exchange");
		if (mRMB_Exchange == null) {
			mRMB_Exchange = "1";
		}

		GP_ServiceConn = new ServiceConnection() {   
			@Override  
            public void onServiceDisconnected(ComponentName name) {  
				// Clearing the service and the flag makes payForProduct reject new payments until
				// the service connects again.
				GP_Service = null;  
				mIsInited = false;
				initCallback.onFailed(6, "initSDK failed!");
            }  
            @Override  
            public void onServiceConnected(ComponentName name, IBinder service) {  
            	 GP_Service = IInAppBillingService.Stub.asInterface(service);  
				try {
					// Both checks use billing API version 3 and their return codes are ignored;
					// only a RemoteException counts as failure.
					GP_Service.isBillingSupported(3, mActivity.getPackageName(), "inapp");
					GP_Service.isBillingSupported(3, mActivity.getPackageName(), "subs");
					mIsInited = true;
					// Leftover purchases are consumed before success is reported, so earlier items
					// are cleared before the caller can buy again.
					cleanUnconsumedProduct();
					initCallback.onSuccessed(5, "initSDK success");
				} catch (RemoteException e) {
					mIsInited = false;
					LogE("isBillingSupported error", e);
					initCallback.onFailed(6, "isBillingSupported error");
				}
            }               
		};  
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");  
		// The explicit package limits the bind to the Play Store app; newer Android versions
		// reject implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		mActivity.bindService(serviceIntent, GP_ServiceConn, Context.BIND_AUTO_CREATE); 
		
		setActivityCallback();
		mIsInited = true;
    	return mIsInited;
    }
	
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			public void onStop() {
				
			}
			
			public void onResume() {
				
			}
			
			public void onRestart() {
				
			}
			
			public void onNewIntent(Intent intent) {
				
			}
			
			public void onDestroy() {
				// Unbinds only while a service is held; after a disconnect GP_Service is null and
				// no unbind is attempted.
				if (GP_Service != null)  
		        {  
					mActivity.unbindService(GP_ServiceConn);  
		        }
			}
			
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// 14386 is the request code that payInSDK passes to startIntentSenderForResult.
				// Cancelled or non-OK results are dropped without calling payResult.
				if(requestCode == 14386 && resultCode == Activity.RESULT_OK){
					LogD("Pay result: " + data.toString());
					// A missing RESPONSE_CODE defaults to 0, which counts as success.
					int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
					if (responseCode == 0) {
						String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
						String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
						
						//向cp发通知和标记为已付费
						sendGPPayResult(purchaseData, dataSignature);
					}
				}
			}
			
			public void onPause() {
				
			}
		});
	}
	
	/**
	 * Posts the purchase JSON and its signature to the adapter's notify URL. It reports 3 on a
	 * transport error, 1 with the raw response when the status is not "ok", and 0 with the
	 * purchase data otherwise.
	 */
	public void sendGPPayResult(final String purchaseData, String dataSignature) {
		Hashtable<String, String> sendInfo = new Hashtable<String, String>();
		sendInfo.put("json", purchaseData);
		sendInfo.put("sign", dataSignature);
		sendInfo.put("server_url", mIAPAdapter.getNotifyURL());
		
		LogD("notifyElraVikServer params:" + sendInfo.toString());
		PluginHelper.pluginHttp(mActivity, sendInfo, new SdkHttpListener() {
			
			@Override
			public void onResponse(String response) {
				LogD("sendToElraVik response:" + response);
				// If the response isn't JSON or has no "status", status stays null and the check
				// below reports failure.
				String status = null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
				} catch (Exception e) {
					LogE("onResponse error", e);
				}
				// equalsIgnoreCase also accepts "OK" or "Ok".
				if (!"ok".equalsIgnoreCase(status)) {
					mIAPAdapter.payResult(1, response);
					return;
				}
				mIAPAdapter.payResult(0, purchaseData);
				// A failed consume is only logged; the purchase stays owned until
				// cleanUnconsumedProduct runs on the next connection.
				try {
					//向谷歌消耗付费表述已反馈货物
					 String GPToken = new JSONObject(purchaseData).getString("purchaseToken");  
					 GP_Service.consumePurchase(3, mActivity.getPackageName(), GPToken);  
				} catch (Exception e) {
					LogE("onResponse error", e);
				}
			}
			
			@Override
			public void onError() {
				LogD("sendToElraVik onError");
				mIAPAdapter.payResult(3, "onError");
			}
		});
	}

	public boolean isInited() {
    	return mIsInited;
    }
    
	public String getSDKVersion() {
    	return SDK_VERSION;
    }
    
	public String getPluginVersion() {
    	return PLUGIN_VERSION;
    }
    
	public String getPluginId() {
    	return PLUGIN_ID;
    }
    
    protected void LogE(String msg, Exception e) {
    	// With a null exception only the message is logged.
    	if(e == null)
    		PluginHelper.LogE(LOG_TAG, msg);
    	else
    		PluginHelper.LogE(LOG_TAG, msg, e);
    }
    
    protected void LogD(String msg) {
    	// Logging errors are swallowed so that a failing logger cannot break a payment flow.
    	try {
    		PluginHelper.LogD(LOG_TAG, msg);    		
    	} catch(Exception e) {
    		LogE("LogD error", e);
    	}
    }
    
    /**
     * Consumes every owned "inapp" purchase, whether or not the server was notified. The null
     * continuation token means only the first page of results is handled.
     */
    private void cleanUnconsumedProduct() {
    	//清除掉那些用户没有消耗掉的虚拟货物
    	 if (GP_Service != null)  
         {  
             try {
				Bundle ownedItems = GP_Service.getPurchases(3, mActivity.getPackageName(), "inapp", null);  
				 int response = ownedItems.getInt("RESPONSE_CODE");  
				 if (response == 0) {  
				     ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");  
				     LogD("purchaseDataList.size = " + (purchaseDataList == null ? 0 : purchaseDataList.size()));
				     if(purchaseDataList != null && purchaseDataList.size() > 0) {
				    	 for (int i = 0; i < purchaseDataList.size(); ++i) {  
				    		 String purchaseData = purchaseDataList.get(i);
				    		 // Null entries are skipped. A JSON error on one entry ends the whole
				    		 // loop, because the catch sits outside it.
				    		 if (purchaseData != null) {
								String token = new JSONObject(purchaseData).getString("purchaseToken");
							    GP_Service.consumePurchase(3, mActivity.getPackageName(), token);
				    		 }
				    	 }
				     }
			     } 
			} catch (RemoteException e) {
				LogE("cleanUnconsumedProduct error", e);
			} catch (JSONException e) {
				LogE("cleanUnconsumedProduct error", e);
			}  
         }
    	else {
    		LogD("GP_Service is null");
    	}
	}
}
