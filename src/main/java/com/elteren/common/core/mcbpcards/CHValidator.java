package com.elteren.common.core.mcbpcards;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Validates the cardholder for a payment and then hands the session key data to the callback.
 */
public interface CHValidator {

    void validateCardholder(ApduCommand skUmd, SessionKeyCallback callback);
}
