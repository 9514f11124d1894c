package com.elravik.framework;

/**
 * The result of XiaoMiWrapper.userLogin: Xiaomi sign-in followed by the developer server's check
 * of the session.
 */
public interface ILoginCallback {

	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
