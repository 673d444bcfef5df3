/*
 * Outcome returned by each PaymentEngine step.
 */
package com.elteren.common.core.payment;

public enum ResultCode {
    OK, ERROR_INCOMPATIBLE_PROFILE, ERROR_CREDENTIALS, ERROR_INVALID_INPUT, CRYPTO_ERROR, STATE_ERROR
}
