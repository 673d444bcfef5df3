package com.elteren.common.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.whitebox.WhiteboxService;

import com.elteren.common.MCBPActivityLifeCycleCallbacks;
import com.elteren.mobile_api.storage.StoreFactory;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void sdkManagerLoadsCiphersKeepsApplicationThenStopsAtHiddenNameLoad() {
        Application application = RuntimeEnvironment.getApplication();
        WhiteboxService.firstCipher = null;
        WhiteboxService.secondCipher = null;
        StoreFactory.setInstance(null);

        // SdkInitializer's first load by hidden name finds no class; its null cause is rethrown
        NullPointerException stop = assertThrows(NullPointerException.class, () -> new SDKManager(application));
        assertEquals(SdkInitializer.class.getName(), stop.getStackTrace()[0].getClassName());

        byte[] block = "sixteen byte blk".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(block, WhiteboxService.secondCipher.crypt(WhiteboxService.firstCipher.crypt(block)));
        assertSame(application, SDKManager.getSDKManager());
        assertNotNull(StoreFactory.getInstance());
        assertNull(SDKManager.getSdkService());
        assertNull(SDKManager.getMcbpActivityLifeCycleCallbacks());
    }

    @Test
    public void lifeCycleCallbacksOnTheApplicationCountStartedActivities() {
        // registered as SDKManager:186 does; its construction stops before that line
        MCBPActivityLifeCycleCallbacks callbacks = new MCBPActivityLifeCycleCallbacks();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        assertFalse(callbacks.isAppRunning());
        first.start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertTrue(callbacks.isAppRunning());
        second.stop();
        assertFalse(callbacks.isAppRunning());
    }
}
