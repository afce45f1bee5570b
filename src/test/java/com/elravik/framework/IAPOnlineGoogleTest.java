/*
 * Tests IAPOnlineGoogle through the host harness: the init results (code 5 on success, 6 when the
 * billing connection is lost) and refusals with codes 1 and 3. It also covers the purchase screen
 * with its order id, delivery of the purchase to the pay server with code 0, the notify URL param,
 * and lifecycle forwarding to both plug-ins. Each test starts a new host and reads results as the
 * scripts the game receives.
 */
package com.elravik.framework;

import static com.elravik.framework.GameHostExample.await;
import static com.elravik.framework.GameHostExample.billing;
import static com.elravik.framework.GameHostExample.host;
import static com.elravik.framework.GameHostExample.js;
import static com.elravik.framework.GameHostExample.params;
import static com.elravik.framework.GameHostExample.payServer;
import static com.elravik.framework.GameHostExample.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;

import com.elravik.framework.GameHostExample.GameActivity;
import com.unity3d.ads.android.UnityAds;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineGoogleTest {
	private GameActivity game;
	private IAPOnlineGoogle iap;

	@Before
	public void setUp() throws Exception {
		// A new host for each test, so billing, the pay server and the params start from their
		// defaults.
		game = GameHostExample.start();
	}

	private void init() throws Exception {
		iap = new IAPOnlineGoogle(game);
		// Binding completes through the main looper, which await pumps until the init result
		// arrives.
		await(() -> js().contains("g_payResultCallbck(5,\"initSDK success\");"));
	}

	/** Pays for the product and gives the pay result that the game receives. */
	private String pay(Hashtable<String, String> product) throws Exception {
		// Records the index of the first new script, so the result is read even when more scripts
		// follow it.
		int before = js().size();
		iap.payForProduct(product);
		await(() -> js().size() > before);
		return js().get(before);
	}

	/** Pays with the stand-in set to paid and gives the purchase screen's result. */
	private Intent purchase() throws Exception {
		// Marked as paid, so the plug-in goes on to start the purchase screen instead of reporting
		// a cancel.
		billing.setPaid(true);
		iap.payForProduct(product());
		await(() -> shadowOf(game).getLastIntentSenderRequest() != null);
		IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		// The plug-in starts the purchase screen with request code 14386, the same code that
		// deliver passes back.
		assertEquals(14386, request.requestCode);
		// The Intent saved in the PendingIntent serves as the screen's returned data and carries
		// INAPP_PURCHASE_DATA.
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	private String deliver(Intent data) throws Exception {
		int before = js().size();
		// Called directly, as the system would call it on return; the activity forwards it through
		// PluginWrapper.
		game.onActivityResult(14386, Activity.RESULT_OK, data);
		await(() -> js().size() > before);
		return js().get(before);
	}

	@Test
	public void hostLifecycleReachesBothPlugins() throws Exception {
		init();
		PushGetui push = new PushGetui(game);
		push.signIn();
		GameHostExample.idle();
		// Cleared first, so finding the game here again after resume shows that onResume reached
		// the push plug-in.
		UnityAds.activity = null;
		host.pause().resume();
		assertEquals(game, UnityAds.activity);
		// A result with request code 1 and no data gives exactly one GameHelper log line.
		game.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(1, ShadowLog.getLogsForTag("GameHelper").size());
		host.pause().stop();
		// Stopping the host signs the player out.
		assertFalse(push.isSignedIn());
		host.destroy();
		// Destroy unbinds the billing connection exactly once.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void initConsumesLeftOverPurchasesAndLosingTheServiceFailsPayment() throws Exception {
		billing.setPaid(true);
		// A purchase is left owned before init; init consumes it, which leaves owned empty.
		billing.getBuyIntent(3, game.getPackageName(), "gold_100", "inapp", "ORDER1");
		init();
		assertTrue(billing.owned.isEmpty());
		ServiceConnection conn = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		// Dropping the connection reports code 6, and later payments fail with code 1.
		conn.onServiceDisconnected(null);
		await(() -> js().contains("g_payResultCallbck(6,\"initSDK failed!\");"));
		assertEquals("g_payResultCallbck(1,\"inited failed!\");", pay(product()));
	}

	@Test
	public void payForProductStartsThePurchaseScreenWithTheOrderId() throws Exception {
		init();
		// billing is not set to paid here, so the purchase ends as canceled.
		assertEquals("g_payResultCallbck(1,\"User pressed back or canceled a dialog\");", pay(product()));
		JSONObject purchase = new JSONObject(purchase().getStringExtra("INAPP_PURCHASE_DATA"));
		// The plug-in's order id begins with ORDER and is sent as the purchase's developerPayload.
		assertTrue(iap.getOrderId().startsWith("ORDER"));
		assertEquals(iap.getOrderId(), purchase.getString("developerPayload"));
		assertEquals("gold_100", purchase.getString("productId"));
	}

	@Test
	public void payForProductRefusesWhatItCannotOrder() throws Exception {
		init();
		for (String key : new String[] {"Product_Id", "Product_Price", "Role_Id"}) {
			Hashtable<String, String> product = product();
			product.remove(key);
			// The key is used as the assert message, so a failure names the field whose removal
			// was not refused.
			assertEquals(key, "g_payResultCallbck(1,\"getOrderInfo error\");", pay(product));
		}
		// order_url now points at the notify endpoint, which answers with a fail status; that body
		// comes back as the message with code 1.
		params().putString("order_url", params().getString("IAPOnlineGoogle_notify_url"));
		assertEquals("g_payResultCallbck(1,\"{\\\"status\\\":\\\"fail\\\"}\");", pay(product()));
		payServer.stop();
		// With the server down the request fails, and code 3 with onError follows.
		assertEquals("g_payResultCallbck(3,\"onError\");", pay(product()));
		// Without an active network the plug-in reports a different code 3 message instead of
		// onError, so the reachability check comes before any request.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("g_payResultCallbck(3,\"Network not available!\");", pay(product()));
		// None of these refusals started the purchase screen.
		assertNull(shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void purchaseResultIsNotifiedThenConsumed() throws Exception {
		init();
		Intent data = purchase();
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// A delivered purchase reports code 0 with the purchase data quoted as one string.
		assertEquals("g_payResultCallbck(0," + JSONObject.quote(purchaseData) + ");", deliver(data));
		// The pay server received the same data as json, along with a sign field.
		assertEquals(purchaseData, payServer.lastNotice.get("json"));
		assertNotNull(payServer.lastNotice.get("sign"));
		// Consumption follows the notice asynchronously, so the test waits for it.
		await(() -> billing.owned.isEmpty());
		// Delivering the same data again gets the server's fail status with code 1.
		assertEquals("g_payResultCallbck(1,\"{\\\"status\\\":\\\"fail\\\"}\");", deliver(data));
		payServer.stop();
		// With the server down, delivery fails with code 3.
		assertEquals("g_payResultCallbck(3,\"onError\");", deliver(data));
	}

	@Test
	public void notifyUrlComesFromTheDeveloperParam() throws Exception {
		init();
		assertEquals("http://127.0.0.1:18386/notify", iap.getNotifyURL());
		params().remove("IAPOnlineGoogle_notify_url");
		// Without the param, the plug-in's own notifyUrl is used, because replaceNotifyURL falls
		// back to its url argument.
		assertEquals(iap.notifyUrl, iap.getNotifyURL());
	}

	@Test
	public void adsParamsReachTheNativeDecoder() {
		try {
			// Passes only when the call reaches nativePluginDecode with no native library bound,
			// so the error message names that method.
			AdsUtil.getAdsParams();
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage().contains("nativePluginDecode"));
			return;
		}
		// Reached only if the call returned normally.
		throw new AssertionError("no native decoder here");
	}
}
