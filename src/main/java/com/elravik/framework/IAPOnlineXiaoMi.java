/*
 * Drives an online purchase through the game-center SDK. payForProduct runs on the main thread and
 * checks that the SDK is initialised, the network is up and pay info exists, logging the user in
 * first if needed. addPayment then asks the developer server for an order id, and miUniPayOnline
 * opens the SDK payment with that id. Every outcome is reported through payResult to
 * IAPWrapper.onPayResult with this plugin as the source. Login state, credentials and user id come
 * from the static XiaoMiWrapper, and mOrderId holds the last server-issued order id.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineXiaoMi implements InterfaceIAP {

	private static final String LOG_TAG = "IAPOnlineXiaoMi";
	private static final String ORDER_TYPE = "78";
	private Activity mActivity = null;
	/**
	 * Lets the anonymous callbacks report results with this plugin instance rather than with the
	 * callback object.
	 */
	private IAPOnlineXiaoMi mIAPOnlineXiaoMi = null;
	private boolean mDebug = false;

	/**
	 * Stays null until the first successful order-id response; each later success overwrites it,
	 * and getOrderId returns it.
	 */
	private String mOrderId;

	private void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Logs regardless of mDebug, unlike LogD.
	 */
	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * The context must be an Activity or the cast throws. SDK initialisation is only queued on the
	 * main thread from here, so it has not run when the constructor returns.
	 */
	public IAPOnlineXiaoMi(Context context) {
		mActivity = (Activity) context;
		mIAPOnlineXiaoMi = this;
		Hashtable<String, String> curCPInfo = Wrapper.getDeveloperInfo();
		configDeveloperInfo(curCPInfo);
	}

	private void addPayment(Hashtable<String, String> curPayInfo) {

		try {
			final String productId = curPayInfo.get("Product_Id");
			final String productPrice = curPayInfo.get("Product_Price");
			final String productName = curPayInfo.get("Product_Name");
			final String productCount = curPayInfo.get("Product_Count");
			final String roleId = curPayInfo.get("Role_Id");
			final String roleName = curPayInfo.get("Role_Name");
			final String serverId = curPayInfo.get("Server_Id");

			// All seven keys are required; EXT alone is optional and is only sent when non-empty.
			if (null == productId || null == productPrice || null == productName || null == productCount || null == roleId
					|| null == roleName || null == serverId) {
				payResult(4, "something is null");
				return;
			}
			String ext = curPayInfo.get("EXT");

			// A non-numeric price or count throws here and is caught by the outer catch, which
			// reports result 1.
			float originPrice = Float.parseFloat(productPrice);

			if (originPrice < 1.0) {
				originPrice = 1.0f;
			}

			// Prices below 1 were raised to 1 above, and the cast drops any fraction before
			// multiplying: price "0.5" with count "3" gives 1 × 3 = 3, and price "2.9" with count
			// "2" gives 2 × 2 = 4.
			final int money = Integer.parseInt(productCount) * (int) originPrice;

			Hashtable<String, String> parameter = new Hashtable<String, String>();
			parameter.put("uapi_key", XiaoMiWrapper.getUapiKey());
			parameter.put("uapi_secret", XiaoMiWrapper.getUapiSecret());
			// 支付类型
			parameter.put("order_type", ORDER_TYPE);
			parameter.put("money", String.valueOf(money));
			parameter.put("user_id", XiaoMiWrapper.getUserID());
			parameter.put("game_user_id", roleId);
			parameter.put("game_server_id", serverId);
			parameter.put("product_id", productId);
			parameter.put("product_name", productName);
			parameter.put("coin_num", productCount);
			if (ext != null && ext.length() > 0) {
				parameter.put("private_data", ext);
			}

			// 获取开发者服务器提供的 orderId
			IAPWrapper.getPayOrderId(mActivity, parameter, new SdkHttpListener() {
				// Expects JSON with status "ok" and data.order_id. Any other status or a parse
				// failure reports result 1, and the SDK payment is never opened.
				@Override
				public void onResponse(String msg) {
					// 开发者获取订单号成功
					LogD("onResponse:" + msg);
					try {

						JSONObject jsonContext = new JSONObject(msg);

						if (jsonContext.getString("status").equals("ok")) {
							JSONObject jsonData = jsonContext.getJSONObject("data");
							mOrderId = jsonData.getString("order_id");
							// The SDK payment call is posted to the main thread rather than made
							// directly from this callback.
							PluginWrapper.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									miUniPayOnline(mOrderId, money, roleId, roleName, serverId);
								}
							});
						} else {
							payResult(1, "getPayOrderId faild");
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();

						payResult(1, "getPayOrderId faild" + e.toString());
						return;
					}

				}

				// A failed order-id request also reports result 1.
				@Override
				public void onError() {
					// orderid获取失败
					payResult(1, "getPayOrderId->onError");
				}
			});
		} catch (Exception e) {
			// This catch only covers the synchronous part; exceptions inside the response callback
			// are handled there.
			LogE("Error during payment", e);
			payResult(1, "getPayOrderId faild " + e.toString());
			return;
		}
	}

	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {

		LogD("initDeveloperInfo invoked " + curCPInfo.keySet().toString());
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (XiaoMiWrapper.initSDK(mActivity, curCPInfo)) {
					LogD("initSDK successed!");
				}
			}
		});
	}

	/**
	 * roleId goes into both the buy info and the bundle, and serverId is sent under the
	 * "serverName" key.
	 */
	private void miUniPayOnline(String orderId, final int money, final String roleId, String roleName, String serverId) {

		MiBuyInfoOnline miBuyInfo = new MiBuyInfoOnline();

		miBuyInfo.setCpOrderId(orderId);// 开发者服务器返回的订单号
		miBuyInfo.setCpUserInfo(roleId);
		miBuyInfo.setMiBi(money);

		Bundle bundle = new Bundle();
		bundle.putString("balance", "");// 游戏币余额（传空）
		bundle.putString("vip", "");// VIP等级（传空）
		bundle.putString("lv", ""); // 游戏等级（传空）
		bundle.putString("partyName", "");// 帮派（传空）
		bundle.putString("roleName", roleName);// 角色名称
		bundle.putString("roleId", roleId); // 角色ID
		bundle.putString("serverName", serverId);// 服务器名称

		int code = MiCommplatform.getInstance().miUniPayOnline(mActivity, miBuyInfo, bundle, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {

				LogD("finishPayProcess code : " + code);

				// Only code 0 reports success (result 0) and -18004 reports cancellation (result
				// 2). -18006 reports nothing, and every other code reports result 1.
				switch (code) {
				case -18006:
					// 操作正在执行
					break;
				case -18004:
					payResult(2, "miUniPayOnline cancel");
					break;
				case -18003:
					payResult(1, "miUniPayOnline failed");
					break;
				case 0:
					payResult(0, "miUniPayOnline success");
					break;
				default:
					payResult(1, "miUniPayOnline failed");
					break;
				}
			}
		});

		// A nonzero return from the call itself reports result 1 with the code appended,
		// separately from any report made by finishPayProcess.
		if (code != 0) {
			payResult(1, "miUniPayOnline failed!code=" + code);
		}
	}

	/**
	 * Single reporting point for every payment outcome; the log line only appears in debug mode.
	 */
	private void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mIAPOnlineXiaoMi, ret, msg);
		LogD("XiaoMi result : " + ret + " msg : " + msg);
	}

	/**
	 * Runs addPayment only after a successful login; a failed login reports result 1 with the
	 * login's message.
	 */
	private void userLogin(final Hashtable<String, String> curPayInfo) {

		XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {

			@Override
			public void onSuccessed(int code, String msg) {
				addPayment(curPayInfo);
			}

			@Override
			public void onFailed(int code, String msg) {
				IAPWrapper.onPayResult(mIAPOnlineXiaoMi, 1, msg);
			}
		});
	}

	@Override
	public String getOrderId() {
		return mOrderId;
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
	public void payForProduct(final Hashtable<String, String> curPayInfo) {
		// Checks run in order inside the posted Runnable: no initialisation gives result 6, while
		// no network or null pay info gives result 1. None of these reach the caller as
		// exceptions.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!XiaoMiWrapper.isInited()) {
					payResult(6, "inited fialed!");
					return;
				}

				if (!XiaoMiWrapper.networkReachable(mActivity)) {
					payResult(1, "Network not available!");
					return;
				}

				if (curPayInfo == null) {
					LogD("ProductInfo error!");
					payResult(1, "ProductInfo error!");
					return;
				}
				if (!XiaoMiWrapper.isLogined()) {
					userLogin(curPayInfo);
				} else {
					addPayment(curPayInfo);
				}

			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

}
