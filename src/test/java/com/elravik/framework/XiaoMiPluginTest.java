/*
 * Drives UserXiaoMi and IAPOnlineXiaoMi through XiaoMiHost against a DevServer bound to a free
 * loopback port, started once for the class. Before each test, MiCommplatform's static codes are
 * reset, and a fresh host and fresh plug-ins are built. Results are read from the host's queues
 * with five-second waits, and each is compared as a single "code msg" string. A test that changes
 * a code relies on the next @Before to reset it. A test that replaces the server puts back one
 * with the same port and secret.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elravik.framework.XiaoMiHost.Result;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import devserver.DevServer;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The plug-ins as the framework drives them, with the developer server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiPluginTest {
	/**
	 * KEY and SECRET must match the uApiKey and uApiSecret in developerInfo, because DevServer
	 * refuses any request whose uapi_key or uapi_secret differs.
	 */
	private static final String KEY = "test-key";
	private static final String SECRET = "test-secret";
	/**
	 * Static and shared by every test; loginFailures swaps it for a server with another secret on
	 * the same port, then swaps it back.
	 */
	private static DevServer sServer;
	/** XiaoMiWrapper inits once in this JVM: the first test takes the notice. */
	private static Result sInitResult;
	private XiaoMiHost mHost;
	private UserXiaoMi mUser;
	private IAPOnlineXiaoMi mIAP;

	/**
	 * The server URL prefix is completed with DevServer's two paths, /login and /order.
	 * XiaoMiUninitialisedTest reuses this with an address where no server runs.
	 */
	static Hashtable<String, String> developerInfo(String server) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("XiaoMiAppId", "2882303761517");
		info.put("XiaoMiAppKey", "5601751768517");
		info.put("XiaoMiPayMode", "custom");
		info.put("XiaoMiAppType", "online");
		info.put("XiaoMiOrientation", "landscape");
		info.put("uApiKey", KEY);
		info.put("uApiSecret", SECRET);
		info.put("oauthLoginServer", server + "/login");
		info.put("orderServer", server + "/order");
		return info;
	}

	/**
	 * Prices and counts are strings, as the plug-in receives them. With price "6" and count "2",
	 * DevServer records money "12".
	 */
	static Hashtable<String, String> purchase(String price, String count) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "gem_pack");
		info.put("Product_Name", "Gems");
		info.put("Product_Price", price);
		info.put("Product_Count", count);
		info.put("Role_Id", "role-7");
		info.put("Role_Name", "Archer");
		info.put("Server_Id", "s1");
		return info;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = DevServer.start(0, KEY, SECRET);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Before
	public void loadPlugins() throws Exception {
		// MiCommplatform keeps these codes in static fields, so one test's changes would otherwise
		// carry into the next.
		MiCommplatform.setLoginCode(0);
		MiCommplatform.setLogoutCode(-104);
		MiCommplatform.setPayCode(-18003);
		// The server was started on port 0, so getPort gives the port actually bound.
		mHost = new XiaoMiHost(developerInfo("http://127.0.0.1:" + sServer.getPort()));
		mUser = new UserXiaoMi(mHost.activity);
		mIAP = new IAPOnlineXiaoMi(mHost.activity);
		// Init happens once per JVM. Whichever test runs first waits for the notice and keeps it,
		// so initNotifiesTheUserPlugin passes in any test order.
		if (sInitResult == null) {
			sInitResult = XiaoMiHost.await(mHost.userResults, 5000);
		}
	}

	private Result user() throws InterruptedException {
		return XiaoMiHost.await(mHost.userResults, 5000);
	}

	private Result pay() throws InterruptedException {
		return XiaoMiHost.await(mHost.payResults, 5000);
	}

	private static void assertResult(int code, String msg, Result result) {
		assertNotNull("no result", result);
		// Joining code and message into one string makes a failure show both values at once.
		assertEquals(code + " " + msg, result.code + " " + result.msg);
	}

	@Test
	public void initNotifiesTheUserPlugin() {
		assertResult(0, "init success", sInitResult);
		assertTrue(XiaoMiWrapper.isInited());
	}

	@Test
	public void loginChecksTheSessionWithTheServer() throws Exception {
		// The expected message has the shape DevServer builds for ext, channel + "_" + uid: uid 17
		// with channel xiaomi gives "xiaomi_17".
		mUser.login();
		Result result = user();
		assertEquals(2, result.code);
		assertTrue(mUser.isLogined());
		assertFalse(mUser.getUserID().isEmpty());
		assertEquals("xiaomi_" + mUser.getUserID(), result.msg);
	}

	@Test
	public void loginFailures() throws Exception {
		// Logging out first makes every login below start from a logged-out state, which the final
		// isLogined check relies on.
		mUser.logout();
		assertResult(7, "", user());
		// A sign-in answer of -12 is expected to reach the host as 6
		// "MI_XIAOMI_GAMECENTER_ERROR_CANCEL".
		MiCommplatform.setLoginCode(-12);
		mUser.login();
		assertResult(6, "MI_XIAOMI_GAMECENTER_ERROR_CANCEL", user());
		MiCommplatform.setLoginCode(0);
		int port = sServer.getPort();
		// The old server must release the port before a new one can bind it. The port stays the
		// same because mHost's developer info already names it.
		sServer.stop();
		sServer = DevServer.start(port, KEY, "another-secret");
		try {
			mUser.login();
			// The session check fails because the server's secret no longer matches SECRET; the
			// expected result is code 5.
			assertResult(5, "", user());
		} finally {
			sServer.stop();
			sServer = DevServer.start(port, KEY, SECRET);
		}
		assertFalse(mUser.isLogined());
	}

	@Test
	public void logout() throws Exception {
		// The default logout code, -104, is expected to map to 7; setting -103 is expected to map
		// to 8.
		mUser.logout();
		assertResult(7, "", user());
		assertFalse(mUser.isLogined());
		MiCommplatform.setLogoutCode(-103);
		mUser.logout();
		assertResult(8, "", user());
	}

	@Test
	public void enterPlatformOpensTheEntrancePage() throws Exception {
		mUser.enterPlatform();
		// The 100 ms wait only runs the Looper so the Activity start can happen; any queued result
		// is ignored.
		XiaoMiHost.await(mHost.userResults, 100);
		assertEquals("com.xiaomi.sdk.window.SHOW_ACTIVITY", shadowOf(mHost.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void onlyLogoutIsSupported() {
		assertTrue(mUser.isSupportFunction("logout"));
		assertFalse(mUser.isSupportFunction("login"));
	}

	@Test
	public void identity() {
		assertEquals("000066 2.0.4 3.4.0", mUser.getPluginId() + " " + mUser.getPluginVersion() + " " + mUser.getSDKVersion());
		assertEquals("000066 2.0.4 3.4.0", mIAP.getPluginId() + " " + mIAP.getPluginVersion() + " " + mIAP.getSDKVersion());
	}

	@Test
	public void debugModeShowsLogLines() throws Exception {
		// Only the user plug-in is switched off here; the check expects the payment plug-in to log
		// nothing until setDebugMode(true).
		mUser.setDebugMode(false);
		mUser.logout();
		// payForProduct(null) answers "ProductInfo error!" without needing the SDK or the server.
		// Waiting for its result means its logging is done before the log is checked.
		mIAP.payForProduct(null);
		pay();
		assertTrue(ShadowLog.getLogsForTag("UserXiaoMi").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("IAPOnlineXiaoMi").isEmpty());
		mUser.setDebugMode(true);
		mIAP.setDebugMode(true);
		mUser.logout();
		mIAP.payForProduct(null);
		pay();
		assertEquals("logout()", ShadowLog.getLogsForTag("UserXiaoMi").get(0).msg);
		assertEquals("ProductInfo error!", ShadowLog.getLogsForTag("IAPOnlineXiaoMi").get(0).msg);
	}

	@Test
	public void paidPurchaseTakesTheServersOrderId() throws Exception {
		// With pay code 0 the payment succeeds, and 6 × 2 = 12 is stored under the order id the
		// plug-in kept.
		MiCommplatform.setPayCode(0);
		mIAP.payForProduct(purchase("6", "2"));
		assertResult(0, "miUniPayOnline success", pay());
		assertEquals("12", sServer.orders.get(mIAP.getOrderId()));
	}

	@Test
	public void purchaseBeforeLoginLogsInFirst() throws Exception {
		// The purchase starts logged out; it is expected to succeed and leave the user logged in.
		mUser.logout();
		assertResult(7, "", user());
		MiCommplatform.setPayCode(0);
		mIAP.payForProduct(purchase("6", "1"));
		assertResult(0, "miUniPayOnline success", pay());
		assertTrue(mUser.isLogined());
	}

	@Test
	public void purchaseFailures() throws Exception {
		Hashtable<String, String> noRoleName = purchase("6", "1");
		noRoleName.remove("Role_Name");
		mIAP.payForProduct(noRoleName);
		assertResult(4, "something is null", pay());
		mIAP.payForProduct(null);
		assertResult(1, "ProductInfo error!", pay());
		mIAP.payForProduct(purchase("6", "1"));
		assertResult(1, "miUniPayOnline failed", pay());
		// -18004 is expected to map to 2 "miUniPayOnline cancel", where the default -18003 gives 1
		// "miUniPayOnline failed".
		MiCommplatform.setPayCode(-18004);
		mIAP.payForProduct(purchase("6", "1"));
		assertResult(2, "miUniPayOnline cancel", pay());
		mHost.setNetworkConnected(false);
		mIAP.payForProduct(purchase("6", "1"));
		assertResult(1, "Network not available!", pay());
	}

	@Test
	public void xiaomiPayGetsCountTimesTheWholePriceAtLeastOne() throws Exception {
		mIAP.payForProduct(purchase("6.5", "2"));
		pay();
		assertEquals(12, MiCommplatform.getInstance().getLastBuyInfo().getMiBi());
		mIAP.payForProduct(purchase("0.5", "3"));
		pay();
		assertEquals(3, MiCommplatform.getInstance().getLastBuyInfo().getMiBi());
	}
}
