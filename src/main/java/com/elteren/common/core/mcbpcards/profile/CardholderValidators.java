package com.elteren.common.core.mcbpcards.profile;

/**
 * Cardholder verification of a card profile; getCVM names the method, e.g. DEVICE_MOBILE_PIN.
 */
public class CardholderValidators {

    private String CVM;

    public String getCVM() {
        return CVM;
    }

    public void setCVM(String CVM) {
        this.CVM = CVM;
    }
}
