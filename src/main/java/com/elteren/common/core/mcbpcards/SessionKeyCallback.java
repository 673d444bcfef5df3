package com.elteren.common.core.mcbpcards;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Receives the session key data once the cardholder has been validated.
 */
public interface SessionKeyCallback {

    void onSessionKeyReady(ApduCommand sessionKeyData);
}
