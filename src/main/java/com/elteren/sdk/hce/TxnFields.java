package com.elteren.sdk.hce;

/**
 * Data fields of a wallet operation, stored as bytes parsed from hex strings.
 */

public class TxnFields
{

    /**
     * All fields are transient, so default Java serialization leaves them out.
     */
    private transient byte[] date;

    private transient byte[] amount;

    private transient byte type;

    private transient byte[] currencyCode;

    /**
     * Every field starts unset. Array getters return null and getType returns 0 until a setter
     * runs.
     */
    public TxnFields() {
        super();
        this.amount = null;
        this.type = 0;
        this.date = null;
        this.currencyCode = null;
    }

    /**
     * @return a copy of the amount bytes, or null if not set
     */

    public byte[] getAmount() {
        // Returns a copy, so callers cannot change the stored bytes. Null stays null.
        byte[] copy = null;
        if(this.amount != null) {
            copy = new byte[this.amount.length];
            System.arraycopy(this.amount, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * @param value amount as a hex string
     */

    public void setAmount(String value) {
        // Parsed as hex with an empty separator. Each call replaces the stored array rather than
        // merging.
        this.amount = ByteUtils.parseWithRadix(value, "", 16);
    }

    /**
     * @return the type byte
     */

    public byte getType() {
        return this.type;
    }

    /**
     * @param value type as a hex string; only the first byte is kept
     */

    public void setType(String value) {
        // Only index 0 is kept, so "0A0B" stores 0x0A. If parsing yields an empty array, the [0]
        // access throws.
        this.type = ByteUtils.parseWithRadix(value, "", 16)[0];
    }

    /**
     * @return a copy of the date bytes, or null if not set
     */

    public byte[] getDate() {
        byte[] copy = null;
        if(this.date != null) {
            copy = new byte[this.date.length];
            System.arraycopy(this.date, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * @param value date as a hex string
     */

    public void setDate(String value) {
        this.date = ByteUtils.parseWithRadix(value, "", 16);
    }

    /**
     * @return a copy of the currency code bytes, or null if not set
     */

    public byte[] getCurrencyCode() {
        byte[] copy = null;
        if(this.currencyCode != null) {
            copy = new byte[this.currencyCode.length];
            System.arraycopy(this.currencyCode, 0, copy, 0, copy.length);
        }

        return copy;
    }

    /**
     * @param value currency code as a hex string
     */

    public void setCurrencyCode(String value) {
        this.currencyCode = ByteUtils.parseWithRadix(value, "", 16);
    }
}
