package com.app.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void debugFlagIsClearForAReleaseApp() {
        assertEquals(0, DebugFlagChecker.getDebugFlag(context));
    }

    @Test
    public void debugFlagIsSetForADebuggableApp() {
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(ApplicationInfo.FLAG_DEBUGGABLE, DebugFlagChecker.getDebugFlag(context));
    }

    @Test
    public void installedRootAppFlipsTheProbeFlag() {
        assertEquals(1, DeviceProbe.probeWithFlags(context, 1));
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        shadowOf(context.getPackageManager()).installPackage(rootApp);
        assertEquals(0, DeviceProbe.probeWithFlags(context, 1));
    }
}
