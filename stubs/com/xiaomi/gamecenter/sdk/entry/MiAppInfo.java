// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not rebuilt here): the game's
// settings that Init takes.
package com.xiaomi.gamecenter.sdk.entry;

import android.content.Context;

public class MiAppInfo {
	private Context mCtx;
	private String mAppId;
	private String mAppKey;
	private PayMode mPayMode;
	private ScreenOrientation mOrientation;

	public void setCtx(Context ctx) {
		mCtx = ctx;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	public void setPayMode(PayMode payMode) {
		mPayMode = payMode;
	}

	public void setOrientation(ScreenOrientation orientation) {
		mOrientation = orientation;
	}
}
