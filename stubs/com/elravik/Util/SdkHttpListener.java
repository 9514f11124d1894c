// Stand-in for the plug-in framework's SdkHttpListener: the answer to an HTTP request that the
// framework makes for a plug-in.
package com.elravik.Util;

public interface SdkHttpListener {

	void onResponse(String msg);

	void onError();
}
