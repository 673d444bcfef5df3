/*
 * Four outcomes: one success value and three kinds of error.
 */
package com.elteren.common.core.transaction;

public enum ResultCode {
    OK,
    INTERNAL_ERROR,
    ERROR_UNEXPECTED_DATA,
    ERROR_INVALID_INPUT
}
