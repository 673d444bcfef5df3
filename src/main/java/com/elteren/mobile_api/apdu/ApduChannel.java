/*
 * Abstract transport that sends command data and reads response bytes, each call tagged with a DGI
 * number; subclasses do the exchange and raise ApduException on failure.
 */
package com.elteren.mobile_api.apdu;

public abstract class ApduChannel {

	public abstract void transmit(byte ins, int dataLen, byte[] data, int dgi)
			throws ApduException;

	public abstract void receive(short offset, int msgLen, byte[] out, int dgi)
			throws ApduException;

}
