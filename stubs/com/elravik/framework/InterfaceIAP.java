// Stand-in for the plug-in framework's InterfaceIAP, which the host program provides: the
// methods that a payment plug-in implements for it.
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {

	String getOrderId();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	void payForProduct(Hashtable<String, String> curPayInfo);

	void setDebugMode(boolean debug);
}
