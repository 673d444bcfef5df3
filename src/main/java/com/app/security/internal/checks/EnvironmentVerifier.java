package com.app.security.internal.checks;

import android.content.Context;

import java.io.File;

public class EnvironmentVerifier {
    /**
     * Places where a su binary is put on a rooted device.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    /**
     * Returns base when no su binary is found, else base ^ 1.
     */
    public static int verifyEnvironment(Context context, int base) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return base ^ 1;
            }
        }
        return base;
    }
}
