package com.elteren.sdk.hce;

/**
 * Exception for token not present.
 */

public class TokenNotInsertedException extends Exception
{
    /**
     * Generate default constructor with exception message.
     */
    public TokenNotInsertedException() {
        // Fixed message, and no constructor takes a cause or custom text.
        super("Token not inserted.");
    }
}
