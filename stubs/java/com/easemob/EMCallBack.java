package com.easemob;

/**
 * Stand-in for the Easemob chat SDK (no registry serves it): the callback of an asynchronous chat call.
 */
public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
