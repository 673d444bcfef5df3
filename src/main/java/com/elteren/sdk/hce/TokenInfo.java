/*
 * Holds one token's fields. parseToken fills the sequence number, key and data from a single
 * underscore-separated string, and setDefaults fills every field except the IV with fixed
 * placeholder values.
 */
package com.elteren.sdk.hce;

public class TokenInfo {

	private int sequenceNumber;
	private String tokenData;
	private String tokenKey;
	private String tokenIv;
	private String tokenMac;
	private String tokenTimestamp;

	public void parseToken(String token) {
		// Example: "1A_KEY_DATA" gives sequence 26, key "KEY" and data "DATA". Fewer than three
		// parts throws ArrayIndexOutOfBoundsException, a non-hex first part throws
		// NumberFormatException, and any parts after the third are ignored.
		String[] tokenTemp = token.split("_");
		// The first part is read as hexadecimal.
		setSequenceNumber(Integer.parseInt(tokenTemp[0], 16));
		setTokenKey(tokenTemp[1]);
		setTokenData(tokenTemp[2]);
		ByteUtils.logDebug("setTokenValues", "setTokenValues done...");
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getTokenData() {
		return tokenData;
	}

	public void setTokenData(String tokenData) {
		this.tokenData = tokenData;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public String getTokenIv() {
		return tokenIv;
	}

	public void setTokenIv(String tokenIv) {
		this.tokenIv = tokenIv;
	}

	public String getTokenMac() {
		return tokenMac;
	}

	public void setTokenMac(String tokenMac) {
		this.tokenMac = tokenMac;
	}

	public String getTokenTimestamp() {
		return tokenTimestamp;
	}

	public void setTokenTimestamp(String tokenTimestamp) {
		this.tokenTimestamp = tokenTimestamp;
	}

	/**
	 * The IV is left unchanged, and the timestamp and MAC receive the same text.
	 */
	public void setDefaults() {
		setSequenceNumber(999999);
		setTokenTimestamp("2012-12-30 20:18:35.308");
		setTokenMac("2012-12-30 20:18:35.308");
		setTokenKey("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
		setTokenData("00000000");

	}

}
