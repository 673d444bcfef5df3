/*
 * Checked exception with a fixed message, thrown by PaymentService.getValidToken when the token
 * lookup fails.
 */
package com.elteren.sdk.hce;

public class CardNotFoundException extends Exception {

    public CardNotFoundException() {
        super("Card not found.");
    }

}
