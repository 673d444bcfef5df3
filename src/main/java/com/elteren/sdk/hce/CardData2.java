package com.elteren.sdk.hce;

/**
 * Key data, PAN and expiry date of a card.
 *
 */

public class CardData2
{
    /**
     * Transient fields are left out of default Java serialization.
     */
    private transient byte[] keyData;
    private transient byte[] pan;
    private transient byte[] expiryDate;

    /**
     * All three values stay null until their setters are called.
     */
    public CardData2() {
        super();
        this.keyData = null;
        this.pan = null;
        this.expiryDate = null;
    }

    /**
     * Gets key data
     *
     * @return key data
     */
    public byte[] getKeyData() {
        // Hands out a copy, so the stored key bytes cannot be changed through the result. Null
        // stays null.
        byte[] copy = null;
        if (this.keyData != null) {
            copy = new byte[this.keyData.length];
            System.arraycopy(this.keyData, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * Sets key data
     *
     * @param value Key data
     */
    public void setKeyData(String value) {
        // Parsed as hex with an empty separator, like the other setters. Each call replaces the
        // previous array.
        this.keyData = ByteUtils.parseWithRadix(value, "", 16);
    }

    /**
     * Gets pan
     *
     * @return pan
     */
    public byte[] getPan() {
        byte[] copy = null;
        if(this.pan != null) {
            copy = new byte[this.pan.length];
            System.arraycopy(this.pan, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * Sets pan
     *
     * @param value Pan
     */
    public void setPan(String value) {
        this.pan = ByteUtils.parseWithRadix(value, "", 16);
    }

    /**
     * Gets expiry date
     *
     * @return Expiry date
     */
    public byte[] getExpiryDate() {
        byte[] copy = null;
        if(this.expiryDate != null) {
            copy = new byte[this.expiryDate.length];
            System.arraycopy(this.expiryDate, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * Sets expiry date
     *
     * @param value Expiry date
     */
    public void setExpiryDate(String value) {
        this.expiryDate = ByteUtils.parseWithRadix(value, "", 16);
    }
}
