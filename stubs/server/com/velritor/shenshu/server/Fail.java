/*
 * Replacement for the app's backend, which can't be had here: a refused call, answered as
 * {"err": message}.
 */
package com.velritor.shenshu.server;

/** Thrown by a call that is refused; the message is the short Chinese text the app shows as a toast. */
final class Fail extends RuntimeException {

	private static final long serialVersionUID = 1L;

	Fail(String message) {
		super(message, null, false, false);
	}
}
