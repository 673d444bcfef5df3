package com.elteren.common;

/**
 * Source of card data.
 */

public class CardSource {

    /**
     * update update a card in the Source with new data
     * @param ID card to be updated
     * @param data blob of new information
     */
    public void update(String ID, String data)
    {
        //dummy implementation
    }

    /**
     * getRecords look for an ID string
     * @param ID Card ID or wildcard
     * @return CardRecord[] matching the input string.
     */
    public CardRecord[] getRecords(String ID)
    {
        //dummy Imp
        return new CardRecord[0];
    }

    /**
     *  getAllRecords
     * @return all card records supported by source
     */
    public CardRecord[] getAllRecords()
    {
        //dummy Imp
        return new CardRecord[0];
    }

}
