/*
 * Carries a numeric error code, -1 until set, which XFBPay.processException maps to a failure
 * string.
 */
package com.gardetra.xfbpay.network;

public  final class PayException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
