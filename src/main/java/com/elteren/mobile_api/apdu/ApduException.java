/*
 * Checked exception declared by ApduChannel's transmit and receive for a failed exchange; it adds
 * no fields of its own.
 */
package com.elteren.mobile_api.apdu;

public class ApduException extends Exception {

	private static final long serialVersionUID = 1L;
	
}
