/*
 * Tests PushGetui's game services: Games sign-in and leaderboards, WeChat sharing and responses,
 * and Unity Ads rewards. Results are read from the scripts the game receives, the latest alert
 * dialog and the activities started for results. The test also reads static fields of the SDK
 * classes, such as Games.Leaderboards.scores, WXAPIFactory.last and UnityAds.
 */
package com.elravik.framework;

import static com.elravik.framework.GameHostExample.idle;
import static com.elravik.framework.GameHostExample.js;
import static com.elravik.framework.GameHostExample.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.elravik.framework.GameHostExample.GameActivity;
import com.google.android.gms.games.Games;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.ads.android.UnityAds;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushGetuiServicesTest {
	private GameActivity game;
	private PushGetui push;

	@Before
	public void setUp() throws Exception {
		game = GameHostExample.start();
		push = new PushGetui(game);
		// Runs the work the constructor queued on the main looper.
		idle();
	}

	/**
	 * The leaderboard calls report their failures as this alert's message.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private SendMessageToWX.Req share(String json) throws Exception {
		// Cleared first, so the result is only this share's message, or null when nothing was
		// sent.
		WXAPIFactory.last.sent.clear();
		push.shareWithWeChat(new JSONObject(json));
		idle();
		return WXAPIFactory.last.sent.isEmpty() ? null : WXAPIFactory.last.sent.get(0);
	}

	@Test
	public void signInReportsTheAccountOrItsFailure() throws Exception {
		// A fresh instance is signed out before signIn.
		assertFalse(new PushGetui(game).isSignedIn());
		AccountManager accounts = AccountManager.get(game);
		shadowOf(accounts).removeAllAccounts();
		// A quote in the name checks escaping: the first argument is the account name and the
		// second is the part before the @.
		shadowOf(accounts).addAccount(new Account("ann\"a@gmail.com", "com.google"));
		push.signIn();
		idle();
		// Signing in twice reports twice, which gives two identical success scripts.
		push.signIn();
		idle();
		assertTrue(push.isSignedIn());
		// Stop signs the player out, and restart with resume signs them back in; the final list
		// shows that the resumed sign-in adds no script.
		GameHostExample.host.pause().stop();
		assertFalse(push.isSignedIn());
		GameHostExample.host.restart().resume();
		idle();
		assertTrue(push.isSignedIn());
		push.signOut();
		idle();
		assertFalse(push.isSignedIn());
		// With no account, signIn reports the fail callback.
		shadowOf(accounts).removeAllAccounts();
		push.signIn();
		idle();
		String signedIn = "g_gameCenterSiginCallbck(\"ann\\\"a@gmail.com\",\"ann\\\"a\",2);";
		assertEquals(Arrays.asList(signedIn, signedIn, "g_gameCenterSiginCallbckFail();"), js());
	}

	@Test
	public void leaderboardsNeedASignedInPlayer() throws Exception {
		// The scores map is static, so it is emptied before use.
		Games.Leaderboards.scores.clear();
		push.signIn();
		push.submitScore(new JSONObject("{\"leaderboardID\":\"top\",\"score\":120}"));
		push.submitScore("weekly", 90);
		// A request without a score submits nothing.
		push.submitScore(new JSONObject("{\"leaderboardID\":\"daily\"}"));
		push.showLeaderboards();
		push.showLeaderboard("top");
		idle();
		assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get("top"));
		assertEquals(Long.valueOf(90), Games.Leaderboards.scores.get("weekly"));
		assertFalse(Games.Leaderboards.scores.containsKey("daily"));
		// Results come newest first, so showLeaderboard's screen, with request code 10002 and the
		// leaderboardId extra, is read before showLeaderboards' screen with 10001.
		IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10002, screen.requestCode);
		assertEquals("top", screen.intent.getStringExtra("leaderboardId"));
		assertEquals(10001, shadowOf(game).getNextStartedActivityForResult().requestCode);

		// While signed out, each call shows a failure alert and changes nothing: the weekly score
		// stays at 90 and no screen starts.
		push.signOut();
		push.submitScore("weekly", 95);
		idle();
		assertEquals("submitScore failure!", alert());
		assertEquals(Long.valueOf(90), Games.Leaderboards.scores.get("weekly"));
		push.showLeaderboards();
		idle();
		assertEquals("showLeaderboards failure!", alert());
		push.showLeaderboard("top");
		idle();
		assertEquals("showLeaderboard top failure!", alert());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void weChatSharesTextOrAWebpage() throws Exception {
		SendMessageToWX.Req req = share("{\"title\":\"Join me\",\"text\":\"A new high score\"}");
		// Without url, the title becomes the text object's text and text becomes the description,
		// sent to the session scene.
		assertEquals("Join me", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("A new high score", req.message.description);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		req = share("{\"title\":\"Join me\",\"text\":\"Play now\",\"url\":\"https://example.com/game\","
			+ "\"scene\":\"timeline\",\"imagePath\":\"thumb.png\"}");
		assertEquals("https://example.com/game", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Join me", req.message.title);
		assertEquals("Play now", req.message.description);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertNotNull(req.message.thumbData);

		req = share("{\"title\":\"Join me\",\"text\":\"Play now\",\"url\":\"https://example.com/game\",\"imagePath\":\"/sdcard/thumb.png\"}");
		// This absolute imagePath leaves the message without a thumbnail, and a share without a
		// title sends nothing.
		assertNull(req.message.thumbData);
		assertNull(share("{\"text\":\"Play now\"}"));
	}

	@Test
	public void weChatInstallAndResponse() throws Exception {
		// The install check follows whether the package is present.
		assertTrue(push.isInstallWeChat());
		shadowOf(game.getPackageManager()).removePackage("com.tencent.mm");
		assertFalse(push.isInstallWeChat());
		// Without WeChatAppID the install check is false and sharing reports nothing, as the
		// single script at the end shows.
		params().remove("WeChatAppID");
		PushGetui noWeChat = new PushGetui(game);
		assertFalse(noWeChat.isInstallWeChat());
		noWeChat.shareWithWeChat(new JSONObject("{\"title\":\"Join me\",\"text\":\"Play now\"}"));
		idle();

		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return 2;
			}
		};
		// errCode, errStr and the response type all reach the game, with errStr quoted and its
		// quotes escaped.
		resp.errCode = -2;
		resp.errStr = "user \"canceled\"";
		push.onResp(resp);
		idle();
		assertEquals(Arrays.asList("g_shareWeChatCallbck(-2,\"user \\\"canceled\\\"\",2);"), js());
	}

	@Test
	public void rewardedAdReportsItsKey() throws Exception {
		// Showing is possible while UnityAds reports ready.
		assertTrue(push.unityAdsCanShow());
		// The reward key holds a quote, which is escaped in the final script.
		push.unityAdsShow(new JSONObject("{\"zoneId\":\"rewardedVideo\",\"rewardItemKey\":\"gold\\\"50\"}"));
		push.unityAdsSetTestMode(true);
		push.unityAdsSetDebugMode(true);
		idle();
		assertEquals("rewardedVideo", UnityAds.zone);
		assertTrue(UnityAds.testMode && UnityAds.debugMode);
		// Not ready, so canShow is false and the show below adds no script.
		UnityAds.ready = false;
		assertFalse(push.unityAdsCanShow());
		push.unityAdsShow(new JSONObject("{\"rewardItemKey\":\"gems\"}"));
		idle();
		// Only the first show reports its key, with 0.
		assertEquals(Arrays.asList("g_rewardAdsCallbck(\"gold\\\"50\",0);"), js());

		UnityAds.gameId = null;
		// A failed fetch starts Unity Ads again with the game id param, which makes an ad
		// showable.
		push.onFetchFailed();
		assertEquals("1003843", UnityAds.gameId);
		assertTrue(push.unityAdsCanShow());
	}
}
