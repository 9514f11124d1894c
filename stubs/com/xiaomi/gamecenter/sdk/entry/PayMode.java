// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not rebuilt here): the pay mode.
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom, simple
}
