// Stand-in for Google Play's billing service (no Play Store here). It answers unpaid: getBuyIntent
// gives RESPONSE_CODE 1 until a test's own call sets it to paid. Then it owns the product and gives
// a BUY_INTENT whose intent holds what the purchase screen returns (RESPONSE_CODE,
// INAPP_PURCHASE_DATA and an INAPP_DATA_SIGNATURE signed with its own key); getPurchases lists what
// is owned and consumePurchase removes it by its token.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final Context mContext;
	private KeyPair mKeys;
	private boolean mPaid = false;

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always 0 whatever the version or type, while Play answers 3 when the api version or type
		// is unsupported.
		return 0;
	}

	/**
	 * Ownership is never checked: Play answers 7 (already owned) for an unconsumed sku, but here
	 * each paid call adds another purchase.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", mPaid ? 0 : 1);
		if (!mPaid) {
			return result;
		}
		String token = UUID.randomUUID().toString();
		Map<String, Object> purchase = new HashMap<String, Object>();
		purchase.put("orderId", "GPA." + token);
		purchase.put("packageName", packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", developerPayload);
		purchase.put("purchaseToken", token);
		String data = new JSONObject(purchase).toString();
		try {
			if (mKeys == null) {
				mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(mKeys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		} catch (Exception e) {
			throw new RemoteException(e.toString());
		}
		owned.put(token, data);
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// Only the data list is returned; Play also returns INAPP_PURCHASE_ITEM_LIST and
		// INAPP_DATA_SIGNATURE_LIST.
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
