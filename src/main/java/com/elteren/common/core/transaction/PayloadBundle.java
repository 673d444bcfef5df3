/*
 * Mutable container for one payload: a CardDataType mode, the flags ready and secure, and eight
 * ApduCommand fields, each with a getter and setter and no checks. Fields start as null or false.
 * Setters store the reference they are given, so the bundle and the caller share the same
 * ApduCommand objects.
 */
package com.elteren.common.core.transaction;

import com.elteren.mobile_api.bytes.ApduCommand;

public class PayloadBundle {
    /**
     * Never derived from the other fields; it changes only through setReady.
     */
    private boolean ready;
    /**
     * Null until setMode is called; nothing here checks it against the ApduCommand fields that are
     * set.
     */
    private CardDataType mode;
    private ApduCommand currencyCode;
    private ApduCommand amount;
    private ApduCommand pinData;
    private ApduCommand trackData;
    private ApduCommand emvData;
    private ApduCommand uniqueData;
    private ApduCommand responseData;
    private ApduCommand statusData;
    /**
     * Like ready, only a stored flag that nothing in this class reads or sets on its own.
     */
    private boolean secure;

    public CardDataType getMode() {
        return mode;
    }

    public void setMode(CardDataType mode) {
        this.mode = mode;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public ApduCommand getAmount() {
        return amount;
    }

    public void setAmount(ApduCommand amount) {
        this.amount = amount;
    }

    public ApduCommand getPinData() {
        return pinData;
    }

    public void setPinData(ApduCommand pinData) {
        this.pinData = pinData;
    }

    public ApduCommand getTrackData() {
        return trackData;
    }

    public void setTrackData(ApduCommand trackData) {
        this.trackData = trackData;
    }

    public ApduCommand getEmvData() {
        return emvData;
    }

    public void setEmvData(ApduCommand emvData) {
        this.emvData = emvData;
    }

    public ApduCommand getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(ApduCommand currencyCode) {
        this.currencyCode = currencyCode;
    }

    public ApduCommand getUniqueData() {
        return uniqueData;
    }

    public void setUniqueData(ApduCommand uniqueData) {
        this.uniqueData = uniqueData;
    }

    public ApduCommand getResponseData() {
        return responseData;
    }

    public void setResponseData(ApduCommand responseData) {
        this.responseData = responseData;
    }

    public ApduCommand getStatusData() {
        return statusData;
    }

    public void setStatusData(ApduCommand statusData) {
        this.statusData = statusData;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
