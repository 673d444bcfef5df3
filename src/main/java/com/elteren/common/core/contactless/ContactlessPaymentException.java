/*
 * Checked exception with no message or cause, built only through its no-argument constructor.
 */
package com.elteren.common.core.contactless;

/**
 * Contactless Payment Exception
 */
public class ContactlessPaymentException extends java.lang.Exception {

	public ContactlessPaymentException() {
		super();
	}
}
