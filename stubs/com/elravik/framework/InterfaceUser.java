// Stand-in for the plug-in framework's InterfaceUser, which the host program provides: the
// methods that a user plug-in implements for it.
package com.elravik.framework;

public interface InterfaceUser {

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	boolean isSupportFunction(String function);

	void login();

	void setDebugMode(boolean debug);
}
