/*
 * Outcomes of a user information lookup: found, nothing found, or the local store is not
 * initialised.
 */
package com.elteren.common.core;

public enum UserInfoStatus {
	OK, ERROR_NO_USER_INFORMATION_FOUND, ERROR_UNINITIALIZED_LDE
}
