package com.app.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;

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
}
