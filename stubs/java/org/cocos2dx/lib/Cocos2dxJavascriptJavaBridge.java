// Stand-in for the Cocos2d-x engine's JavaScript bridge (no engine here): it logs each script
// that the game would evaluate, under the tag Cocos2dxJavascriptJavaBridge.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String value) {
		// Only logs; the engine runs the script.
		Log.i("Cocos2dxJavascriptJavaBridge", value);
	}
}
