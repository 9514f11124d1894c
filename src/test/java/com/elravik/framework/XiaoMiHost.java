package com.elravik.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, for the tests and the example: it gives the developer info, takes the results
 * that the framework stand-in hands on, and gives the Activity a connected network.
 */
class XiaoMiHost {

	static class Result {
		final int code;
		final String msg;

		Result(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		@Override
		public String toString() {
			return code + " \"" + msg + "\"";
		}
	}

	final BlockingQueue<Result> userResults = new LinkedBlockingQueue<Result>();
	final BlockingQueue<Result> payResults = new LinkedBlockingQueue<Result>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	XiaoMiHost(Hashtable<String, String> developerInfo) {
		Wrapper.setDeveloperInfo(developerInfo);
		UserWrapper.setResultListener((code, msg) -> userResults.add(new Result(code, msg)));
		IAPWrapper.setResultListener((code, msg) -> payResults.add(new Result(code, msg)));
		setNetworkConnected(true);
	}

	void setNetworkConnected(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main Looper until a result comes, or gives null after the time limit. */
	static Result await(BlockingQueue<Result> results, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Result result = results.poll();
			if (result != null || System.currentTimeMillis() > end) {
				return result;
			}
			Thread.sleep(10);
		}
	}
}
