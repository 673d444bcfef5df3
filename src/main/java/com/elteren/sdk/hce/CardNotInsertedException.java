/*
 * Checked exception with a fixed "Card not inserted." message, so callers must catch or declare
 * it.
 */
package com.elteren.sdk.hce;

public class CardNotInsertedException extends Exception{
    public CardNotInsertedException() {
        super("Card not inserted.");
    }
}
