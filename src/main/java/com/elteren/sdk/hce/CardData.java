/*
 * Holds one card's number, a numeric type code and a map from DGI code strings to hex data.
 * loadFromJson copies seven DGI entries from a JSON object, and PaymentService feeds each entry to
 * PayWaveApduProcessor. reset then overwrites the number and those entries with fixed constant
 * strings and sets the type from CardType.JUNK. The map is public and its getter returns the same
 * instance, so outside changes show up here.
 */
package com.elteren.sdk.hce;

import com.elteren.common.database.CardType;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class CardData {

    /**
     * Keyed by DgiCode codes; PaymentService.setDGI halves each value's length to get a byte
     * count, so each value needs an even number of hex characters.
     */
    public HashMap<String, String> dgiValues;
    private String cardNumber;
    private int cardType;

    public CardData() {
        dgiValues = new HashMap<>(10);
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Stores 1 when the given type's string equals VISA's name, ignoring case, and 2 otherwise, so
     * every non-Visa type shares code 2.
     */
    public void setCardType(CardType cardType) {
        if (cardType.getCardType().equalsIgnoreCase(CardType.VISA.toString())) {
            this.cardType = 1;
        } else {
            this.cardType = 2;
        }
    }

    /**
     * Each of the seven keys is read on its own: a missing key stores null, and a non-string value
     * throws ClassCastException. Entries already in the map under other keys stay in place.
     */
    public void loadFromJson(JSONObject dgiValues) {
        this.dgiValues.put(DgiCode.DGI_9102.getCode(), (String) dgiValues.get(DgiCode.DGI_9102.getCode()));
        this.dgiValues.put(DgiCode.DGI_9103.getCode(), (String) dgiValues.get(DgiCode.DGI_9103.getCode()));
        this.dgiValues.put(DgiCode.DGI_9115.getCode(), (String) dgiValues.get(DgiCode.DGI_9115.getCode()));
        this.dgiValues.put(DgiCode.DGI_0103.getCode(), (String) dgiValues.get(DgiCode.DGI_0103.getCode()));
        this.dgiValues.put(DgiCode.DGI_3001.getCode(), (String) dgiValues.get(DgiCode.DGI_3001.getCode()));
        this.dgiValues.put(DgiCode.DGI_0101.getCode(), (String) dgiValues.get(DgiCode.DGI_0101.getCode()));
        this.dgiValues.put(DgiCode.DGI_9206.getCode(), (String) dgiValues.get(DgiCode.DGI_9206.getCode()));
    }

    /**
     * @return the dgiValues
     */
    public HashMap<String, String> getDgiValues() {
        return dgiValues;
    }

    /**
     * @param dgiValues the dgiValues to set
     */
    public void setDgiValues(HashMap<String, String> dgiValues) {
        // Replaces the map reference itself, so later reset and loadFromJson calls change the
        // caller's map.
        this.dgiValues = dgiValues;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void reset() {
        // Clearing first removes any keys outside the DGI codes written below, so after reset the
        // map holds only those.
        dgiValues.clear();
        setCardType(CardType.JUNK);
        setCardNumber("zzzzzzszzzzzz9999");
        dgiValues.put(DgiCode.DGI_9102.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_9103.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_9115.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_0103.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_3001.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_0101.getCode(), "zzzzzzszzzzzz");
        dgiValues.put(DgiCode.DGI_9206.getCode(), "zzzzzzszzzzzz");
    }
}
