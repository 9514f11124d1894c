/*
 * Loads the properties file named by the system property "example" and sorts each key into a
 * purchase table or a developer-info table. It then drives both plug-ins through init, identity,
 * login, purchase, platform entry and logout, printing what each job answered. Answers come back
 * asynchronously through the listeners that XiaoMiHost registers. Each job is therefore followed
 * by XiaoMiHost.await, which runs the main Looper while it polls the matching queue. Debug mode is
 * on, so the plug-ins' log lines reach System.out through ShadowLog.
 */
package com.elravik.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravik.framework.XiaoMiHost.Result;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: a game's part, with Robolectric as its Android. It loads both plug-ins and runs each
 * job, printing each result that the framework stand-in received. It is no test; the README gives
 * its command: -Dexample names a properties file of developer info and one purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiExample {
	/**
	 * Only these keys go to the purchase table; any other key in the file counts as developer
	 * info.
	 */
	private static final List<String> PURCHASE_KEYS = Arrays.asList("Product_Id", "Product_Name", "Product_Price", "Product_Count",
			"Role_Id", "Role_Name", "Server_Id", "EXT");

	@Test
	public void run() throws Exception {
		Properties file = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("example"))) {
			file.load(in);
		}
		Hashtable<String, String> developerInfo = new Hashtable<String, String>();
		Hashtable<String, String> purchase = new Hashtable<String, String>();
		// Each property lands in exactly one table: "Product_Price=6" goes to purchase,
		// "XiaoMiAppId=..." goes to developerInfo.
		for (String key : file.stringPropertyNames()) {
			(PURCHASE_KEYS.contains(key) ? purchase : developerInfo).put(key, file.getProperty(key));
		}
		// Sends Robolectric's Log output to the console, so debug lines print among the results.
		ShadowLog.stream = System.out;
		// The host comes first: it stores the developer info and registers the result listeners
		// before either plug-in is built.
		XiaoMiHost host = new XiaoMiHost(developerInfo);
		UserXiaoMi user = new UserXiaoMi(host.activity);
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(host.activity);
		user.setDebugMode(true);
		iap.setDebugMode(true);

		// Building the plug-ins queues the init notice; XiaoMiPluginTest expects 0 "init success"
		// here.
		print("init", host.userResults);
		System.out.println("identity: user " + user.getPluginId() + " " + user.getPluginVersion() + " " + user.getSDKVersion()
				+ ", iap " + iap.getPluginId() + " " + iap.getPluginVersion() + " " + iap.getSDKVersion());
		System.out.println("isSupportFunction: logout " + user.isSupportFunction("logout") + ", share " + user.isSupportFunction("share"));
		user.login();
		print("login", host.userResults);
		System.out.println("getUserID: " + user.getUserID());
		// With MiCommplatform's default pay code of -18003, XiaoMiPluginTest expects 1
		// "miUniPayOnline failed".
		iap.payForProduct(purchase);
		print("purchase", host.payResults);
		System.out.println("getOrderId: " + iap.getOrderId());
		user.enterPlatform();
		// The one-second wait mainly runs the Looper so that enterPlatform can act. A started
		// Activity is reported first, then a queued result, and "missing" only if neither came.
		Result entered = XiaoMiHost.await(host.userResults, 1000);
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		System.out.println("enterPlatform: " + (started != null ? "started " + started.getAction() : entered != null ? entered : "missing"));
		user.logout();
		print("logout", host.userResults);
	}

	/**
	 * Ten seconds leaves room for the HTTP round trips to the developer server during login and
	 * purchase.
	 */
	private static void print(String job, BlockingQueue<Result> results) throws InterruptedException {
		Result result = XiaoMiHost.await(results, 10000);
		System.out.println(job + ": " + (result != null ? result : "missing"));
	}
}
