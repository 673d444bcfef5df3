/*
 * Registers as an Android host card emulation service that answers every command APDU with an
 * empty array and does nothing on deactivation.
 */
package com.elteren.sdk.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

/**
 * Host Card Emulation Service.
 */

public class HceService extends HostApduService
{

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return new byte[0];
    }

    @Override
    public void onDeactivated(int reason) {
        if(reason == 1) {
            return;
        }

        if(reason == 0) {
            return;
        }
    }
}
