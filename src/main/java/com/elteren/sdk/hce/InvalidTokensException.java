/*
 * Checked exception with a fixed message, declared and thrown by PaymentService.makePayment.
 */
package com.elteren.sdk.hce;

public class InvalidTokensException extends Exception {

    public InvalidTokensException() {
        super("Invalid Tokens.");
    }

}
