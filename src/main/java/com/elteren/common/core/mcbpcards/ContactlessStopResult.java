package com.elteren.common.core.mcbpcards;

/**
 * Result of stopContactLess.
 */
public enum ContactlessStopResult {
    OK, ERROR_UNINITIALIZED, INTERNAL_ERROR
}
