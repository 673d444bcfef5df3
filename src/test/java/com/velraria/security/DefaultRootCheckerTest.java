package com.velraria.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultRootCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DefaultRootChecker checker = new DefaultRootChecker();

    @Test
    public void cleanDevicePassesPathAndSuChecks() {
        assertEquals(checker.passValue, checker.checkSystemPaths(context));
        assertEquals(checker.passValue, checker.checkSuBinary(context));
    }

    @Test
    public void checkAllPassesACleanDeviceAndFailsOneWithARootApp() {
        assertEquals(checker.passValue, checker.checkAll(context));
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        shadowOf(context.getPackageManager()).installPackage(rootApp);
        assertEquals(checker.failValue, checker.checkAll(context));
    }
}
