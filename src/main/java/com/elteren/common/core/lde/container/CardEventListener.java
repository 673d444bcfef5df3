package com.elteren.common.core.lde.container;

import com.elteren.common.core.lde.TransactionLog;

/**
 * Card event callbacks; they do nothing unless overridden.
 */
public class CardEventListener {

    /**
     * Calls the overridable onIdentifier from the constructor, so a subclass override runs before
     * the subclass's own fields are set.
     */
    public CardEventListener(String identifier) {
        setIdentifier(identifier);
    }

    /**
     * Passes the identifier on to {@link #onIdentifier(String)}.
     *
     * @param identifier the identifier to pass on
     */
    public void setIdentifier(String identifier) {
        onIdentifier(identifier);
    }

    public void onStatusChanged(String eventInformation) {
    }

    public void onIdentifier(String cardHolderName) {
    }

    public void onTransactionLogged(TransactionLog transactionLog) {
    }
}
