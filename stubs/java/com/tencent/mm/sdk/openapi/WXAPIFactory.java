// Stand-in for the WeChat SDK's api factory (no WeChat here): its api keeps the registered app
// id, finds WeChat (com.tencent.mm) through the package manager, and keeps each request sent.
// The latest api made is WXAPIFactory.last.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static Api last;

	public static IWXAPI createWXAPI(Context context, String appId) {
		last = new Api(context, appId);
		return last;
	}

	public static class Api implements IWXAPI {
		public String appId;
		public final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		private final Context mContext;

		Api(Context context, String appId) {
			mContext = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			// Always true here, even without WeChat; the SDK's sendReq returns false when it
			// cannot pass the request on.
			return sent.add(req);
		}
	}
}
