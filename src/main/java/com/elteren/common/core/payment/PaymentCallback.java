package com.elteren.common.core.payment;

import com.elteren.common.core.mcbpcards.McbpResult;

/**
 * Receives the final result of a payment, either on success or on failure.
 */
public interface PaymentCallback {
    void onSuccess(McbpResult finalResult);
    void onFailure(McbpResult result);
    void cancel();
}
