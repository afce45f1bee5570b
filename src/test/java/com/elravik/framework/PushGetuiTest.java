/*
 * Tests PushGetui's device, app and UI helpers: startup from the developer params, the push
 * methods that only log, toasts and message boxes. It also covers the locale mapping, app and
 * device info, store and view intents, and share choosers. Each test starts a fresh host with
 * telephony ids set before the plug-in is built, and reads started activities newest first.
 */
package com.elravik.framework;

import static com.elravik.framework.GameHostExample.idle;
import static com.elravik.framework.GameHostExample.js;
import static com.elravik.framework.GameHostExample.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elravik.framework.GameHostExample.GameActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushGetuiTest {
	private GameActivity game;
	private PushGetui push;

	@Before
	public void setUp() throws Exception {
		game = GameHostExample.start();
		TelephonyManager telephony = game.getSystemService(TelephonyManager.class);
		// Set before the plug-in is built; getImei is expected to give the device id, not the
		// subscriber id.
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(telephony).setDeviceId("860000000000001");
		push = new PushGetui(game);
		idle();
	}

	/** The latest activity started and not yet looked at. */
	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void startTakesTheDeveloperParams() throws Exception {
		// Both ids come from the manifest params.
		assertEquals("wx0a1b2c3d4e5f6a7b", WXAPIFactory.last.appId);
		assertEquals("1003843", UnityAds.gameId);
		assertNotNull(push.mHelper);
		params().remove("WeChatAppID");
		params().remove("UnityAdsGameID");
		// The static id is cleared as well, so only the removed params decide what the new
		// instance starts.
		PushGetui.UnityAdsGameID = "";
		WXAPIFactory.last = null;
		UnityAds.gameId = null;
		new PushGetui(game);
		idle();
		// Without params, neither WeChat nor Unity Ads is started.
		assertNull(WXAPIFactory.last);
		assertNull(UnityAds.gameId);
	}

	@Test
	public void pushCallsOnlyLog() {
		// Cleared so that only these calls' lines are compared.
		ShadowLog.clear();
		push.startPush();
		push.closePush();
		push.setAlias("hero");
		push.delAlias("hero");
		push.setTags(new ArrayList<String>(Arrays.asList("vip")));
		push.delTags(new ArrayList<String>(Arrays.asList("vip")));
		push.setDebugMode(true);
		assertEquals("1.0.0", push.getSDKVersion());
		assertEquals("2.0.2_1.0.0", push.getPluginVersion());
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushGetui")) {
			lines.add(item.msg);
		}
		// Each call logs one line, in call order, and setDebugMode's line says the setting is not
		// used.
		assertEquals(Arrays.asList("startPush() invoked!", "closePush() invoked!", "setAlias(hero) invoked!",
			"delAlias(hero) invoked!", "setTags([vip]) invoked!", "delTags([vip]) invoked!",
			"setDebugMode(true) invoked! it is not used.", "getSDKVersion() invoked!", "getPluginVersion() invoked!"), lines);
		// None of these calls starts an activity.
		assertNull(started());
	}

	@Test
	public void toastShowsItsTextForItsDuration() throws Exception {
		push.toast(new JSONObject("{\"text\":\"Saved\",\"duration\":1}"));
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Duration 1 gives Toast.LENGTH_LONG, whose value is also 1.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void messageBoxButtonsRunTheirJavaScript() throws Exception {
		push.messageBox(new JSONObject("{\"title\":\"Quit?\",\"okTitle\":\"Stay\",\"button1Title\":\"Yes\","
			+ "\"button1Data\":\"g_quit(1);\",\"button2Title\":\"Later\",\"button4Title\":\"Never\"}"));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		// The items are button1 and button2 in order, then okTitle last; button4 is not among
		// them, and a dialog with buttons is not cancelable.
		assertArrayEquals(new CharSequence[] {"Yes", "Later", "Stay"}, shadowOf(dialog).getItems());
		assertFalse(shadowOf(dialog).isCancelable());
		// Clicking Stay runs nothing and clicking Yes runs its button1Data, so g_quit(1); is the
		// only script.
		shadowOf(dialog).clickOnItem(2);
		shadowOf(dialog).clickOnItem(0);
		idle();
		assertEquals(Arrays.asList("g_quit(1);"), js());

		push.messageBox(new JSONObject("{\"title\":\"\",\"msg\":\"Saved\"}"));
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty title makes msg the title, the dialog gets a single OK item, and it is
		// cancelable.
		assertEquals("Saved", shadowOf(dialog).getTitle());
		assertArrayEquals(new CharSequence[] {"OK"}, shadowOf(dialog).getItems());
		assertTrue(shadowOf(dialog).isCancelable());

		push.messageBox(new JSONObject("{\"button1Title\":\"Yes\"}"));
		idle();
		// With neither title nor msg no dialog is shown, so the count stays at two.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void languageAndCountryFollowTheLocale() {
		// Chinese gives Hans for CN and Hant for TW, Portuguese keeps BR and maps other countries
		// to pt-PT, and other languages give the language only; the country is the locale's own.
		String[][] cases = {{"zh", "CN", "zh-Hans"}, {"zh", "TW", "zh-Hant"}, {"pt", "BR", "pt-BR"}, {"pt", "AO", "pt-PT"}, {"en", "GB", "en"}};
		for (String[] c : cases) {
			// setDefault changes the JVM default, which stays set after this test.
			Locale.setDefault(new Locale(c[0], c[1]));
			assertEquals(c[2], push.getCurrentLanguage());
			assertEquals(c[1], push.getCurrentCountry());
		}
	}

	@Test
	public void appInfoComesFromTheManifestAndTheDevice() {
		assertEquals("com.elravik.game", push.getPackageName());
		assertEquals("Elravik Game", push.getAppName());
		assertEquals("Elravik Game", push.getApplicationName());
		assertEquals("1.0.7", push.getAppVersion());
		assertEquals("7", push.getAppBuild());
		assertEquals("860000000000001", push.getImei());
		assertTrue(push.getDebugModeStatus());
		assertEquals("http://127.0.0.1:18386/order", push.getAppMetaData("order_url"));
		// A missing meta-data key gives an empty string, not null.
		assertEquals("", push.getAppMetaData("missing"));
		assertTrue(push.isInstall("com.tencent.mm"));
		assertFalse(push.isInstall("com.example.missing"));
	}

	@Test
	public void storeAndViewIntentsTargetANamedPackageOrANewTask() throws Exception {
		push.gotoMarketDetails("com.android.vending");
		push.gotoMarketDetails("");
		push.activityActionView(new JSONObject("{\"url\":\"https://example.com/\",\"package\":\"com.android.chrome\"}"));
		push.activityActionView(new JSONObject("{\"url\":\"https://example.com/\"}"));
		// A package without a url starts nothing, as the reads below show.
		push.activityActionView(new JSONObject("{\"package\":\"com.android.chrome\"}"));
		idle();
		// Newest first: the url-only view starts in a new task.
		assertTrue((started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent intent = started();
		// The view with both a url and a package targets that package.
		assertEquals(Uri.parse("https://example.com/"), intent.getData());
		assertEquals("com.android.chrome", intent.getPackage());
		// The empty market package starts without a package, in a new task.
		intent = started();
		assertNull(intent.getPackage());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		intent = started();
		// The market details Uri names the app's own package and is aimed at the given store
		// package.
		assertEquals(Uri.parse("market://details?id=com.elravik.game"), intent.getData());
		assertEquals("com.android.vending", intent.getPackage());
		// Five calls started four intents.
		assertNull(started());
	}

	@Test
	public void shareWithPlatformOpensAChooser() throws Exception {
		push.shareWithPlatform(new JSONObject("{\"title\":\"Score\",\"text\":\"I won\"}"));
		push.shareWithPlatform(new JSONObject("{\"imagePath\":\"/sdcard/shot.png\",\"package\":\"com.tencent.mm\"}"));
		idle();
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("com.tencent.mm", send.getPackage());
		// The text share arrives as ACTION_CHOOSER, with the title as subject, the text as
		// EXTRA_TEXT and type text/plain.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
