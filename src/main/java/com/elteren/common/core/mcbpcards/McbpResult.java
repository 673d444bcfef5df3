package com.elteren.common.core.mcbpcards;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Data of one contactless transaction, filled by the kernel or the Visa processor and written to
 * the transaction log. getResultCode is the transaction status; clear empties every field.
 */
public class McbpResult {

    private ApduCommand amount;
    private ApduCommand atc;
    private ApduCommand ac;
    private ApduCommand currencyCode;
    private ApduCommand date;
    private ApduCommand type;
    private ApduCommand un;
    private ApduCommand dynamicData;
    private ApduCommand issuerData;
    private ApduCommand cid;
    private ApduCommand tvr;
    private ApduCommand iad;
    private McbpStatus status;
    private byte statusByte;

    public McbpStatus getResultCode() {
        return status;
    }

    public void setStatus(McbpStatus status) {
        this.status = status;
    }

    public void setStatusByte(byte statusByte) {
        this.statusByte = statusByte;
    }

    public ApduCommand getAmount() {
        return amount;
    }

    public void setAmount(ApduCommand amount) {
        this.amount = amount;
    }

    public ApduCommand getAtc() {
        return atc;
    }

    public void setApplicationTransactionCounter(ApduCommand atc) {
        this.atc = atc;
    }

    public ApduCommand getAc() {
        return ac;
    }

    public void setAc(ApduCommand ac) {
        this.ac = ac;
    }

    public ApduCommand getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(ApduCommand currencyCode) {
        this.currencyCode = currencyCode;
    }

    public ApduCommand getDate() {
        return date;
    }

    public void setTransactionDate(ApduCommand date) {
        this.date = date;
    }

    public ApduCommand getType() {
        return type;
    }

    public void setType(ApduCommand type) {
        this.type = type;
    }

    public ApduCommand getUn() {
        return un;
    }

    public void setUnpredictableNumber(ApduCommand un) {
        this.un = un;
    }

    public void setDynamicData(ApduCommand dynamicData) {
        this.dynamicData = dynamicData;
    }

    public void setIssuerData(ApduCommand issuerData) {
        this.issuerData = issuerData;
    }

    public void setCid(ApduCommand cid) {
        this.cid = cid;
    }

    public void setTvr(ApduCommand tvr) {
        this.tvr = tvr;
    }

    public void setIad(ApduCommand iad) {
        this.iad = iad;
    }

    public void clear() {
        amount = null;
        atc = null;
        ac = null;
        currencyCode = null;
        date = null;
        type = null;
        un = null;
        dynamicData = null;
        issuerData = null;
        cid = null;
        tvr = null;
        iad = null;
        status = null;
        statusByte = 0;
    }
}
