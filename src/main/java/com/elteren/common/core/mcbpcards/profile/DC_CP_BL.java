package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.apdu.ApduException;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Business logic part of a card profile: card layout, cardholder verification and the dual tap
 * reset timeout.
 */
public class DC_CP_BL {

    private ApduCommand cardLayoutDescription;
    private CardholderValidators cardholderValidators;
    private int dualTapResetTimeout;

    /**
     * A profile without a card layout description gives ApduException.
     */
    public ApduCommand getCardLayoutDescription() throws ApduException {
        if (cardLayoutDescription == null) {
            throw new ApduException();
        }
        return cardLayoutDescription;
    }

    public void setCardLayoutDescription(ApduCommand cardLayoutDescription) {
        this.cardLayoutDescription = cardLayoutDescription;
    }

    public CardholderValidators getCardholderValidators() {
        return cardholderValidators;
    }

    public void setCardholderValidators(CardholderValidators cardholderValidators) {
        this.cardholderValidators = cardholderValidators;
    }

    public int getDualTapResetTimeout() {
        return dualTapResetTimeout;
    }

    public void setDualTapResetTimeout(int dualTapResetTimeout) {
        this.dualTapResetTimeout = dualTapResetTimeout;
    }
}
