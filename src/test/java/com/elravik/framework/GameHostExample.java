/*
 * A harness that the plug-in tests share through static imports. start() resets static state that
 * would otherwise leak between tests and builds a fresh host, and params() edits the developer
 * params in place. idle() and await() pump the main looper, and js() reads back the scripts that
 * the game received.
 */
package com.elravik.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.elravik.payserver.PayServerStandIn;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.ads.android.UnityAds;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's side, as its host does it: a game activity that starts the framework and forwards its
 * results and lifecycle to PluginWrapper. start() gives the device its parts (the billing stand-in
 * behind the bind Intent, a Google account, WeChat installed), starts the pay server stand-in on
 * the port of the order_url param, and starts the game activity. The example creates both plug-ins,
 * calls their methods as the game's JavaScript would, and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// From onCreate on, the framework's context is this activity; each start() replaces
			// it.
			PluginWrapper.init(this);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Every request code is forwarded; the host does no filtering of its own.
			PluginWrapper.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onResume() {
			super.onResume();
			PluginWrapper.onResume();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			PluginWrapper.onRestart();
		}

		@Override
		protected void onStop() {
			super.onStop();
			PluginWrapper.onStop();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			PluginWrapper.onDestroy();
		}
	}

	/**
	 * These are replaced by each start(), and the test classes read them through static imports.
	 */
	public static BillingServiceStandIn billing;
	public static PayServerStandIn payServer;
	public static ActivityController<GameActivity> host;

	/** A new game process: the device gets its parts and the game activity starts. */
	public static GameActivity start() throws Exception {
		// Static fields outlive a test, so the GoogleWrapper instance and PluginWrapper's
		// callbacks are cleared by reflection. Without this, callbacks registered by earlier
		// activities would receive this test's lifecycle.
		Field instance = GoogleWrapper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field callbacks = PluginWrapper.class.getDeclaredField("sCallbacks");
		callbacks.setAccessible(true);
		((List<?>) callbacks.get(null)).clear();
		// Resets the static ids and the recorded SDK state that tests assert on, so each test sees
		// only what its own calls set.
		PushGetui.WeChatAppID = PushGetui.UnityAdsGameID = "";
		UnityAds.gameId = null;
		WXAPIFactory.last = null;

		Application app = RuntimeEnvironment.getApplication();
		billing = new BillingServiceStandIn(app);
		// A bindService for this action and package connects to billing, so the IAP plug-in binds
		// to that object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
			new ComponentName("com.android.vending", "InAppBillingService"), billing);
		// Adds one account of type com.google, which the sign-in tests find.
		shadowOf(AccountManager.get(app)).addAccount(new Account("player1@gmail.com", "com.google"));
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registers a package under WeChat's package name, so install checks report true.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		// The previous server is stopped first, so its port is free again.
		if (payServer != null) {
			payServer.stop();
		}
		// The server listens on the port named in order_url; URI.getPort gives -1 when the URL
		// names no port.
		payServer = new PayServerStandIn(URI.create(params().getString("order_url")).getPort());
		// setup takes the activity through create, start and resume, so PluginWrapper.init has run
		// by the time this returns.
		host = Robolectric.buildActivity(GameActivity.class).setup();
		return host.get();
	}

	/** The developer params, as the app's manifest meta-data: a test may change them. */
	public static Bundle params() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This is the live meta-data Bundle, not a copy; getParamsInfo reads the meta-data again
		// on each call, so a change made here is seen by the next plug-in call.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	public static void idle() {
		// Runs every task already queued on the paused main looper, including tasks that
		// background threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until done, while the plug-ins' HTTP calls go on in the background. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about five seconds, pumping the looper each round so
		// that results posted from HTTP threads can run. The assert fails if done never holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The JavaScript that the game has received so far. */
	public static List<String> js() {
		List<String> scripts = new ArrayList<String>();
		// Relies on each evaluated script being logged under this tag, in the order the game
		// receives the scripts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
			scripts.add(item.msg);
		}
		return scripts;
	}

	public static Hashtable<String, String> product() {
		// All three fields are set; tests remove one at a time to check that each is required.
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gold_100");
		product.put("Product_Price", "0.99");
		product.put("Role_Id", "hero1");
		return product;
	}

	@Test
	public void example() throws Exception {
		GameActivity game = start();
		IAPOnlineGoogle iap = new IAPOnlineGoogle(game);
		PushGetui push = new PushGetui(game);
		// The first script is the IAP plug-in's init result.
		await(() -> js().size() == 1);
		iap.payForProduct(product());
		await(() -> js().size() == 2);
		push.signIn();
		push.shareWithWeChat(new JSONObject("{\"title\":\"Join me\",\"text\":\"A new high score\"}"));
		// A response of type 2, which reaches the game as a share result.
		push.onResp(new BaseResp() {
			@Override
			public int getType() {
				return 2;
			}
		});
		push.unityAdsShow(new JSONObject("{\"zoneId\":\"rewardedVideo\",\"rewardItemKey\":\"gold\"}"));
		// Five scripts arrive: init, pay, sign-in, the share response and the ad reward; the share
		// call itself adds none.
		await(() -> js().size() == 5);
		for (String script : js()) {
			System.out.println("The game receives: " + script);
		}
	}
}
