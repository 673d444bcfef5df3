/*
 * Front end for a payment, with every call delegated to the current state object held by a shared
 * PaymentContext. startMppPayment installs a fresh IdleState and selects the profile. The later
 * calls (card init, contactless processing, command handling, cancel and complete) act on whatever
 * state the context then holds. The ResultCode or response comes straight back from that state.
 */
package com.elteren.common.core.payment;

import app.whitebox.ByteUtils;

import com.elteren.common.core.contactless.ContactlessSelectedState;
import com.elteren.common.core.contactless.IdleState;
import com.elteren.common.core.contactless.PaymentContext;
import com.elteren.common.core.contactless.StateResult;
import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.mobile_api.bytes.ApduCommand;

public class PaymentController {
    final PaymentContext context;

    public PaymentController() {
        this.context = new PaymentContext();
    }

    public ResultCode startMppPayment(DC_CP_MPP mppProfile) {
        // Replaces any earlier state, so a new payment always begins from idle, whatever the
        // previous payment left behind.
        context.setState(new IdleState(context));
        return context.getState().selectProfile(mppProfile);
    }

    public ResultCode startPayment(CryptoSession session, boolean cvmEntered) {
        return context.getState().initCard(session, cvmEntered);
    }

    public ResultCode startContactLessPayment(CryptoSession session, PaymentCallback callback, TransactionInformation transactionInfo, boolean cvmEntered, boolean cvmRequired, boolean onlineAllowed) {
        ByteUtils.logMessage("startContactLessPayment","startContactLessPayment::ctx.getState()" + context.getState());
        return context.getState().processTransaction(session, callback, transactionInfo, cvmEntered, cvmRequired, onlineAllowed);
    }

    public ResultCode finishPayment() {
        // When no profile is selected, the context data is marked inactive first; cancelPayment
        // runs in every case.
        if (context.getState().getStateType() == ContactlessState.CLNotSelected) {
            context.getData().setActive(false);
        }
        return context.getState().cancelPayment();
    }

    public void reset() {
        // The ResultCode from complete is discarded.
        context.getState().complete();
    }

    public StateResult getPaymentResponse(PayloadBundle apdu) {
        return context.getState().processCommand(apdu);
    }

    public ApduCommand processApdu(ApduCommand initResponse) {
        return context.getState().processApdu(initResponse);
    }

    public boolean isContactless() {
        // Checked by concrete class, not by getStateType.
        return context.getState() instanceof ContactlessSelectedState;
    }

}
