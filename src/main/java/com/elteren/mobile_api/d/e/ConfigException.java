/*
 * Checked exception with only the default constructor and no message of its own.
 */
package com.elteren.mobile_api.d.e;

public class ConfigException extends Exception {
	private static final long serialVersionUID = 1L;
}
