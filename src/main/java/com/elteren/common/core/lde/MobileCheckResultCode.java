/*
 * Outcome codes for a mobile check: success, or the LDE is uninitialized.
 */
package com.elteren.common.core.lde;

public enum MobileCheckResultCode {
	OK,
	ERROR_UNINITIALIZED_LDE
}
