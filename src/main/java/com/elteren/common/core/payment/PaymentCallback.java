package com.elteren.common.core.payment;

import com.elteren.common.core.mcbpcards.McbpResult;

/**
 * Receives the final result of a payment, either on success or on failure.
 */
public interface PaymentCallback {
    void onSuccess(McbpResult finalResult);
    void onFailure(McbpResult result);
    void cancel();

    /**
     * Called by the kernel once it has answered GENERATE AC or COMPUTE CRYPTOGRAPHIC CHECKSUM, or
     * refused one. A result that carries an outcome (getResultCode set) is passed to onSuccess; one
     * refused before an outcome was reached is passed to onFailure.
     */
    default void handleGenerateAc(McbpResult result) {
        if (result.getResultCode() != null) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }
}
