package com.velritor.shenshu.callback;

/**
 * Called once the order has been paid.
 */
public interface PayCallback {
	void success();
}
