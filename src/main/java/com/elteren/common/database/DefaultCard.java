package com.elteren.common.database;

/**
 * The card used for contactless payments by default: its dcId and card type text.
 */
public class DefaultCard {

    private String dcid;
    private String cardType;

    public DefaultCard(String dcid, String cardType) {
        this.dcid = dcid;
        this.cardType = cardType;
    }

    public String getDcid() {
        return dcid;
    }

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
