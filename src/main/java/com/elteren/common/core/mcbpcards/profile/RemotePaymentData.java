package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Remote payment data of a card profile.
 */
public class RemotePaymentData {

    private ApduCommand track2_equivalentData;
    private ApduCommand PAN;
    private ApduCommand PAN_SequenceNumber;
    private ApduCommand AIP;
    private ApduCommand applicationExpiryDate;
    private ApduCommand CVR_MaskAnd;
    private ApduCommand CIAC_Decline;
    private ApduCommand issuerApplicationData;

    public ApduCommand getTrack2_equivalentData() {
        return track2_equivalentData;
    }

    public void setTrack2_equivalentData(ApduCommand track2_equivalentData) {
        this.track2_equivalentData = track2_equivalentData;
    }

    public ApduCommand getPAN() {
        return PAN;
    }

    public void setPAN(ApduCommand PAN) {
        this.PAN = PAN;
    }

    public ApduCommand getPAN_SequenceNumber() {
        return PAN_SequenceNumber;
    }

    public void setPAN_SequenceNumber(ApduCommand PAN_SequenceNumber) {
        this.PAN_SequenceNumber = PAN_SequenceNumber;
    }

    public ApduCommand getAIP() {
        return AIP;
    }

    public void setAIP(ApduCommand AIP) {
        this.AIP = AIP;
    }

    public ApduCommand getApplicationExpiryDate() {
        return applicationExpiryDate;
    }

    public void setApplicationExpiryDate(ApduCommand applicationExpiryDate) {
        this.applicationExpiryDate = applicationExpiryDate;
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

    public ApduCommand getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(ApduCommand issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }
}
