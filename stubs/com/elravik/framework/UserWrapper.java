// Stand-in for the plug-in framework's UserWrapper: it checks a session with the developer server
// and hands a user plug-in's results to the host.
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {
	private static PluginWrapper.ResultListener sListener;

	public static void setResultListener(PluginWrapper.ResultListener listener) {
		sListener = listener;
	}

	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		if (sListener != null) {
			sListener.onResult(code, msg);
		}
	}

	/** POSTs the parameters to their server_url. */
	public static void getAccessToken(Context context, Hashtable<String, String> parameter, SdkHttpListener listener) {
		PluginWrapper.post(parameter.get("server_url"), parameter, listener);
	}
}
