package com.elteren.common.core.mcbpcards;

/**
 * Result of makePayment.
 */
public enum StartContactlessResult {
    OK, INTERNAL_ERROR, NOT_AVAILABLE
}
