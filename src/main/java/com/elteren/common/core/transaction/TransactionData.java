/*
 * Mutable holder for one transaction's figures: amount, counter, sequence, mode and status chars,
 * a flag byte, the card data format and a SimpleDate profile. Its code getters turn the format and
 * the profile's date parts into byte and char values.
 */
package com.elteren.common.core.transaction;

import com.elteren.mobile_api.g.SimpleDate;

public class TransactionData {
    private long amount;
    private long counter;
    private char mode;
    private byte flags;
    private long sequence;
    private CardDataType dataType;
    private SimpleDate profile;
    private char status;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public char getMode() {
        return mode;
    }

    public void setMode(char mode) {
        this.mode = mode;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public CardDataType getDataType() {
        return dataType;
    }

    public void setDataType(CardDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Maps UCAF to 1 and DE55 to 2; a null format gives 0.
     */
    public byte getDataTypeCode() {
        if(dataType == CardDataType.UCAF) return 0x01;
        if(dataType == CardDataType.DE55) return 0x02;
        return 0x00;
    }

    public SimpleDate getProfile() {
        return profile;
    }

    public void setProfile(SimpleDate profile) {
        this.profile = profile;
    }

    /**
     * These three getters read the profile's day, month and year and narrow them by cast. The byte
     * casts keep the low 8 bits and the char cast keeps the low 16. A null profile throws
     * NullPointerException.
     */
    public byte getProfileCode() {
        return (byte)profile.getDay();
    }

    public byte getProfileLength() {
        return (byte)profile.getMonth();
    }

    public char getProfileStatus() {
        return (char)profile.getYear();
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }
}
