package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Contactless (M/Chip and mag stripe) data of a card profile.
 */
public class ContactlessPaymentData {

    private ApduCommand AID;
    private ApduCommand PPSE_FCI;
    private ApduCommand paymentFCI;
    private ApduCommand GPO_Response;
    private int CDOL1_RelatedDataLength;
    private ApduCommand CVR_MaskAnd;
    private ApduCommand CIAC_Decline;
    private ApduCommand CIAC_DeclineOnPPMS;
    private ApduCommand issuerApplicationData;
    private ApduCommand ICC_privateKey_p;
    private ApduCommand ICC_privateKey_q;
    private ApduCommand ICC_privateKey_dp;
    private ApduCommand ICC_privateKey_dq;
    private ApduCommand ICC_privateKey_a;
    private ApduCommand PIN_IV_CVC3_Track2;
    private Records[] records;
    private AlternateContactlessPaymentData alternateContactlessPaymentData;

    public ApduCommand getAID() {
        return AID;
    }

    public void setAID(ApduCommand AID) {
        this.AID = AID;
    }

    public ApduCommand getPPSE_FCI() {
        return PPSE_FCI;
    }

    public void setPPSE_FCI(ApduCommand PPSE_FCI) {
        this.PPSE_FCI = PPSE_FCI;
    }

    public ApduCommand getPaymentFCI() {
        return paymentFCI;
    }

    public void setPaymentFCI(ApduCommand paymentFCI) {
        this.paymentFCI = paymentFCI;
    }

    public ApduCommand getGPO_Response() {
        return GPO_Response;
    }

    public void setGPO_Response(ApduCommand GPO_Response) {
        this.GPO_Response = GPO_Response;
    }

    public int getCDOL1_RelatedDataLength() {
        return CDOL1_RelatedDataLength;
    }

    public void setCDOL1_RelatedDataLength(int CDOL1_RelatedDataLength) {
        this.CDOL1_RelatedDataLength = CDOL1_RelatedDataLength;
    }

    public ApduCommand getCVR_MaskAnd() {
        return CVR_MaskAnd;
    }

    public void setCVR_MaskAnd(ApduCommand CVR_MaskAnd) {
        this.CVR_MaskAnd = CVR_MaskAnd;
    }

    public ApduCommand getCIAC_Decline() {
        return CIAC_Decline;
    }

    public void setCIAC_Decline(ApduCommand CIAC_Decline) {
        this.CIAC_Decline = CIAC_Decline;
    }

    public ApduCommand getCIAC_DeclineOnPPMS() {
        return CIAC_DeclineOnPPMS;
    }

    public void setCIAC_DeclineOnPPMS(ApduCommand CIAC_DeclineOnPPMS) {
        this.CIAC_DeclineOnPPMS = CIAC_DeclineOnPPMS;
    }

    public ApduCommand getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(ApduCommand issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public ApduCommand getICC_privateKey_p() {
        return ICC_privateKey_p;
    }

    public void setICC_privateKey_p(ApduCommand ICC_privateKey_p) {
        this.ICC_privateKey_p = ICC_privateKey_p;
    }

    public ApduCommand getICC_privateKey_q() {
        return ICC_privateKey_q;
    }

    public void setICC_privateKey_q(ApduCommand ICC_privateKey_q) {
        this.ICC_privateKey_q = ICC_privateKey_q;
    }

    public ApduCommand getICC_privateKey_dp() {
        return ICC_privateKey_dp;
    }

    public void setICC_privateKey_dp(ApduCommand ICC_privateKey_dp) {
        this.ICC_privateKey_dp = ICC_privateKey_dp;
    }

    public ApduCommand getICC_privateKey_dq() {
        return ICC_privateKey_dq;
    }

    public void setICC_privateKey_dq(ApduCommand ICC_privateKey_dq) {
        this.ICC_privateKey_dq = ICC_privateKey_dq;
    }

    public ApduCommand getICC_privateKey_a() {
        return ICC_privateKey_a;
    }

    public void setICC_privateKey_a(ApduCommand ICC_privateKey_a) {
        this.ICC_privateKey_a = ICC_privateKey_a;
    }

    public ApduCommand getPIN_IV_CVC3_Track2() {
        return PIN_IV_CVC3_Track2;
    }

    public void setPIN_IV_CVC3_Track2(ApduCommand PIN_IV_CVC3_Track2) {
        this.PIN_IV_CVC3_Track2 = PIN_IV_CVC3_Track2;
    }

    public Records[] getRecords() {
        return records;
    }

    public void setRecords(Records[] records) {
        this.records = records;
    }

    public AlternateContactlessPaymentData getAlternateContactlessPaymentData() {
        return alternateContactlessPaymentData;
    }

    public void setAlternateContactlessPaymentData(AlternateContactlessPaymentData alternateContactlessPaymentData) {
        this.alternateContactlessPaymentData = alternateContactlessPaymentData;
    }
}
