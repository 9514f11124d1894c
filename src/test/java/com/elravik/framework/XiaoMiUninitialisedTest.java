/*
 * Builds the host with uApiSecret removed and expects the plug-ins to stay uninitialised. No init
 * notice should arrive, isInited should be false, and login and enterPlatform should each answer
 * code 1. A purchase should answer code 6. No DevServer is started in this class.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A developer-info key missing: the plug-ins load but stay uninitialised (one JVM a class). */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiUninitialisedTest {

	@Test
	public void missingKeyLeavesThePluginsUninitialised() throws Exception {
		Hashtable<String, String> info = XiaoMiPluginTest.developerInfo("http://127.0.0.1:9");
		info.remove("uApiSecret");
		XiaoMiHost host = new XiaoMiHost(info);
		UserXiaoMi user = new UserXiaoMi(host.activity);
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(host.activity);
		// A null result means the full second passed with no init notice.
		assertNull(XiaoMiHost.await(host.userResults, 1000));
		assertFalse(XiaoMiWrapper.isInited());
		user.login();
		assertEquals(1, XiaoMiHost.await(host.userResults, 1000).code);
		user.enterPlatform();
		assertEquals(1, XiaoMiHost.await(host.userResults, 1000).code);
		// A purchase needs no server to fail here; code 6 is expected straight away.
		iap.payForProduct(XiaoMiPluginTest.purchase("6", "1"));
		assertEquals(6, XiaoMiHost.await(host.payResults, 1000).code);
	}
}
