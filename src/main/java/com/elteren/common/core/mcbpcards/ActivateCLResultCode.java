package com.elteren.common.core.mcbpcards;

/**
 * Result of activating a card for contactless payment; OK is the only success.
 */
public enum ActivateCLResultCode {
    OK, INTERNAL_ERROR, NOT_AVAILABLE, DEVICE_ROOTED, DEVICE_TAMPERED, USB_CONNECTED, NO_TOKEN
}
