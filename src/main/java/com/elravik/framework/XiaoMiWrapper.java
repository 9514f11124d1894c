/*
 * Holds the static state shared by the user and payment plugins: developer-server credentials, the
 * current uid, and the initialised and logged-in flags. initSDK reads developer info, configures
 * and starts the SDK once, and notifies the registered user plugin about half a second later.
 * userLogin runs the SDK login and then has the developer server verify the session through
 * getAccessToken; only that verification sets the logged-in flag. Both flags start false, and
 * nothing here resets initialisation.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.PayMode;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiWrapper {
	private static final String SDK_VERSION = "3.4.0";
	private static final String PLUGIN_VERSION = "2.0.4";
	private static final String PLUGIN_ID = "000066";
	private static final String CHANNEL = "xiaomi";
	private static String mUApiKey = "";
	private static String mUApiSecret = "";
	private static String mOauthLoginServer = "";
	private static String sUid = "";
	private static boolean sIsLogined = false;
	private static boolean sIsInited = false;
	private static InterfaceUser mInterfaceUser;

	/**
	 * Every failure path, whether a non-ok status, malformed JSON or a request error, reaches the
	 * listener as code -102 with an empty message.
	 */
	private static void getAccessToken(Context context, Hashtable<String, String> parameter, final ILoginCallback listener) {

		UserWrapper.getAccessToken(context, parameter, new SdkHttpListener() {

			@Override
			public void onResponse(String msg) {

				try {
					JSONObject ret = new JSONObject(msg);
					if (ret.getString("status").equals("ok")) {
						setIsLogined(true);
						// org.json's optString yields "" when "ext" is absent, so the listener
						// receives an empty string rather than null.
						String ext = ret.optString("ext");
						if (null == ext) {
							ext = "";
						}
						listener.onSuccessed(0, ext);
					} else {
						listener.onFailed(-102, "");
					}
				} catch (JSONException e) {
					listener.onFailed(-102, "");
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				listener.onFailed(-102, "");
			}
		});
	}

	/**
	 * Bundles what the server check needs; the credentials and server URL are the ones stored by
	 * the last initSDK call.
	 */
	private static Hashtable<String, String> getInfo(String aUid, String aSession) {
		Hashtable<String, String> userInfo = new Hashtable<String, String>();
		userInfo.put("server_url", mOauthLoginServer);
		userInfo.put("channel", CHANNEL);
		userInfo.put("uapi_key", mUApiKey);
		userInfo.put("uapi_secret", mUApiSecret);
		userInfo.put("uid", aUid);
		userInfo.put("session", aSession);
		return userInfo;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getUapiKey() {
		return mUApiKey;
	}

	public static String getUapiSecret() {
		return mUApiSecret;
	}

	public static String getUserID() {
		return sUid;
	}

	/**
	 * Once sIsInited is true, later calls return true without reading curCPInfo again.
	 */
	public static boolean initSDK(Context context, Hashtable<String, String> curCPInfo) {
		if (isInited()) {
			return true;
		}
		String appId = curCPInfo.get("XiaoMiAppId");
		String appKey = curCPInfo.get("XiaoMiAppKey");
		String payMode = curCPInfo.get("XiaoMiPayMode");
		String appType = curCPInfo.get("XiaoMiAppType");
		String orientation = curCPInfo.get("XiaoMiOrientation");
		// These three fields are assigned before the null check, so a call that returns false
		// still leaves them holding the values read, possibly null.
		mUApiKey = curCPInfo.get("uApiKey");
		mUApiSecret = curCPInfo.get("uApiSecret");
		mOauthLoginServer = curCPInfo.get("oauthLoginServer");

		if (null == appId || null == appKey || null == payMode || null == appType || null == orientation || null == mUApiKey || null == mUApiSecret
				|| null == mOauthLoginServer) {
			Log.e("initSDK", "getDeveloperInfo error!");
			return false;
		}

		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setCtx(context);
		appInfo.setAppId(appId);
		appInfo.setAppKey(appKey);

		// Any pay mode other than "simple", including "custom" and unknown values, selects custom.
		if (payMode.equals("custom")) {
			appInfo.setPayMode(PayMode.custom);
		} else if (payMode.equals("simple")) {
			appInfo.setPayMode(PayMode.simple);
		} else {
			appInfo.setPayMode(PayMode.custom);
		}

		// Orientation values other than "landscape" and "portrait" leave the orientation unset.
		if (orientation.equals("landscape")) {
			appInfo.setOrientation(ScreenOrientation.horizontal);
		} else if (orientation.equals("portrait")) {
			appInfo.setOrientation(ScreenOrientation.vertical);
		}

		MiCommplatform.Init(context, appInfo);

		// 延迟通知初始化结果
		new Thread() {

			@Override
			public void run() {
				try {
					// After a 500 ms pause the notice is posted to the main thread. sIsInited is
					// already true by then, since it is set right after the thread starts.
					Thread.sleep(500);

					PluginWrapper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Log.d("XiaoMiWrapper", "init finished " + mInterfaceUser);

							// Only a registered user plugin is told; without one, the init result
							// is only logged.
							if (mInterfaceUser != null) {
								UserWrapper.onActionResult(mInterfaceUser, 0, "init success");
							}

						}
					});

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		sIsInited = true;

		return true;
	}

	public static boolean isInited() {
		return sIsInited;
	}

	public static boolean isLogined() {
		return sIsLogined;
	}

	/**
	 * Returns false when there is no active network or when any exception is thrown while
	 * checking.
	 */
	public static boolean networkReachable(Context context) {

		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net != null) {
				bRet = net.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public static void setInterfaceUser(InterfaceUser interfaceUser) {
		mInterfaceUser = interfaceUser;
	}

	public static void setIsLogined(boolean isLogined) {
		sIsLogined = isLogined;
	}

	public static void userLogin(final Activity activity, final ILoginCallback listener) {

		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				switch (code) {
				case 0:
					// sUid is set before the server check, so getUserID returns the new uid even
					// if verification then fails.
					sUid = Long.toString(accountInfo.getUid());
					String session = accountInfo.getSessionId();
					// 通过服务器验证登录 session
					Hashtable<String, String> param = getInfo(sUid, session);
					getAccessToken(activity, param, listener);
					break;

				// The SDK codes -12, -102 and -18006 get named messages; any other nonzero code
				// passes through with an empty message.
				case -12:
					listener.onFailed(code, "MI_XIAOMI_GAMECENTER_ERROR_CANCEL");
					break;
				case -102:
					listener.onFailed(code, "MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
					break;
				case -18006:
					listener.onFailed(code, "MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED");
					break;
				default:
					listener.onFailed(code, "");
					break;
				}
			}
		});
	}
}
