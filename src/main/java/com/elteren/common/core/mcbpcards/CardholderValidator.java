package com.elteren.common.core.mcbpcards;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Mobile PIN validation: with a UMD session key the cardholder is asked for the PIN through the
 * card listener, and the key is handed on once the PIN has been entered. An empty key needs no
 * PIN and is handed on at once.
 */
public class CardholderValidator implements CHValidator {

    private CardListener cardListener;

    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public void validateCardholder(final ApduCommand skUmd, final SessionKeyCallback callback) {
        if (skUmd == null || skUmd.getLength() == 0) {
            callback.onSessionKeyReady(skUmd);
            return;
        }
        cardListener.onPINRequired(new PINListener() {
            @Override
            public void pinEntered(ApduCommand pin) {
                callback.onSessionKeyReady(skUmd);
            }
        });
    }
}
