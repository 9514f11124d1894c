// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not rebuilt here): its entry
// point. Sign-in answers success with a fresh uid and session, logout answers -104, and billing
// answers unpaid (-18003). Only a test's own call sets other codes.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MiCommplatform {
	private static final AtomicLong sLastUid = new AtomicLong(System.currentTimeMillis());
	private static MiCommplatform sInstance;
	private static int sLoginCode = 0;
	private static int sLogoutCode = -104;
	private static int sPayCode = -18003;
	private MiBuyInfoOnline mLastBuyInfo;

	public static void Init(Context context, MiAppInfo appInfo) {
		sInstance = new MiCommplatform();
	}

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	/** For tests: the code that the next sign-ins answer. */
	public static void setLoginCode(int code) {
		sLoginCode = code;
	}

	/** For tests: the code that the next logouts answer. */
	public static void setLogoutCode(int code) {
		sLogoutCode = code;
	}

	/** For tests: the code that the next payments answer. */
	public static void setPayCode(int code) {
		sPayCode = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		MiAccountInfo account = null;
		if (sLoginCode == 0) {
			account = new MiAccountInfo(sLastUid.incrementAndGet(), UUID.randomUUID().toString());
		}
		listener.finishLoginProcess(sLoginCode, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		listener.finishLoginProcess(sLogoutCode, null);
	}

	public boolean canOpenEntrancePage() {
		return true;
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle extras, OnPayProcessListener listener) {
		mLastBuyInfo = buyInfo;
		listener.finishPayProcess(sPayCode);
		return 0;
	}

	/** The purchase that the last miUniPayOnline was given. */
	public MiBuyInfoOnline getLastBuyInfo() {
		return mLastBuyInfo;
	}
}
