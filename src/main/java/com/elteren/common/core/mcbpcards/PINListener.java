package com.elteren.common.core.mcbpcards;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Receives the PIN the cardholder entered.
 */
public interface PINListener {

    void pinEntered(ApduCommand pin);
}
