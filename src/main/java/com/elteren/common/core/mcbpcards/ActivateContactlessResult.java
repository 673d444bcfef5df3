package com.elteren.common.core.mcbpcards;

import com.elteren.common.core.payment.PaymentController;

/**
 * Result code of activatePayment together with the payment controller it set up (null unless OK).
 */
public class ActivateContactlessResult {

    private final ActivateCLResultCode code;
    private final PaymentController paymentController;

    public ActivateContactlessResult(ActivateCLResultCode code, PaymentController paymentController) {
        this.code = code;
        this.paymentController = paymentController;
    }

    public ActivateCLResultCode getCode() {
        return code;
    }
}
