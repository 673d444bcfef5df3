package com.elteren.common.userinterface;

/**
 * Errors reported to an InitializationListener. The IGNORE values are reported for a store that
 * is not initialised yet (no tokens to wipe); the DEVICE values after the tokens were wiped.
 */
public enum MCBPError {
    RNS_REGISTRATION_TIMEOUT,
    IGNORETAMPERED,
    IGNOREROOTED,
    USBCONNECTED,
    DEVICETAMPERED,
    DEVICEROOTED
}
