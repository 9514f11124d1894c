/*
 * Exposes login, logout and the platform entrance page of the game-center SDK to the user
 * framework, translating SDK callback codes into UserWrapper.onActionResult codes. Each action
 * runs on the main thread and first requires XiaoMiWrapper to be initialised, reporting 1
 * otherwise. The constructor registers this instance with XiaoMiWrapper before starting
 * initialisation, so the delayed init-success notice reaches it. Activity, instance and debug flag
 * are static, so callbacks report the most recently constructed instance.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserXiaoMi implements InterfaceUser {

	private static Activity mActivity = null;
	/**
	 * Keys present here with non-null values are the supported functions; only "logout" is listed.
	 */
	private static final String SUPPORTFUNCTION_STRING = "{\"logout\":\"\"}";
	private static final String LOG_TAG = "UserXiaoMi";
	private static UserXiaoMi mUser = null;
	private static boolean mDebug = false;

	/**
	 * The context must be an Activity, or the cast throws.
	 */
	public UserXiaoMi(Context context) {
		mActivity = (Activity) context;
		mUser = this;
		XiaoMiWrapper.setInterfaceUser(this);
		Hashtable<String, String> curCPInfo = Wrapper.getDeveloperInfo();
		configDeveloperInfo(curCPInfo);
	}

	private static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("initDeveloperInfo invoked " + curCPInfo.keySet().toString());

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {

				// Exceptions from initialisation are only logged, and a false return from initSDK
				// is ignored here.
				try {
					XiaoMiWrapper.initSDK(mActivity, curCPInfo);
				} catch (Exception e) {
					LogE("Developer info is wrong!", e);
				}
			}
		});
	}

	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited failed!");
					return;
				}
				// When the SDK refuses, the only result is an error log; no action result is
				// reported.
				if (MiCommplatform.getInstance().canOpenEntrancePage()) {
					Intent intent = new Intent();
					intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
					mActivity.startActivity(intent);
				} else {
					Log.e(LOG_TAG, "canOpenEntrancePage is false!");
				}
			}
		});

	}

	@Override
	public String getPluginId() {
		return XiaoMiWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return XiaoMiWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return XiaoMiWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		return XiaoMiWrapper.getUserID();
	}

	@Override
	public boolean isLogined() {
		return XiaoMiWrapper.isLogined();
	}

	@Override
	public boolean isSupportFunction(String function) {
		// isNull is true for absent keys, so "logout" returns true and any other name, for example
		// "pay", returns false.
		try {
			JSONObject json = new JSONObject(SUPPORTFUNCTION_STRING);
			if (!json.isNull(function)) {
				return true;
			}
		} catch (JSONException e) {
			LogE("isSupportFunction()", e);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {

				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited fialed!");
					return;
				}

				XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String msg) {
						// Success is reported as 2 with the ext string returned by the server
						// check.
						UserWrapper.onActionResult(mUser, 2, msg);
					}

					@Override
					public void onFailed(int code, String msg) {

						// -12 maps to 6; every other failure code, including -18006 and -102, maps
						// to 5.
						switch (code) {
						case -18006:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						case -102:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						case -12:
							UserWrapper.onActionResult(mUser, 6, msg);
							break;
						default:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						}
					}
				});

			}
		});
	}

	public void logout() {
		LogD("logout()");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited fialed!");
					return;
				}

				MiCommplatform.getInstance().miLogout(new OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						// -104 clears the shared login flag and reports 7, and -103 reports 8. Any
						// other code leaves state unchanged and reports nothing.
						switch (code) {
						case -104:
							XiaoMiWrapper.setIsLogined(false);
							UserWrapper.onActionResult(mUser, 7, "");
							LogD("User logout success");
							break;
						case -103:
							UserWrapper.onActionResult(mUser, 8, "");
							LogD("User logout failed");
							break;
						default:
							break;
						}
					}
				});

			}
		});

	}

	@Override
	public void setDebugMode(boolean debugMode) {
		mDebug = debugMode;
	}
}
