package com.elteren.sdk.hce;

/**
 * Three root states, each carrying text equal to its constant name.
 */
public enum RootStatus {

	SAFE("SAFE"), NOT_SAFE("NOT_SAFE"), ROOTED("ROOTED");

	private String value;

	RootStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
