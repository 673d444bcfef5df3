/*
 * Checked exception built from another exception; its constructor calls the no-argument superclass
 * constructor.
 */
package com.elteren.common.core.contactless;

/**
 * Contactless Payment Exception
 */
public class WrappedPaymentException extends java.lang.Exception {

	public WrappedPaymentException(Exception e) {
		super();
	}
}
