package com.elteren.common;

/**
 * This class is used for throwing an exception when application requests for information about a non-existent
 * card.
 *
 */

public class CardNotFoundException2 extends Exception{

    /**
     * The message is fixed, and no cause is chained to it.
     */
    public  CardNotFoundException2()
    {
        // Call constructor of parent Exception
        super("Card not found.");
    }
}
