package com.elteren.common.database;

/**
 * Block status of a card; getCardStatus() is the text kept in the card tables.
 */
public enum CardStatus {
    BLOCK("BLOCK"),
    UNBLOCK("UNBLOCK");

    private final String cardStatus;

    CardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardStatus() {
        return cardStatus;
    }
}
