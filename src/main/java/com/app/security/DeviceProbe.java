package com.app.security;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceProbe {
    /**
     * Apps that hand out root access to other apps.
     */
    private static final String[] ROOT_APPS = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.topjohnwu.magisk"};

    /**
     * Returns base when none of the root apps is installed, else base ^ 1.
     */
    public static int probeWithFlags(Context context, int base) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_APPS) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return base ^ 1;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return base;
    }
}
