package com.elteren.common.core.mcbpcards;

import com.elteren.common.core.payment.PaymentController;

/**
 * Result code of activatePayment; the payment controller it is given (null unless OK) is not kept.
 */
public class ActivateContactlessResult {

    private final ActivateCLResultCode code;

    public ActivateContactlessResult(ActivateCLResultCode code, PaymentController paymentController) {
        this.code = code;
    }

    public ActivateCLResultCode getCode() {
        return code;
    }
}
