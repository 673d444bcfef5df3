package com.elteren.common.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

/**
 * HCE service base: each command APDU goes to processApdu and its answer back to the reader;
 * deactivation goes to processOnDeactivated. checkPaymentType is left to the subclass.
 */
public abstract class Logger extends HostApduService {

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return processApdu(commandApdu);
    }

    @Override
    public void onDeactivated(int reason) {
        processOnDeactivated();
    }

    protected abstract byte[] processApdu(byte[] commandApdu);

    protected abstract void processOnDeactivated();

    public abstract String checkPaymentType();
}
