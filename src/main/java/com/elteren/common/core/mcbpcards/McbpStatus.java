package com.elteren.common.core.mcbpcards;

/**
 * Outcome of a contactless transaction as the kernel records it in the McbpResult.
 */
public enum McbpStatus {
    MCHIP_COMPLETED, MCHIP_FIRST_TAP, MAGSTRIPE_COMPLETED, MAGSTRIPE_FIRST_TAP, UNSUPPORTED_TRANSIT, CONTEXT_CONFLICT
}
