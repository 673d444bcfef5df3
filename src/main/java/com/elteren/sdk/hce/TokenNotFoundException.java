package com.elteren.sdk.hce;

/**
 * Exception for token not found.
 */

public class TokenNotFoundException extends Exception {
    /**
     * Generate default constructor with exception message.
     */
    public TokenNotFoundException() {
        // Fixed message, and no constructor takes a cause or custom text.
        super("Token not Found.");
    }

}
