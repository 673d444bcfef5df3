package com.elteren.common;

/**
 * This class is used for throwing an exception when tokens are invalid.
 *
 */

public class InvalidTokenException extends Exception{

    /**
     * The message is fixed; no cause or detail can be passed.
     */
    public  InvalidTokenException()
    {
        // Call constructor of parent Exception
        super("Invalid Tokens.");
    }
}
