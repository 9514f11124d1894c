// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not rebuilt here): the screen
// orientation.
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal, vertical
}
