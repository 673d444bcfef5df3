package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Payment part of a card profile: contactless, remote payment and card risk management data.
 * wipe clears the bytes of all of them in place and drops them.
 */
public class DC_CP_MPP {

    private ContactlessPaymentData contactlessPaymentData;
    private RemotePaymentData remotePaymentData;
    private CardRiskManagementData cardRiskManagementData;

    public ContactlessPaymentData getContactlessPaymentData() {
        return contactlessPaymentData;
    }

    public void setContactlessPaymentData(ContactlessPaymentData contactlessPaymentData) {
        this.contactlessPaymentData = contactlessPaymentData;
    }

    public RemotePaymentData getRemotePaymentData() {
        return remotePaymentData;
    }

    public void setRemotePaymentData(RemotePaymentData remotePaymentData) {
        this.remotePaymentData = remotePaymentData;
    }

    public CardRiskManagementData getCardRiskManagementData() {
        return cardRiskManagementData;
    }

    public void setCardRiskManagementData(CardRiskManagementData cardRiskManagementData) {
        this.cardRiskManagementData = cardRiskManagementData;
    }

    public void wipe() {
        ContactlessPaymentData cl = contactlessPaymentData;
        if (cl != null) {
            clear(cl.getAID(), cl.getPPSE_FCI(), cl.getPaymentFCI(), cl.getGPO_Response(), cl.getCVR_MaskAnd(),
                    cl.getCIAC_Decline(), cl.getCIAC_DeclineOnPPMS(), cl.getIssuerApplicationData(),
                    cl.getICC_privateKey_p(), cl.getICC_privateKey_q(), cl.getICC_privateKey_dp(),
                    cl.getICC_privateKey_dq(), cl.getICC_privateKey_a(), cl.getPIN_IV_CVC3_Track2());
            if (cl.getRecords() != null) {
                for (Records record : cl.getRecords()) {
                    if (record != null) {
                        clear(record.getRecordValue());
                    }
                }
            }
            AlternateContactlessPaymentData alt = cl.getAlternateContactlessPaymentData();
            if (alt != null) {
                clear(alt.getAID(), alt.getPaymentFCI(), alt.getGPO_Response(), alt.getCVR_MaskAnd(),
                        alt.getCIAC_Decline());
            }
        }
        RemotePaymentData rp = remotePaymentData;
        if (rp != null) {
            clear(rp.getTrack2_equivalentData(), rp.getPAN(), rp.getPAN_SequenceNumber(), rp.getAIP(),
                    rp.getApplicationExpiryDate(), rp.getCVR_MaskAnd(), rp.getCIAC_Decline(),
                    rp.getIssuerApplicationData());
        }
        CardRiskManagementData crm = cardRiskManagementData;
        if (crm != null) {
            clear(crm.getCRM_CountryCode(), crm.getAdditionalCheckTable());
        }
        contactlessPaymentData = null;
        remotePaymentData = null;
        cardRiskManagementData = null;
    }

    private static void clear(ApduCommand... values) {
        for (ApduCommand value : values) {
            if (value != null) {
                value.clear();
            }
        }
    }
}
