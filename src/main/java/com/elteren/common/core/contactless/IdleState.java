/*
 * The payment engine state used before any profile is chosen. Only selectProfile does any work:
 * with a non-null profile it installs an InitializedState in the shared PaymentContext. Every
 * other operation is refused, and complete simply reports OK.
 */
package com.elteren.common.core.contactless;

import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentEngine;
import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.payment.ContactlessState;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

public class IdleState implements PaymentEngine {

    private final PaymentContext context;

    public IdleState(PaymentContext context) {
        this.context = context;
    }

    @Override
    public ResultCode selectProfile(DC_CP_MPP profile) {
        if (profile == null) {
            return ResultCode.ERROR_INVALID_INPUT;
        }
        // Later calls reach the new state through context.getState(); this object is left unused.
        context.setState(new InitializedState(context, profile));
        return ResultCode.OK;
    }

    @Override
    public ResultCode initCard(CryptoSession card, boolean cvmEntered) {
        return ResultCode.STATE_ERROR;
    }

    @Override
    public ResultCode processTransaction(CryptoSession card, PaymentCallback callback, TransactionInformation info, boolean response, boolean schedule, boolean hasMore) {
        return ResultCode.STATE_ERROR;
    }

    @Override
    public ResultCode cancelPayment() {
        return ResultCode.STATE_ERROR;
    }

    @Override
    public StateResult processCommand(PayloadBundle bundle) {
        return new StateResult(ResultCode.STATE_ERROR);
    }

    @Override
    public ApduCommand processApdu(ApduCommand command) {
        // ISO 7816 status word 0x6985 ("conditions of use not satisfied"). Any APDU that arrives
        // before a profile is selected gets this answer.
        return ApduCodec.getInstance().createFromCode((short) 0x6985);
    }

    @Override
    public ResultCode complete() {
        // Returns OK with no state change, so callers can finish a session from idle without
        // getting an error.
        return ResultCode.OK;
    }

    @Override
    public ContactlessState getStateType() {
        return ContactlessState.RPStoped;
    }
}
