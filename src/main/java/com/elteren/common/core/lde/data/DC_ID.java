package com.elteren.common.core.lde.data;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Checks a digitized card id. As text it is a hex string (for example "1234567890123456FFFF",
 * the PAN padded with F), so it must be non-empty, of even length and hold hex digits only; as
 * bytes it must be non-empty.
 */
public class DC_ID {

    public static boolean isValid(String dcId) {
        if (dcId == null || dcId.length() == 0 || dcId.length() % 2 != 0) {
            return false;
        }
        for (int i = 0; i < dcId.length(); i++) {
            if (Character.digit(dcId.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValid(ApduCommand dcId) {
        return dcId != null && dcId.getLength() > 0;
    }
}
