/*
 * State entered after a PPSE select or after a select of an unknown AID, where only SELECT is
 * served. The base class sends SELECT to its own handler, and each instruction handled here
 * answers with the invalid-state code 27013.
 */
package com.elteren.common.core.contactless;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

public final class ContactlessSelectedState extends ContactlessState {
	public ContactlessSelectedState(PaymentContext sessionContext) {
		super(sessionContext);
	}

	protected ApduCommand handleGpo(ApduCommand command) {
		// Invalid state.
		return ApduCodec.getInstance().createFromCode(27013);
	}

	protected ApduCommand handleReadRecord(ApduCommand command) {
		// Invalid state.
		return ApduCodec.getInstance().createFromCode(27013);
	}

	protected ApduCommand handleGenerateAc(ApduCommand command) {
		// Invalid state.
		return ApduCodec.getInstance().createFromCode(27013);
	}

	protected ApduCommand handleComputeCc(ApduCommand command) {
		// Invalid state.
		return ApduCodec.getInstance().createFromCode(27013);
	}

	/**
	 * The name is written out in full because ContactlessState on its own, in this package, means
	 * the abstract base class rather than this state-type value.
	 */
	public com.elteren.common.core.payment.ContactlessState getStateType() {
		return com.elteren.common.core.payment.ContactlessState.CLNotSelected;
	}
}
