// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not rebuilt here): the answer
// to a payment.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

	void finishPayProcess(int code);
}
