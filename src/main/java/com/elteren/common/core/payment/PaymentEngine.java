/*
 * Contract for the payment states behind PaymentController. Each method is a step of a payment,
 * answered by whichever state is current.
 */
package com.elteren.common.core.payment;

import com.elteren.common.core.contactless.StateResult;
import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.mobile_api.bytes.ApduCommand;

public interface PaymentEngine {
    /**
     * Lets callers such as PaymentController.finishPayment branch on the stage.
     */
    ContactlessState getStateType();

    ResultCode selectProfile(DC_CP_MPP profile);

    ResultCode initCard(CryptoSession session, boolean cvmEntered);

    ResultCode processTransaction(CryptoSession session, PaymentCallback callback, TransactionInformation transactionInfo, boolean cvmEntered, boolean cvmRequired, boolean onlineAllowed);

    ResultCode cancelPayment();

    StateResult processCommand(PayloadBundle apdu);

    ApduCommand processApdu(ApduCommand initResponse);

    ResultCode complete();
}
