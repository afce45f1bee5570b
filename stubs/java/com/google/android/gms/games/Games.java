// Stand-in for Play Games' leaderboards: each leaderboard keeps its best submitted score here, and
// the leaderboard screens are intents for Play Games.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static class Leaderboards {
		public final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Only the highest score per id is kept, while Play Games ranks by each leaderboard's
			// own order.
			scores.merge(leaderboardId, score, Math::max);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		}
	}
}
