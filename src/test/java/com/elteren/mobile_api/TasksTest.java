package com.elteren.mobile_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elteren.common.core.SdkInitializer;
import com.elteren.mobile_api.d.d.BaseTask;
import com.elteren.mobile_api.d.d.TaskInfo;
import com.elteren.mobile_api.service.AbstractService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void initializeAsTheSdkDoes() {
        try {
            SdkInitializer.initialize(RuntimeEnvironment.getApplication());
        } catch (Throwable stop) {
            // the codec implementation exists only under a hidden name: the start stops there,
            // after the providers are registered
        }
    }

    private String where() {
        return Looper.getMainLooper().isCurrentThread() ? "main" : "background";
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }



    @Test
    public void serviceRunsOncePerChannelAndRestartTakesANewOne() throws Exception {
        AbstractService service = new AbstractService() {
            @Override
            protected void onReady() {
                calls.add("ready");
            }

            @Override
            protected void doInBackground() {
                calls.add("work");
            }

            @Override
            protected void onDone() {
                calls.add("done");
            }
        };
        service.start();
        idleUntil(() -> calls.size() == 3);
        try {
            service.start();
            fail();
        } catch (IllegalStateException expected) {
            // the channel already ran
        }
        service.restart();
        idleUntil(() -> calls.size() == 6);
        assertEquals(Arrays.asList("ready", "work", "done", "ready", "work", "done"), calls);
    }

    @Test
    public void taskTakesAFreshChannelOnEachExecute() throws Exception {
        BaseTask task = new BaseTask() {
            @Override
            protected void onReady() {
                calls.add("onReady " + where());
            }

            @Override
            protected void doInBackground() {
                calls.add("doInBackground " + where());
            }

            @Override
            protected void onDone() {
                calls.add("onDone " + where());
            }

            @Override
            public void cancel() {
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public TaskInfo getInfo() {
                return null;
            }
        };
        task.execute();
        idleUntil(() -> calls.size() == 3);
        task.execute();
        idleUntil(() -> calls.size() == 6);
        assertEquals("onReady main", calls.get(3));
        assertEquals("doInBackground background", calls.get(4));
        assertEquals("onDone main", calls.get(5));
    }
}
