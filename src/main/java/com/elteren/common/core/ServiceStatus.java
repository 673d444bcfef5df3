/*
 * Service call status values: success, or failure because the local store is not initialised.
 */
package com.elteren.common.core;

public enum ServiceStatus {
	OK, ERROR_UNINITIALIZED_LDE
}
