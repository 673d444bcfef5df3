package com.elteren.common.database;

/**
 * Card schemes the store knows; getCardType() is the text kept in the card tables.
 */
public enum CardType {
    VISA("VISA"),
    MASTER_CARD("MASTERCARD"),
    JUNK("JUNK");

    private final String cardType;

    CardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }
}
