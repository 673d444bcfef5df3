package com.elteren.sdk.hce;

/**
 * Two outcomes, each paired with the lower-case text returned by getValue.
 */
public enum ResultCode {

	SUCCESS("success"), FAILURE("failure");

	private String value;

	ResultCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
