package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Data of the alternate contactless application of a card profile.
 */
public class AlternateContactlessPaymentData {

    private ApduCommand AID;
    private ApduCommand paymentFCI;
    private ApduCommand GPO_Response;
    private ApduCommand CVR_MaskAnd;
    private ApduCommand CIAC_Decline;

    public ApduCommand getAID() {
        return AID;
    }

    public void setAID(ApduCommand AID) {
        this.AID = AID;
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
}
