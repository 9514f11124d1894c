// Stand-in for the plug-in framework's IAPWrapper: it asks the order server for an order id and
// hands a payment plug-in's results to the host.
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
	private static PluginWrapper.ResultListener sListener;

	public static void setResultListener(PluginWrapper.ResultListener listener) {
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onResult(code, msg);
		}
	}

	/** POSTs the parameters to the order server, whose address is the developer info's orderServer. */
	public static void getPayOrderId(Context context, Hashtable<String, String> parameter, SdkHttpListener listener) {
		PluginWrapper.post(Wrapper.getDeveloperInfo().get("orderServer"), parameter, listener);
	}
}
