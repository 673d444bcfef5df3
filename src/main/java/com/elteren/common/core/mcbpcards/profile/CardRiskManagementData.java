package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Card risk management data of a card profile.
 */
public class CardRiskManagementData {

    private ApduCommand CRM_CountryCode;
    private ApduCommand additionalCheckTable;

    public ApduCommand getCRM_CountryCode() {
        return CRM_CountryCode;
    }

    public void setCRM_CountryCode(ApduCommand CRM_CountryCode) {
        this.CRM_CountryCode = CRM_CountryCode;
    }

    public ApduCommand getAdditionalCheckTable() {
        return additionalCheckTable;
    }

    public void setAdditionalCheckTable(ApduCommand additionalCheckTable) {
        this.additionalCheckTable = additionalCheckTable;
    }
}
