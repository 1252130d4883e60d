/*
 * Checked exception for payment failures, with an optional detail message.
 */
package com.brisato.payment;

public final class PaymentException extends Exception {
	private static final long serialVersionUID = -3036713932617410432L;
	
	public PaymentException() {
	}
	
	public PaymentException(final String s) {
		super(s);
	}
}
