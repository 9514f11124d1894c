// Stand-in for the plug-in framework's PluginWrapper: the main thread, and the HTTP requests that
// the framework makes for the plug-ins.
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class PluginWrapper {

	/** Where the host takes the results that UserWrapper and IAPWrapper hand on. */
	public interface ResultListener {
		void onResult(int code, String msg);
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * POSTs the parameters as a form to url on a background thread. The body of a 200 answer goes
	 * to onResponse, any failure to onError.
	 */
	static void post(final String url, final Hashtable<String, String> parameter, final SdkHttpListener listener) {
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : parameter.entrySet()) {
						form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					body = bytes.toString("UTF-8");
				} catch (Exception e) {
					listener.onError();
					return;
				}
				listener.onResponse(body);
			}
		}.start();
	}
}
