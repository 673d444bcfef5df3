/*
 * Checked exception that can be built with or without a detail message, which is passed on to
 * Exception.
 */
package com.elteren.mobile_api.e;

public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException() {
    }

    public ValidationException(final String message) {
        super(message);
    }
}
