package com.velraria.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
}
