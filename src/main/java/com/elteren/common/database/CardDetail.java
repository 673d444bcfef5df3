package com.elteren.common.database;

import com.elteren.common.core.mcbpcards.CardState;

/**
 * One card as listed to the application: id, scheme, block status and state.
 */
public class CardDetail {

    private String cardID;
    private CardType cardType;
    private CardStatus cardStatus;
    private CardState cardState;

    public CardDetail() {
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public CardStatus getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(CardStatus cardStatus) {
        this.cardStatus = cardStatus;
    }

    public CardState getCardState() {
        return cardState;
    }

    public void setCardState(CardState cardState) {
        this.cardState = cardState;
    }
}
