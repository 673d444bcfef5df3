package com.elteren.common.core.payment;

import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.common.core.mcbpcards.McbpStatus;

/**
 * Receives the final result of a payment, either on success or on failure.
 */
public interface PaymentCallback {
    void onSuccess(McbpResult finalResult);
    void onFailure(McbpResult result);
    void cancel();

    /**
     * Called by the kernel once it has answered GENERATE AC or COMPUTE CRYPTOGRAPHIC CHECKSUM, or
     * refused one. A completed M/Chip or magstripe transaction is passed to onSuccess; any other
     * outcome (first tap, conflict, refusal) is passed to onFailure.
     */
    default void handleGenerateAc(McbpResult result) {
        if (result.getResultCode() == McbpStatus.MCHIP_COMPLETED
                || result.getResultCode() == McbpStatus.MAGSTRIPE_COMPLETED) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }
}
