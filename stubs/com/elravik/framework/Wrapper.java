// Stand-in for the plug-in framework's Wrapper: it holds the developer info that the host (the
// game) gives to the plug-ins.
package com.elravik.framework;

import java.util.Hashtable;

public class Wrapper {
	private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}

	public static void setDeveloperInfo(Hashtable<String, String> developerInfo) {
		sDeveloperInfo = developerInfo;
	}
}
