/*
 * Two possible operation outcomes, each carrying a lowercase text label returned by getValue.
 */
package com.elteren.common;

/**
 * Result of an operation.
 *
 */
public enum OperationResult {

	SUCCESS("success"), FAILURE("failure");

	private String value;

	private OperationResult(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
